/*
 * Serializable record of one product: text fields defaulting to empty strings, plus processStatus
 * and a decoded Bitmap, both null by default.
 */
package com.RaltaRo;

import android.graphics.Bitmap;

import java.io.Serializable;

public class TProduct implements Serializable
{		
   	public Bitmap bmp = null;
   	
    public String processStatus;
	public String productID = "";
	public String productTitle = "";
	public String brand = "";
	public String listPrice = "";
	public String price = "";
	public String imageID = "";
	public String mediumImageURL = "";
	public String smallImageURL = "";
	public String webURL = "";

	public String comment = "";
	public String clientName = "";
	public String displayFlag = "";

}
