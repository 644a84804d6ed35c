/*
 * Shows the results of a visual product search. It reads the search parameters from the launching
 * Intent and builds a full-screen layout with a return button and a GridView. A background thread
 * then sends the photo as Base64, with a signed parameter set, to a SOAP web service. Each
 * returned product whose small image downloads is posted to a Handler on the UI thread, which
 * appends it to m_pSimilarProducts and refreshes the adapter. Errors arrive through the same
 * message code under an "ErrorMsg" key. Tapping a filled cell opens ActivityFindSimilarResult, and
 * onDestroy recycles the product bitmaps.
 */
package com.RaltaRo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/*视觉搜索，返回大致产品样式界面*/
public class ActivityVisualSearchResult extends Activity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
	public LinearLayout layout;	
	public ProgressDialog m_ProgressDialog_VS;
	/**
	 * Search parameters copied from the Intent extras in InitParams and forwarded unchanged to the
	 * next screen in onItemClick; m_InTopNum is only forwarded, since the request's InTopNum comes
	 * from TServiceInfo.AppParamsvisualsearch_count.
	 */
	public int m_InTopNum;
	public int m_InSrcType;
	public int m_InSimilarType;	
	public String m_InDeviceID;
	/**
	 * The initial 1 is always overwritten in InitParams, and a missing key reads as 0 there.
	 */
	public int m_InDeviceType=1;
	public String m_InEmail="";
	public int m_InSubCategoryNo;
	public int m_InProductTypeNo;
	public String m_InPointsArray;			
	public String m_strPhotoFileFullName="";

	/**
	 * Namespace and endpoint used to build the SoapObject and passed to
	 * TServiceInfo.PostServiceRequest.
	 */
	public String strNameSpace = "http://visualsearch.example/visualsearchservice/";
	public String strASMX = "http://ws.visualsearch.example/EcommerceWebService/visualsearchservice.asmx";
    /**
     * Products received so far, in arrival order, so list index equals grid position; only the
     * handler adds to it, on the UI thread, while getView, onItemClick and onDestroy read it.
     */
    public List<TProduct> m_pSimilarProducts; 
    /**
     * Placeholder drawn in grid cells that have no product yet, scaled once in InitInterface.
     */
    public Bitmap m_bmpBackground=null;
    public Paint fontPaint_;	
    /**
     * Every image view returned by getView is appended on each call, so a reused view appears more
     * than once; only onDestroy reads this list.
     */
    public List<TImageViewWithFrame> m_GView=null;
    
	public Button m_btnReturn;
	public GridView m_gv;
	public ImageListAdapter m_adapter;
	
	/**
	 * InitInterface must run before AppVisualSearch because it creates m_pSimilarProducts and
	 * m_adapter, which the handler uses as soon as results arrive.
	 */
	public void onCreate(Bundle savedInstanceState) {		 
        super.onCreate(savedInstanceState);      
        InitParams();
        InitInterface();        
		AppVisualSearch();		        	
	}
	
	private void InitParams()
	{
        // Missing int keys read as 0 and missing strings as null; m_InSimilarType falls back to
        // its current value, which is still 0 here.
        Bundle bundle = getIntent().getExtras();			
        m_InTopNum=bundle.getInt("m_InTopNum");
        m_InSrcType=bundle.getInt("m_InSrcType");
        m_InSimilarType=bundle.getInt("m_InSimilarType", m_InSimilarType);        
        m_InDeviceID=bundle.getString("m_InDeviceID");
        m_InDeviceType=bundle.getInt("m_InDeviceType");
        m_InEmail=bundle.getString("m_InEmail");
        m_InSubCategoryNo=bundle.getInt("m_InSubCategoryNo");
        m_InProductTypeNo=bundle.getInt("m_InProductTypeNo");
        m_InPointsArray=bundle.getString("m_InPointsArray");
        m_strPhotoFileFullName=bundle.getString("m_strPhotoFileFullName");
	}
	
	private void InitInterface()
	{				
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features requested after content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);			
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.activityvisualsearchresult);	
		
		layout=(LinearLayout)findViewById(R.id.activityvisualsearch_linearlayout);
		
		fontPaint_ = new Paint();

		ImageView imageView_TitleBar=(ImageView)findViewById(R.id.imageViewTitle_ImageDetail);
		ViewGroup.MarginLayoutParams mlp_TitleBar=(ViewGroup.MarginLayoutParams)imageView_TitleBar.getLayoutParams();
		mlp_TitleBar.leftMargin=0;
		mlp_TitleBar.rightMargin=0;
		mlp_TitleBar.topMargin=0;
		imageView_TitleBar.setLayoutParams(mlp_TitleBar);			
		imageView_TitleBar.requestLayout();
		imageView_TitleBar.invalidate();	
		
		m_btnReturn=(Button)findViewById(R.id.buttonReturn_ImageDetail);
		ViewGroup.MarginLayoutParams mlp_ButtonReturn=(ViewGroup.MarginLayoutParams)m_btnReturn.getLayoutParams();
		// Sizes scale from a 480-pixel reference width, multiplying before the integer division:
		// on a 720-wide screen the left margin is 10*720/480 = 15, width 150, height 120, and the
		// top margin of -120 lifts the button up by its own height.
		mlp_ButtonReturn.leftMargin=10*TDeviceInfo.SCREENWIDTH/480;
		mlp_ButtonReturn.topMargin=-80*TDeviceInfo.SCREENWIDTH/480;
		mlp_ButtonReturn.width=100*TDeviceInfo.SCREENWIDTH/480;
		mlp_ButtonReturn.height=80*TDeviceInfo.SCREENWIDTH/480;	
		m_btnReturn.setLayoutParams(mlp_ButtonReturn);
		// Alpha 0 hides the button's background image while it stays clickable.
		m_btnReturn.getBackground().setAlpha(0);
		m_btnReturn.requestLayout();
		m_btnReturn.invalidate();
		SetReturnClick();
		
        m_gv = (GridView) findViewById(R.id.gride);//通过资源 id 获得 GridView
        m_adapter=new ImageListAdapter(this);	
        // The grid starts with 15 cells that show the placeholder until products arrive; the
        // handler adds one cell for each product beyond the fifteenth.
        m_adapter.length=15;
        m_gv.setAdapter(m_adapter);//设置 GridView 的数据来源
		m_gv.setOnItemClickListener(this);
		m_gv.setOnScrollListener(this);
		m_gv.setBackgroundColor(Color.WHITE);
		
		m_pSimilarProducts = new ArrayList<TProduct>();	
		
		// Scales the default image so its longer side is a third of the screen width, which is
		// integer-divided first: a 200x150 image on a 480 screen gets fRate 160/200 = 0.8 and
		// becomes 160x120.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.defaultimg);
        //将默认图的长边缩放到屏幕宽度的三分之一
        int length=(bmp.getHeight()>bmp.getWidth()?bmp.getHeight():bmp.getWidth()); 
        float fRate=(float)(TDeviceInfo.SCREENWIDTH/3)/length;  
        Matrix matrix = new Matrix();  
    	// 设置缩放比例  
        matrix.postScale(fRate, fRate);  
        m_bmpBackground = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),  
                                matrix, true);  
	}

   /**
    * The return button only finishes this activity, going back to the previous screen.
    */
   private void SetReturnClick()
   {
   	m_btnReturn.setOnClickListener(new View.OnClickListener()   
   	{  
    public void onClick(View v)   
    {  
    	finish();	
    }
   });  
   }
   
    //处理进度显示和搜索到的商品
	private Handler handler = new Handler(){
		// The handler is created with the activity on the main thread, so this runs on the UI
		// thread; what 1 appends one dot to the progress text, and what 3 carries either a product
		// or an error text.
		public void handleMessage(Message msg) {		
			if (!Thread.currentThread().isInterrupted()) {
				TextView textview_Progress = (TextView)findViewById(R.id.textViewProgress);
				switch(msg.what){
				case 1:				
					 String strText=textview_Progress.getText()+".";			 
					 textview_Progress.setText(strText);
					 break;
				// The first result closes the progress dialog, and later messages find it already
				// hidden.
				case 3://收到搜索结果
					if(m_ProgressDialog_VS.isShowing())
						m_ProgressDialog_VS.dismiss();	
					// An error message shows a toast and adds nothing to the grid.
					if(msg.getData().containsKey("ErrorMsg"))//提示错误信息，不加商品
					{
						Toast.makeText(ActivityVisualSearchResult.this, msg.getData().getString("ErrorMsg"), Toast.LENGTH_LONG).show();
						break;
					}
					
					// After the add, the grid count stays at max(15, product count): the 16th
					// product makes size 16 > 15, so length becomes 16; each message adds at most
					// one product, so one increment keeps pace.
					TProduct p=(TProduct) msg.getData().getSerializable("ClassProduct");				
					m_pSimilarProducts.add(p);
					//填充适配器
					if(m_pSimilarProducts.size()>m_adapter.length)
							m_adapter.length=m_adapter.length+1;
		        	m_adapter.notifyDataSetChanged();
					 break;

				}	
			}
			super.handleMessage(msg);
		}		
	};
	
/**
 * A new search starts only when no dialog is showing; the dialog can be cancelled, but the worker
 * thread keeps running and still posts results.
 */
private void AppVisualSearch() {               
        if (m_ProgressDialog_VS == null || !m_ProgressDialog_VS.isShowing())
        {
        	m_ProgressDialog_VS = ProgressDialog.show(this, "", "正在分析照片,请稍候...");
        	m_ProgressDialog_VS.setCancelable(true);
            new Thread() {
                public void run() {                		
                	// Counts the messages sent to the handler; if it is still 0 at the end, one
                	// error message is sent so the user always gets feedback.
                	int nPosted=0;//已发出的消息数，为0时提示搜索不到
                    try {
                    	String strAction="AppCellPhoneVisualSearch";
                    	final SoapObject rpc = new SoapObject(strNameSpace, strAction);
                    	
                        String strBase64 = TEyesTools.GetBase64StringFromFile(m_strPhotoFileFullName);                     
                        String strTimeStamp=TEyesTools.GetTimeStamp();
                        // Signature input is the request values concatenated in a fixed order,
                        // plus the user ID, timestamp and signing key; the image data and email
                        // are not part of it, and changing any value or the order changes
                        // InHashCode.
                        String strSource=Integer.toString(TServiceInfo.AppParamsvisualsearch_count)+
                        				Integer.toString(m_InSrcType)+
                        				Integer.toString(m_InSimilarType)+
                        				TDeviceInfo.DEVICEINFO+
                        				Integer.toString(m_InDeviceType)+                      				
                        				Integer.toString(m_InSubCategoryNo)+ 
                        				Integer.toString(m_InProductTypeNo)+
                        				m_InPointsArray+
                        				"YOUR_USER_ID"+strTimeStamp+"YOUR_SIGNING_KEY";
                        String strHashCode=GetHashCode(strSource);
                        
                        // InTopNum uses the same TServiceInfo count as the first term of the
                        // signature, not m_InTopNum.
                        rpc.addProperty("InTopNum", TServiceInfo.AppParamsvisualsearch_count);
                        rpc.addProperty("InSrcType", m_InSrcType);
                        rpc.addProperty("InSimilarType", m_InSimilarType);
                        rpc.addProperty("InDeviceID", TDeviceInfo.DEVICEINFO);
                        rpc.addProperty("InDeviceType", m_InDeviceType);
                        // Email is always sent empty, whatever m_InEmail holds.
                        rpc.addProperty("InEmail", "");
                        rpc.addProperty("InSubCategoryNo", m_InSubCategoryNo);
                        rpc.addProperty("InProductTypeNo", m_InProductTypeNo);
                        rpc.addProperty("InPointsArray", m_InPointsArray);                                                                        
                        rpc.addProperty("InArrayImageData", strBase64);                         
                        rpc.addProperty("InUserID", "YOUR_USER_ID");
                        rpc.addProperty("InTimeStamp", strTimeStamp);                                                 
                        rpc.addProperty("InHashCode",strHashCode); 
                        
                       //到WebService请求数据
                       TServiceResponse pResponse=TServiceInfo.PostServiceRequest(rpc, strAction, strNameSpace, strASMX);
                       // On a service error nothing is posted here, so the nPosted==0 branch below
                       // reports it.
                       if(!pResponse.IsError)
                       {
                    	   if (pResponse.pSoapObject!=null)
                           {
                    		   // Each child of OutArrayData is one product, and its fields are
                    		   // read by name as strings.
                    		   SoapObject pSoapObject_OutArrayData=(SoapObject) pResponse.pSoapObject.getProperty("OutArrayData");                  		                    		    
                    		   int nCount=pSoapObject_OutArrayData.getPropertyCount();                    		   
                    		   if(nCount>0)
                    		   {
                    			   for (int i=0;i<nCount;i++)
                    			   {									
                    					SoapObject pClientProductListForCellPhone = (SoapObject)pSoapObject_OutArrayData.getProperty(i);
                    					
                    					TProduct p = new TProduct();
										p.productID=pClientProductListForCellPhone.getProperty("productID").toString();
										p.productTitle=pClientProductListForCellPhone.getProperty("productTitle").toString();
										p.brand=pClientProductListForCellPhone.getProperty("brand").toString();
										p.listPrice=pClientProductListForCellPhone.getProperty("listPrice").toString();
										p.price=pClientProductListForCellPhone.getProperty("price").toString();
										p.imageID=pClientProductListForCellPhone.getProperty("imageID").toString();
										p.mediumImageURL=pClientProductListForCellPhone.getProperty("mediumImageURL").toString();
										p.smallImageURL=pClientProductListForCellPhone.getProperty("smallImageURL").toString();
										p.webURL=pClientProductListForCellPhone.getProperty("webURL").toString();
										p.comment=pClientProductListForCellPhone.getProperty("comment").toString();
										p.clientName=pClientProductListForCellPhone.getProperty("clientName").toString();	
										p.displayFlag=pClientProductListForCellPhone.getProperty("displayFlag").toString();																																				
										
										// The download runs on this worker thread; a product whose
										// image cannot be loaded is skipped and not counted in
										// nPosted.
										p.bmp=LoadImageFromUrl(p.smallImageURL);  
										if (p.bmp!=null)
										{
											Message msg = new Message();
											msg.what = 3;
							                Bundle bd = new Bundle();
							                bd.putSerializable("ClassProduct", p);
							                msg.setData(bd);
							                //发送到handler里循环显示图片     
							                handler.sendMessage(msg);
							                nPosted++;
										}
                    			   }                    		   
                    		   }
                           }else{//提示错误信息
                        	    // A response with no SoapObject posts the error once and counts
                        	    // it, so the final check does not post a second toast.
                        	    Message msg = new Message();
								msg.what = 3;
				                Bundle bd = new Bundle();
				                bd.putString("ErrorMsg", "暂时搜索不到数据，可能是网络问题，请重试!");	
				                msg.setData(bd);				                
				                handler.sendMessage(msg);	        		            
				                nPosted++;
                        	}
                    	   
                       }
                    } catch (IOException  e) { 
                        // After an IOException the thread falls through to the nPosted check;
                        // products already posted stay in the grid.
                        e.printStackTrace(); 
                    } 
                    //出错、没有结果或图片都取不到时，同样提示
                    if(nPosted==0)
                    {
                    	// Reached after an exception, an error response, an empty result list, or
                    	// when no product image could be loaded.
                    	Message msg = new Message();
                    	msg.what = 3;
                    	Bundle bd = new Bundle();
                    	bd.putString("ErrorMsg", "暂时搜索不到数据，可能是网络问题，请重试!");
                    	msg.setData(bd);
                    	handler.sendMessage(msg);
                    }
                }
            }.start();
        }           	
	}
	
	/**
	 * 滚动状态改变时调用 
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {			
		
	}
	
	/**
	 * Both scroll callbacks are empty; they exist only to satisfy OnScrollListener.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	/**
	 * gridview 选项点击事件，
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
		//点击搜索到的相近商品
		TProduct pProduct = null;
		// The grid can show placeholder cells past the end of the list; the caught exception
		// leaves pProduct null, so tapping a placeholder does nothing.
		try
		{
			pProduct = m_pSimilarProducts.get(position);
		}catch (IndexOutOfBoundsException e) { 
			
		}
		
		if (pProduct!=null)
		{
				// The copy leaves out bmp, so no bitmap goes into the Intent extras.
				TProduct p = new TProduct();
				p.brand=pProduct.brand;
				p.clientName=pProduct.clientName;
				p.comment=pProduct.comment;
				p.displayFlag=pProduct.displayFlag;
				p.imageID=pProduct.imageID;
				p.listPrice=pProduct.listPrice;
				p.mediumImageURL=pProduct.mediumImageURL;
				p.price=pProduct.price;
				p.processStatus=pProduct.processStatus;
				p.productID=pProduct.productID;
				p.productTitle=pProduct.productTitle;
				p.smallImageURL=pProduct.smallImageURL;
				p.webURL=pProduct.webURL;
				Bundle bd = new Bundle();
                bd.putSerializable("ClassProduct", p);	                
            	// All original parameters, including the photo path, go to the next screen under
            	// the same keys InitParams reads.
            	bd.putInt("m_InTopNum", m_InTopNum);
				bd.putInt("m_InSrcType", m_InSrcType);
				bd.putInt("m_InSimilarType", m_InSimilarType);	        				
				bd.putString("m_InDeviceID", m_InDeviceID);
				bd.putInt("m_InDeviceType", m_InDeviceType);
				bd.putString("m_InEmail", m_InEmail);
				bd.putInt("m_InSubCategoryNo", m_InSubCategoryNo);
				bd.putInt("m_InProductTypeNo", m_InProductTypeNo);  
				bd.putString("m_InPointsArray", m_InPointsArray);        	
				bd.putString("m_strPhotoFileFullName", m_strPhotoFileFullName);
				
				//打开相似商品查找界面
				Intent it = new Intent();
				it.setClass(this, ActivityFindSimilarResult.class);	
				it.putExtras(bd);
				startActivity(it);													                
		}	       
	}
	
	/**
	 * ImageAdapter适配器：自定义图片适配器 GridView 的适配器
	 */
	public class ImageListAdapter extends BaseAdapter {
		/**
		 * The cell count is the outer activity's length field, not the product list size, so the
		 * grid can have more cells than products.
		 */
		Activity activity;
		
		public int length=0;
		public int iCurrent=0;		

		// 构造函数
		public ImageListAdapter(Activity TheActivity) {
			    activity = TheActivity;
	            inflater = LayoutInflater.from(activity);
		}

		// 重写 BaseAdapter 的四个方法
		@Override
		public int getCount() {
			return length;
		} // ImageAdapter 中图片张数

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a product; onItemClick looks the product up
			// in m_pSimilarProducts instead.
			return position;
		}// 当前图片的索引

		@Override
		public long getItemId(int position) {
			return position;
		}

		LayoutInflater inflater;
		/**
		 * Holds the view for the current getView call only; it is overwritten on every call.
		 */
		TImageViewWithFrame im;
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			// A new cell stores its image view as the tag, and a reused cell gets it back from the
			// tag instead of searching again.
			if (convertView==null)
			{
				 convertView = inflater.inflate(R.layout.item_grid, null); 
		         im = (TImageViewWithFrame) convertView.findViewById(R.id.iv_image); 
		         convertView.setTag(im);
			}else{
				 im=(TImageViewWithFrame) convertView.getTag();
			}
			
			if(m_GView==null)
				m_GView=new ArrayList<TImageViewWithFrame>();			
			m_GView.add(im);              
			
			TProduct pProduct = null;
			try
			{
				pProduct = m_pSimilarProducts.get(position);
			}catch (IndexOutOfBoundsException e) { 
				
			}
	        // If a product exists but its bitmap is null or recycled, the view keeps whatever
	        // image it showed before.
	        if (pProduct!=null)  
	        {  
	        	if ( (pProduct.bmp!=null)&&(!pProduct.bmp.isRecycled()) )
	        	{
	        		im.setImageBitmap(pProduct.bmp);
	        	}
	        } else{               
	                //该位置还没有商品，则显示默认图片 
	        	
	        	im.setImageBitmap(m_bmpBackground);        	
	        }

	        return convertView;  
		}
	}

	//根据图片Url获取图片流，进行图片处理 
	public Bitmap LoadImageFromUrl(String url)  throws IOException{  
        // Reads the whole response into memory in 1 KB chunks, decodes it, then scales it down so
        // the longer side is at most a third of the screen width, never up: 600x400 on a 480
        // screen gives 160/600 ≈ 0.27 and about 160x107, while 100x80 gives 1.6, which is clamped
        // to 1. Called from the search thread because it does network I/O.
        URL imageUrl;  
        InputStream inputStream = null;  
        Bitmap bitmap=null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream out = null;  
        byte[] buff=null;
        try {  
                imageUrl = new URL(url);  
                inputStream = (InputStream) imageUrl.getContent(); 
                bis=new BufferedInputStream(inputStream,8192); 
                out=new ByteArrayOutputStream();

                byte[] buffer=new byte[1024];
                int len=0;
                
                while((len=bis.read(buffer))!=-1){ 
                    out.write(buffer,0,len); 
                }
                inputStream.close();
                out.close();
                
            bis.close();  
        } catch (MalformedURLException e) {  
        	 
                e.printStackTrace();  
        } catch (IOException e) {  
        	 
                e.printStackTrace();  
        }
        
        // out stays null when the URL or connection fails before the buffer is created; a failure
        // later leaves partial bytes, which the decode below may reject.
        if (out==null)
        {
        	bitmap=null;
        }else{               
        	buff = out.toByteArray();       
        	//out.toByteArray():将此输出流的底层缓冲区的当前内容写入到一个新分配的字节数组中。
    		bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length); 
    		//数据不是有效图片时无法解码
    		if (bitmap==null)
    			return null;
    		
			// Longer side of the decoded image, used as the denominator of the scale factor.
			int length=(bitmap.getHeight()>bitmap.getWidth()?bitmap.getHeight():bitmap.getWidth()); 
			
			float fRate=(float)(TDeviceInfo.SCREENWIDTH/3)/length;
			if (fRate>1)
				fRate=1;				
			Matrix matrix = new Matrix();  
            // 设置缩放比例  
	        matrix.postScale(fRate, fRate);   
	        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),  
	        			     		matrix, true);  	     		
        }        
         
        return bitmap;  
	}
	
	@Override  
	public void onDestroy() {  
	        // Clears m_bDrawable on every recorded view, then recycles and nulls each product
	        // bitmap; getView's isRecycled check keeps recycled bitmaps off screen.
	        super.onDestroy();  
	        
	        //清除图片
	        if (m_GView != null) {  
	        		for (int i=0;i<m_GView.size();i++)
	        		{
		                try {  
		                	TImageViewWithFrame v=m_GView.get(i);
		                	if (v!=null)
		                	{
		                		v.m_bDrawable = false;  
		                    }
		                } catch (Exception e) {  
		                }  
		           }
	           
	        }  
	  
	        // Each bitmap is recycled only once, because it is nulled straight after recycling.
	        for(int i=0;i<m_pSimilarProducts.size();i++){
	    		try{
	    			TProduct pProduct=m_pSimilarProducts.get(i);  	    			
		    		if (pProduct!=null){
		    			if (pProduct.bmp!=null){
		    				if (!pProduct.bmp.isRecycled()){
		    					pProduct.bmp.recycle();    	                       
		    					pProduct.bmp=null;
		    				}
		    			}
	    				}
	    		}
	    		catch (IndexOutOfBoundsException e) {   
	    			
	    		}
	        }
	        
	}  
	
	//md5摘要算法
	public String GetHashCode(String strSource)
	{
		// Returns the MD5 digest of the UTF-8 bytes as 32 uppercase hex characters, two per byte;
		// a missing MD5 algorithm exits the process.
		byte[] digestData = null;
		MessageDigest messageDigest = null;
		
		try{
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();					
		    messageDigest.update(strSource.getBytes("UTF-8"));
		    
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
		}
		
		digestData = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer(); 
		for(int i=0;i<digestData.length;i++){
			// toHexString drops leading zeros, so a byte of 0x0A gives "a", which is padded to
			// "0a" and ends as "0A" after upper-casing.
			if(Integer.toHexString(0xFF & digestData[i]).length()==1)
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & digestData[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & digestData[i])); 	
	    }   
		 	
		return md5StrBuff.toString().toUpperCase();						
	}  	
	
}
