/*
 * Builds the app's full-screen home screen and routes its four list entries and four bottom
 * buttons to camera capture, image picking, a history folder picker, a companion app, sharing and
 * help. InitInterface lays out every view by hand from the TDeviceInfo screen sizes, then wires
 * the list listener and the bottom touch listeners. Camera and picker results come back through
 * onActivityResult, which resolves a file path and hands it to ActivityImageDetail under the key
 * strPhotoFileFullName. The photo file name chosen before the camera starts is kept in
 * m_strPhotoFileName and survives recreation through the saved-state bundle. The companion app is
 * launched if it is installed; otherwise it is downloaded on a worker thread and installed through
 * runnables posted to the main-thread handler.
 */
package com.RaltaRo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RaltaRoMain extends  Activity
{
	//主菜单 
    private static final String[] FUNCTIONS = {
	    	"  拍照搜索",
	    	"  上传图片搜索",
	    	"  历史搜索记录",
			"  时尚画报"
    };
    public  Paint fontPaint_;
    public ImageView m_ivMainPic;
    public ListView m_lvFunctionMenus;
    public ImageView m_ivButton1,m_ivButton2,m_ivButton3,m_ivButton4;
    public LinearLayout layout;
    /**
     * Bare file name chosen when the camera is launched; onActivityResult joins it with the
     * VSFILEPATH folder, so it must be set before any ACTIVITY_CAMERA result arrives.
     */
    public String m_strPhotoFileName;
    /**
     * Full path of the last photo taken or picked; a picker Uri with no resolvable path leaves it
     * null.
     */
    public String m_strPhotoFileFullName;
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);     
        // Restored before InitInterface so that a camera result delivered to a recreated activity
        // still finds the name written into the capture intent.
        if (savedInstanceState != null)
        	m_strPhotoFileName = savedInstanceState.getString("m_strPhotoFileName");
        InitInterface();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// 拍照时本界面可能被系统重建，照片文件名要留到拍照返回
		outState.putString("m_strPhotoFileName", m_strPhotoFileName);
	}
	
	private void InitInterface()
	{
		//设置为全屏，没有标题 
		final Window win = getWindow();
        // requestWindowFeature must run before setContentView, which Android enforces by throwing
        // otherwise.
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mobilevisualsearchmain);

        layout = (LinearLayout)findViewById(R.id.mobilevisualsearchmain_linearlayout);
        fontPaint_ = new Paint();
        //设置标题栏
        ImageView imageView_TitleBar = (ImageView)findViewById(R.id.imageViewMainTitle);
        // Each view's margins are reset in code, overriding what the layout XML sets; the casts
        // require the parent to hand out MarginLayoutParams.
        MarginLayoutParams mlp_TitleBar = (MarginLayoutParams) imageView_TitleBar.getLayoutParams();
        mlp_TitleBar.leftMargin = 0;
        mlp_TitleBar.rightMargin = 0;
        mlp_TitleBar.topMargin = 0;
        imageView_TitleBar.setLayoutParams(mlp_TitleBar);
        imageView_TitleBar.setImageResource(R.drawable.main_titlebar);
        imageView_TitleBar.requestLayout();
        imageView_TitleBar.invalidate();
        
        //设置主图片
        m_ivMainPic = (ImageView)findViewById(R.id.imageViewMainMainPic);
        MarginLayoutParams mlp_MainPic = (MarginLayoutParams)m_ivMainPic.getLayoutParams();
        mlp_MainPic.leftMargin = 0;
        mlp_MainPic.rightMargin = 0;
        mlp_MainPic.topMargin = 0;
        m_ivMainPic.setImageResource(R.drawable.main_pic);
        m_ivMainPic.setLayoutParams(mlp_MainPic);
        m_ivMainPic.requestLayout();
        m_ivMainPic.invalidate();  
        SetMainPicClick();
        
        //设置主菜单
        m_lvFunctionMenus = (ListView)findViewById(R.id.listViewMainFunctionMenu); 
        MarginLayoutParams mlp_FunctionMenu = (MarginLayoutParams)m_lvFunctionMenus.getLayoutParams();
        mlp_FunctionMenu.leftMargin = 0;
        mlp_FunctionMenu.rightMargin = 0;
        mlp_FunctionMenu.bottomMargin = 0;
        mlp_FunctionMenu.topMargin = 2;
    	// The list gets the height left after a fixed 496 px. At widths of 480 or less that amount
    	// scales with width, multiplying before dividing to keep precision: 480x800 gives 800 -
    	// 496 = 304, and 320x480 gives 480 - 158720/480 = 480 - 330 = 150.
    	mlp_FunctionMenu.height = TDeviceInfo.SCREENHEIGHT - 496;
        if (TDeviceInfo.SCREENWIDTH <= 480)
        	mlp_FunctionMenu.height = TDeviceInfo.SCREENHEIGHT - (TDeviceInfo.SCREENWIDTH * 496/480);
        m_lvFunctionMenus.setLayoutParams(mlp_FunctionMenu);
        m_lvFunctionMenus.requestLayout();
        listFunctionAdapter pFunctionsAdapter = new listFunctionAdapter(RaltaRoMain.this); 
        // Overrides the adapter's default of 320, so getView inflates main_listview_adapter rather
        // than the 320 variant.
        pFunctionsAdapter.SCREENWIDTH = 480;
        m_lvFunctionMenus.setAdapter(pFunctionsAdapter);
        m_lvFunctionMenus.invalidate();
        
        //底部按钮
        ImageView imageView_MainBottomMenu = (ImageView)findViewById(R.id.imageViewMainBottomMenu);
        MarginLayoutParams mlp_MainBottomMenu = (MarginLayoutParams)imageView_MainBottomMenu.getLayoutParams();
        mlp_MainBottomMenu.leftMargin = 0;
        mlp_MainBottomMenu.rightMargin = 0;
        mlp_MainBottomMenu.bottomMargin = 0;
        mlp_MainBottomMenu.topMargin = 6;
        mlp_MainBottomMenu.width = TDeviceInfo.SCREENWIDTH;
        imageView_MainBottomMenu.setLayoutParams(mlp_MainBottomMenu);
        imageView_MainBottomMenu.setImageResource(R.drawable.bottom_none);
        imageView_MainBottomMenu.requestLayout();
        imageView_MainBottomMenu.invalidate();
        
        //主菜单单击事件
        SetMainMenusClick();
        //底部按钮
        m_ivButton1 = (ImageView)findViewById(R.id.imageView1);
        MarginLayoutParams mlp_BottomMenu1 = (MarginLayoutParams) m_ivButton1.getLayoutParams();
        // On screens wider than 480 the buttons keep fixed sizes and this margin centers a 480 px
        // strip. A width of 720 gives (720 - 480) / 2 = 120, and buttons 2 to 4 then follow at
        // 244, 368 and 492.
        mlp_BottomMenu1.leftMargin =  (TDeviceInfo.SCREENWIDTH - 480)/2;
        mlp_BottomMenu1.rightMargin = 0;
        mlp_BottomMenu1.bottomMargin = 0;
        // A negative top margin equal to the button height shifts the button up by its own height.
        mlp_BottomMenu1.topMargin = -80;
        mlp_BottomMenu1.width = 106;
        mlp_BottomMenu1.height = 80;   
        if (TDeviceInfo.SCREENWIDTH <= 480)
        {
        	mlp_BottomMenu1.leftMargin =  11;
        	// At 480 px or less every size scales by width/480 with integer division; a width of
        	// 320 gives a 70 x 53 button lifted by 53.
        	mlp_BottomMenu1.topMargin = TDeviceInfo.SCREENWIDTH * (-80) / 480;
        	mlp_BottomMenu1.width = TDeviceInfo.SCREENWIDTH * 106/480;
            mlp_BottomMenu1.height = TDeviceInfo.SCREENWIDTH * 80/480;   
        }
        

        m_ivButton1.setLayoutParams(mlp_BottomMenu1);
        m_ivButton1.setImageResource(R.drawable.footer_01);
        m_ivButton1.requestLayout();
        m_ivButton1.invalidate();
        
        m_ivButton2 = (ImageView)findViewById(R.id.imageView2);
        MarginLayoutParams mlp_BottomMenu2 = (MarginLayoutParams) m_ivButton2.getLayoutParams();
        mlp_BottomMenu2.rightMargin = 0;
        mlp_BottomMenu2.bottomMargin = 0;
        // Chains off button 1 as its left margin plus its width plus an 18 px gap, so on wide
        // screens changing button 1's geometry moves buttons 2 to 4.
        mlp_BottomMenu2.leftMargin =  mlp_BottomMenu1.leftMargin +  mlp_BottomMenu1.width + 18;
        mlp_BottomMenu2.topMargin = -80;
        mlp_BottomMenu2.width = 106;
        mlp_BottomMenu2.height = 80;  
        if (TDeviceInfo.SCREENWIDTH <= 480)
        {
        	// On narrow screens the left margin is an absolute scaled position instead of the
        	// chain; a width of 320 gives 128*320/480 = 85, and buttons 3 and 4 land at 163 and
        	// 241.
        	mlp_BottomMenu2.leftMargin =  TDeviceInfo.SCREENWIDTH * 128/480;
        	mlp_BottomMenu2.topMargin = TDeviceInfo.SCREENWIDTH * (-80) / 480;
        	mlp_BottomMenu2.width = TDeviceInfo.SCREENWIDTH * 106/480;
            mlp_BottomMenu2.height = TDeviceInfo.SCREENWIDTH * 80/480;   
        }
        m_ivButton2.setLayoutParams(mlp_BottomMenu2);
        m_ivButton2.setImageResource(R.drawable.button_none);
        m_ivButton2.requestLayout();
        m_ivButton2.invalidate();
        
        m_ivButton3 = (ImageView)findViewById(R.id.imageView3);
        MarginLayoutParams mlp_BottomMenu3 = (MarginLayoutParams) m_ivButton3.getLayoutParams();
        mlp_BottomMenu3.rightMargin = 0;
        mlp_BottomMenu3.bottomMargin = 0;
        mlp_BottomMenu3.leftMargin =  mlp_BottomMenu2.leftMargin +  mlp_BottomMenu2.width + 18;
        mlp_BottomMenu3.topMargin = -80;
        mlp_BottomMenu3.width = 106;
        mlp_BottomMenu3.height = 80;  
        if (TDeviceInfo.SCREENWIDTH <= 480)
        {
        	mlp_BottomMenu3.leftMargin =  TDeviceInfo.SCREENWIDTH * 245/480;
        	mlp_BottomMenu3.topMargin = TDeviceInfo.SCREENWIDTH * (-80) / 480;
        	mlp_BottomMenu3.width = TDeviceInfo.SCREENWIDTH * 106/480;
            mlp_BottomMenu3.height = TDeviceInfo.SCREENWIDTH * 80/480;   
        }
        m_ivButton3.setLayoutParams(mlp_BottomMenu3);
        m_ivButton3.setImageResource(R.drawable.button_none);
        m_ivButton3.requestLayout();
        m_ivButton3.invalidate();
        
        m_ivButton4 = (ImageView)findViewById(R.id.imageView4);
        MarginLayoutParams mlp_BottomMenu4 = (MarginLayoutParams) m_ivButton4.getLayoutParams();
        mlp_BottomMenu4.rightMargin = 0;
        mlp_BottomMenu4.bottomMargin = 0;
        mlp_BottomMenu4.leftMargin =  mlp_BottomMenu3.leftMargin +  mlp_BottomMenu3.width + 18;
        mlp_BottomMenu4.topMargin = -80;
        mlp_BottomMenu4.width = 106;
        mlp_BottomMenu4.height = 80;  
        if (TDeviceInfo.SCREENWIDTH <= 480)
        {
        	mlp_BottomMenu4.leftMargin =  TDeviceInfo.SCREENWIDTH * 362/480;
        	mlp_BottomMenu4.topMargin = TDeviceInfo.SCREENWIDTH * (-80) / 480;
        	mlp_BottomMenu4.width = TDeviceInfo.SCREENWIDTH * 106/480;
            mlp_BottomMenu4.height = TDeviceInfo.SCREENWIDTH * 80/480;   
        }
        m_ivButton4.setLayoutParams(mlp_BottomMenu4);
        m_ivButton4.setImageResource(R.drawable.button_none);
        m_ivButton4.requestLayout();
        m_ivButton4.invalidate();
        
        // The listeners are attached only after all four button fields are assigned, because each
        // listener also resets the other three buttons' images.
        SetBottomClick();
        layout.invalidate();
	}
	
    /**
     * Created in the install prompt's confirm handler and shown by downFile; downFile and the
     * posted runnables dereference it, so it must exist before downFile runs.
     */
    public ProgressDialog pProgressDressBookBar;
	private Handler handler = new Handler(); //下载完成后在主线程中安装
	/**
	 * Used both to look up the installed package and to get its launch intent.
	 */
	public String strDressBooksPackageName = "com.MobileDressBooks";//时尚画报包名
	/**
	 * File name under the external storage root; downFile writes it and SetupDressBook builds its
	 * install Uri from it, so both must use the same name.
	 */
	public String m_strDressBookAPKFileName = "MobileDressBooks.apk";
	public String strDressBooksPackageURL = "http://visualsearch.example//d/MobileDressBooks.apk";
	private void SetMainPicClick()
	{

	}
	
	public void CallSystemPicLib()
	{
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		 intent.setType("image/*");
		 startActivityForResult(intent, TServiceInfo.ACTIVITY_PICSELECTED);
	}
	
	public void CallHistoryPic()
	{
		// Points the picker at the folder where camera photos are saved, and reuses
		// ACTIVITY_PICSELECTED so the result is handled exactly like a gallery pick.
		String strDirPath =  Environment.getExternalStorageDirectory().getPath() + "/" + TServiceInfo.VSFILEPATH + "/";
		File f = new File(strDirPath);
		Uri uri = Uri.fromFile(f);
		Intent intent = new Intent(Intent.ACTION_PICK,uri);
		 intent.setDataAndType(uri, "image/*");
		 startActivityForResult(intent, TServiceInfo.ACTIVITY_PICSELECTED);
	}

	/**
	 * Resolves a content Uri to a file system path through the MediaStore DATA column; a null
	 * result makes the caller skip the detail screen.
	 */
	protected String getAbsoluteImagePath(Uri uri) {  
	    String[] proj = { MediaStore.Images.Media.DATA };  
	    Cursor cursor = managedQuery(uri, proj, null, null, null);  
	    if (cursor == null) // 文件管理器返回的是file://，其他无法解析的Uri没有路径
	    	return "file".equals(uri.getScheme()) ? uri.getPath() : null;
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
	    // An empty cursor means the Uri matched no row.
	    if (!cursor.moveToFirst()) return null;  
	    return cursor.getString(column_index);  
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Every cancelled request is ignored, so the camera case never compresses or opens a photo
		// file when the user backs out.
		if (resultCode == Activity.RESULT_CANCELED)
			return;
		switch (requestCode) 
		{
			case TServiceInfo.ACTIVITY_CAMERA:
			{ 
				// Rebuilds the path from the same folder and m_strPhotoFileName used for the
				// capture intent's EXTRA_OUTPUT; the two must stay identical.
				m_strPhotoFileFullName = Environment.getExternalStorageDirectory().getPath() + "/" + TServiceInfo.VSFILEPATH + "/" + m_strPhotoFileName;
			    try
                {
                    // The photo is compressed before display; if compression throws, the stack
                    // trace is printed and the detail screen still opens on the file.
                    TEyesTools.CompressSourceImageFile(m_strPhotoFileFullName);
                   }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
				StartImageDetailActivity(m_strPhotoFileFullName);

				// The media scan broadcast makes the new photo visible to gallery pickers,
				// including the history picker.
				Uri photoUri = Uri.fromFile(new File(m_strPhotoFileFullName));
				 Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
				 sendBroadcast(scanIntent);
				 break;
			}
			case TServiceInfo.ACTIVITY_PICSELECTED:
			{ 
				// Both the gallery pick and the history pick land here; the detail screen opens
				// only when a path could be resolved.
				Uri thisUri = intent.getData();
				m_strPhotoFileFullName  = getAbsoluteImagePath(thisUri);
				if (m_strPhotoFileFullName != null)
					StartImageDetailActivity(m_strPhotoFileFullName);
				break;
			}
		}
	}
	private void StartImageDetailActivity(String strImageSourcePath)
	{
        Bundle bd = new Bundle(); 
        bd.putString("strPhotoFileFullName", strImageSourcePath);        	
        Intent it = new Intent();
        it.putExtras(bd);
        it.setClass(RaltaRoMain.this, ActivityImageDetail.class); 
        startActivity(it); 
	}
	
	private void SetMainMenusClick()
	{
		m_lvFunctionMenus.setOnItemClickListener( new OnItemClickListener()
    	{ 
    		@Override
    		public  void onItemClick(AdapterView<?> parent,View view,int position,long id)
    		{ 
    			// Positions follow the order of FUNCTIONS and of the adapter's bitmaps, so a new
    			// menu entry also needs a case here.
    			switch(position)
    			{
    				case 0:
    				{
	    				Date now = new Date(); 
						// Builds VisualSearchYYYY-MM-DD HHMMSS.jpg from the Date getters. getYear
						// is offset by 1900 and getMonth is zero-based, so the month test is < 9:
						// index 8 becomes 09 and index 9 becomes 10. Day, hour, minute and second
						// are padded below 10.
						m_strPhotoFileName = "VisualSearch" + (now.getYear() + 1900) + "-" + (now.getMonth() < 9 ? "0" : "") + 
							(now.getMonth() + 1) + "-" + (now.getDate() < 10 ? "0" : "") + now.getDate() + " " + (now.getHours() < 10 ? "0" : "") + now.getHours() + (now.getMinutes() < 10 ? "0" : "") + now.getMinutes() + (now.getSeconds() < 10 ? "0" : "") + now.getSeconds() + ".jpg";
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    
						// The camera writes straight to this file; the name is stored in the field
						// first so that onActivityResult can find it.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + TServiceInfo.VSFILEPATH, m_strPhotoFileName)));
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
						startActivityForResult(intent, TServiceInfo.ACTIVITY_CAMERA);
	    				break;
    				}
    				case 1://本地图片
    				{
    					CallSystemPicLib();
    					break;
    				}
    				case 2:
					{
						CallHistoryPic();
						break;
					}
    				case 3:
					{
						StartDressBooks();
						break;
					}
    			}
    		}
    	} );
	}
	
	public void StartDressBooks()
	{
        // getApplicationInfo throws NameNotFoundException when the package is absent; that becomes
        // a null appInfo, which selects the install prompt.
        PackageManager packageManager = getPackageManager();
        ApplicationInfo appInfo = null; 
        try
        {
        	appInfo =  packageManager.getApplicationInfo(strDressBooksPackageName, 0);
        }
        catch (NameNotFoundException e)
        {
                appInfo = null;
                e.printStackTrace();
        }  
		if (appInfo == null)//如果没有包时
		{
			// The confirm button prepares a spinner dialog and starts the download; the cancel
			// button only closes the prompt.
			AlertDialog androidDialog = new AlertDialog.Builder(RaltaRoMain.this		).setTitle("温馨提示").setMessage("您的系统还没安装《时尚画报》，现在安装吗？").setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					pProgressDressBookBar = new ProgressDialog(RaltaRoMain.this); 
					pProgressDressBookBar.setTitle("正在下载《时尚画报》");
					pProgressDressBookBar.setMessage( " 请稍候...");
					pProgressDressBookBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					downFile(strDressBooksPackageURL);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener()
			{ 
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
				}
			}).create();
			androidDialog.show();
		} 
		// Exclusive with the branch above, so the app is launched only when the package was found.
		if (appInfo != null)
		{
			Intent intent = packageManager.getLaunchIntentForPackage(strDressBooksPackageName);
			startActivity(intent);
		}
	}

	void downFile(final String url)
	{
		// Shown on the calling main thread before the worker starts; the worker touches the dialog
		// only through posted runnables.
		pProgressDressBookBar.show();
		new Thread()
		{
			public void run()
			{
				// The blocking HTTP GET runs on a new thread, which keeps network I/O off the main
				// thread.
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try
				{
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null)
					{
						// Overwrites any earlier copy at the storage root, streaming 1 KB chunks
						// until read returns -1.
						File file = new File( Environment.getExternalStorageDirectory(), m_strDressBookAPKFileName);
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						while ((ch = is.read(buf)) != -1)
						{
							fileOutputStream.write(buf, 0, ch);
						}
					}
					if (fileOutputStream != null)
					{
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					// 文件足够大时才认为下载成功并安装
					File f = new File( Environment.getExternalStorageDirectory(), m_strDressBookAPKFileName);
					long filesize = f.length();
					// Size is the only success check: more than 500 * 1024 = 512000 bytes calls
					// down(), and anything smaller is left to the runnable below.
					if (filesize > 500 * 1024)
					{
						down();
					}

				} catch (ClientProtocolException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				// 下载失败或文件不完整时，关闭进度框并提示
				handler.post(new Runnable()
				{
					public void run()
					{
						if (pProgressDressBookBar.isShowing())
						{
							pProgressDressBookBar.cancel();
							Toast.makeText(RaltaRoMain.this, "《时尚画报》下载失败，请稍后重试！", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Moves back to the main thread to close the progress dialog and start the install.
	 */
	void down()
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				pProgressDressBookBar.cancel();
				SetupDressBook();
			}
		});
	}

	void SetupDressBook()
	{
	    	// ACTION_VIEW with the package-archive MIME type hands the downloaded file to the
	    	// system installer; the path must match where downFile wrote it.
	    	Intent intent = new Intent(Intent.ACTION_VIEW);
	        String strPathUri = "file://" + Environment.getExternalStorageDirectory() + "/" + m_strDressBookAPKFileName;
	        intent.setDataAndType(Uri.parse(strPathUri), "application/vnd.android.package-archive");
	        startActivity(intent);
	 }
	 /**
     * 直接通过程序调用，把程序分享给朋友
     */
    public void ShareThisApp()
    {
    	// Sends a plain-text share through a chooser, with the activity title in both the message
    	// and the chooser title.
    	Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "好东西分享");
		intent.putExtra(Intent.EXTRA_TEXT, "分享个很好很强大的《" + this.getTitle() + "》应用给你，下载地址是http://visualsearch.example/d/RaltaRo.apk 可以直接下载");
		startActivity(Intent.createChooser(intent, "和好友分享《" + this.getTitle() + "》"));
    }
	 
	public void SetBottomClick()
	{
		// All four listeners follow one pattern. On ACTION_DOWN the button shows its pressed image
		// and the other three are reset to button_none; on ACTION_UP it shows button_none again.
		// Returning false leaves the event unconsumed.
		m_ivButton1.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					m_ivButton1.setImageResource(R.drawable.footer_01);
					m_ivButton1.invalidate();
					m_ivButton2.setImageResource(R.drawable.button_none);
					m_ivButton3.setImageResource(R.drawable.button_none);
					m_ivButton4.setImageResource(R.drawable.button_none);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{	
					m_ivButton1.setImageResource(R.drawable.button_none);
					m_ivButton1.invalidate();
				}
				return false;
			}
		});
		m_ivButton2.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					m_ivButton2.setImageResource(R.drawable.footer_02);
					m_ivButton2.invalidate();
					m_ivButton1.setImageResource(R.drawable.button_none);
					m_ivButton3.setImageResource(R.drawable.button_none);
					m_ivButton4.setImageResource(R.drawable.button_none);
					// The action fires on press, not on release.
					CallSystemPicLib();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{	
					m_ivButton2.setImageResource(R.drawable.button_none);
					m_ivButton2.invalidate();
				}
				return false; 
			}
		});
		m_ivButton3.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					m_ivButton3.setImageResource(R.drawable.footer_03);
					m_ivButton3.invalidate();
					m_ivButton1.setImageResource(R.drawable.button_none);
					m_ivButton2.setImageResource(R.drawable.button_none);
					m_ivButton4.setImageResource(R.drawable.button_none);
					ShareThisApp();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{	
					m_ivButton3.setImageResource(R.drawable.button_none);
					m_ivButton3.invalidate();
				}
				return false; 
			}
		});
		
		m_ivButton4.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					m_ivButton4.setImageResource(R.drawable.footer_04);
					m_ivButton4.invalidate();
					m_ivButton1.setImageResource(R.drawable.button_none);
					m_ivButton3.setImageResource(R.drawable.button_none);
					m_ivButton2.setImageResource(R.drawable.button_none);
        			// Opens ActivityHelp with iIndex set to 0.
        			Bundle bd = new Bundle(); 
        			Intent it = new Intent();
        			bd.putInt("iIndex", 0);
        			it.putExtras(bd);
            		it.setClass(RaltaRoMain.this, ActivityHelp.class); 
            		startActivity(it);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{	
					m_ivButton4.setImageResource(R.drawable.button_none);
					m_ivButton4.invalidate();
				}
				return false; 
			}
		});
	}
	/**
	 * Shows FUNCTIONS with a per-row icon and a shared right arrow; each item and each id is just
	 * its position.
	 */
	private class listFunctionAdapter extends BaseAdapter 
    {  
    	/**
    	 * Selects the row layout: exactly 320 inflates main_listview_adapter320, and any other
    	 * value inflates the default layout.
    	 */
    	public  int SCREENWIDTH = 320;
        private LayoutInflater mInflater;  
         
        private Bitmap[] mBitmap;  
        private Bitmap mArrowRightBitmap;   

	    public  listFunctionAdapter(Context context) 
	    {   
	        mInflater = LayoutInflater.from(context);   
	         
	       	// Bitmaps are decoded once and indexed by position, so they must stay in step with
	       	// FUNCTIONS; a new entry without a bitmap here leaves a null slot.
	       	mBitmap = new Bitmap[FUNCTIONS.length];
	       	mBitmap[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.vs1_takephoto);
	       	mBitmap[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.vs2_localfile);
	       	mBitmap[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.vs4_history);
			mBitmap[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.vs3_books);

		
			mArrowRightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_arrowright);
	    }  
	    public int getCount() 
	    {  
	    	return FUNCTIONS.length; 
	    }  
	
	    public Object getItem(int position) 
	    {  
	    	return position;  
	    }  
	
	    public long getItemId(int position) 
	    {  
	    	return position;  
	    }  
	
	    public View getView(int position, View convertView, ViewGroup parent)   
	    {   
	    	
	    	ViewHolder holder;    
	        // Rows are recycled: a new view is inflated, and its children cached in a ViewHolder
	        // tag, only when convertView is null.
	        if (convertView == null) 
	        {   
	        	 if (SCREENWIDTH == 320)
	        		 convertView = mInflater.inflate(R.layout.main_listview_adapter320, null);
	        	 else
	        		 convertView = mInflater.inflate(R.layout.main_listview_adapter, null);   
	        	 
	        	 holder = new ViewHolder();   
	        	 holder.text = (TextView)convertView.findViewById(R.id.textViewName);   
	        	 holder.icon = (ImageView)convertView.findViewById(R.id.icon);     
	        	 holder.iconArrowRight = (ImageView)convertView.findViewById(R.id.iconArrowRight);   
	              
	        	 // Keeps the text from taking focus, so taps reach the list's item-click listener.
	        	 holder.text.setFocusable(false);
	        	 convertView.setTag(holder);   
	        } 
	        else  
	        {   
	            holder = (ViewHolder)convertView.getTag();   
	        }     
	      	// Every row, new or recycled, is refilled for its position.
	      	holder.text.setText(FUNCTIONS[position]);   
	        holder.icon.setImageBitmap(mBitmap[position]);   
	        holder.iconArrowRight.setImageBitmap(mArrowRightBitmap);
	        return convertView;   
	    }  
	    
	    class ViewHolder  
	    {  
	    	TextView text;   
	    	ImageView icon;  
	    	ImageView iconArrowRight;
	    }  
    }
}
