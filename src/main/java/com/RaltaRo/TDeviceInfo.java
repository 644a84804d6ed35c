/*
 * Static device facts shared by every screen. Until GetDeviceInfo runs they keep the 480 by 800
 * defaults, so anything sized from them before then assumes that design size.
 */
package com.RaltaRo;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * The device's screen size in pixels, its network state (below 0 when there is none) and its id,
 * read from a running Activity by GetDeviceInfo.
 */
public class TDeviceInfo
{
	public static int SCREENWIDTH = 480;
	public static int SCREENHEIGHT = 800;
	public static int NETWORK = -1;
	public static String DEVICEINFO = "";

	public static void GetDeviceInfo(Activity pActivity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		pActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		SCREENWIDTH = dm.widthPixels;
		SCREENHEIGHT = dm.heightPixels;

		ConnectivityManager cm = (ConnectivityManager)pActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo pNetworkInfo = cm.getActiveNetworkInfo();
		// No active connection gives -1. Otherwise the value is ConnectivityManager's network
		// type, which is 0 or more.
		NETWORK = pNetworkInfo == null ? -1 : pNetworkInfo.getType();

		// This is the ANDROID_ID setting, sent as m_InDeviceID when a search starts.
		DEVICEINFO = Settings.Secure.getString(pActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
