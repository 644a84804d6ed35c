/*
 * Runs start-up on a background thread. It creates and empties the temporary folder, loads the app
 * parameters, and loads the category lists only if the parameters call returned 0. The thread
 * never touches views. It posts message 1 with progress text, then 2 on success or 9 on failure.
 * The main-thread handler shows the text, opens the main screen and finishes, or shows
 * TServiceInfo's last error message.
 */
package com.RaltaRo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.IOException;

/*启动界面：读取设备信息，建临时目录，从服务读取参数和分类，然后进入主界面*/
public class ActivitySplash extends Activity
{
	public String strNameSpace = "http://visualsearch.example/visualsearchservice/";
	public String strASMX = "http://ws.visualsearch.example/EcommerceWebService/visualsearchservice.asmx";
	public TextView m_tvProgress;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activitysplash);
		m_tvProgress = (TextView)findViewById(R.id.textViewProgress);

		// This is filled first so that screen size, network state and device id are ready for
		// loading and for every later screen.
		TDeviceInfo.GetDeviceInfo(this);
		LoadAppData();
	}

	private void LoadAppData()
	{
		new Thread()
		{
			public void run()
			{
				ShowProgress("正在创建临时目录...");
				try
				{
					TServiceInfo.CreateTempDir();
					TServiceInfo.ClearTempDir();
				}
				catch (IOException e)
				{
					// A folder failure is only printed, and loading goes on regardless.
					e.printStackTrace();
				}
				ShowProgress("正在读取系统参数...");
				int nRet = TServiceInfo.AppGetAppParams(strNameSpace, strASMX, ActivitySplash.this);
				if(nRet == 0)
				{
					ShowProgress("正在读取商品分类...");
					nRet = TServiceInfo.AppGetCategoryLists(strNameSpace, strASMX);
				}
				handler.sendEmptyMessage(nRet == 0 ? 2 : 9);
			}
		}.start();
	}

	private void ShowProgress(String strText)
	{
		handler.sendMessage(handler.obtainMessage(1, strText));
	}

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 1:
					m_tvProgress.setText((String)msg.obj);
					break;
				case 2://全部读取成功，进入主界面
				{
					Intent it = new Intent();
					it.setClass(ActivitySplash.this, RaltaRoMain.class);
					startActivity(it);
					finish();
					break;
				}
				case 9:
					m_tvProgress.setText(TServiceInfo.LASTESTERRORMESSAGE);
					break;
			}
			super.handleMessage(msg);
		}
	};
}
