/*
 * When inflated from a layout, it sets up the inherited view for product pictures using
 * SCREENWIDTH as it stands, so GetDeviceInfo must have run first.
 */
package com.RaltaRo;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A grid cell of the result screens: a product detail view set up as a framed product picture.
 */
public class TImageViewWithFrame extends TImageViewProductDetail
{
	public TImageViewWithFrame(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		SetAsProductBitmap(TDeviceInfo.SCREENWIDTH);
	}
}
