/*
 * Shows the help layout full screen without a title bar.
 */
package com.RaltaRo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/*帮助界面，三页帮助图片上下滚动*/
public class ActivityHelp extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// This has to come before setContentView, because Android refuses window features after
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activityhelp);
	}
}
