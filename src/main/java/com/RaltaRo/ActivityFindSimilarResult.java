/*
 * Shows one product at the top of the screen and, below it, a grid of products that a SOAP web
 * service reports as similar to it. onCreate reads the product and search settings from the
 * Intent, builds the views, loads the source image and starts a background thread that calls the
 * service and downloads each result's image. Each loaded product reaches the main thread as a
 * message of type 3, where the handler appends it to m_pSimilarProducts and refreshes the adapter
 * that reads that list. Tapping a cell opens a new instance of this screen for that product and
 * finishes this one about a second later.
 */
package com.RaltaRo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ActivityFindSimilarResult extends Activity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	public LinearLayout layout;
	public Paint fontPaint_;  // 画字体的类

	/**
	 * Initial value only: InitParams overwrites it from the Intent, with 0 if the extra is
	 * missing. The request sends TServiceInfo.AppParamsfindsimilar_count instead, so this field is
	 * only handed on to the next screen in onItemClick.
	 */
	public int m_InTopNum = TServiceInfo.AppParamsfindsimilar_count;
	/**
	 * Also replaced in InitParams, where a missing extra yields 0, and sent to the service as
	 * InSrcType.
	 */
	public int m_InSrcType = TServiceInfo.InSrcType;
	// 获取相似图片时的来源类型
	public int m_InSimilarType = TServiceInfo.InSimilarType;
	// 获取相似图片的方式
	public String m_InDeviceID;
	public int m_InDeviceType = 1;
	// 设备类型
	public String m_InEmail = "";
	public int m_InSubCategoryNo;
	public int m_InProductTypeNo;
	public String m_InPointsArray;
	public String m_strPhotoFileFullName = "";
	/**
	 * Together with strASMX, the service endpoint; PostServiceRequest joins this namespace and the
	 * action name to form the SOAP action.
	 */
	public String strNameSpace = "http://www.visualsearch.example/visualsearchservice/";
	public String strASMX = "http://ws.visualsearch.example/EcommerceWebService/visualsearchservice.asmx";
	/**
	 * The product this screen searches from; set by InitParams and needed by InitProductDetail and
	 * by the search thread, which reads its imageID.
	 */
	public TProduct m_pProductSource = null;
	

	public TImageViewProductDetail m_tivProductDetail;
	public GridView m_gv;
	/**
	 * Its length is the number of grid cells, which can exceed the number of loaded products; the
	 * extra cells show m_bmpBackground.
	 */
	public ImageListAdapter m_adapter;// 这个adapter的作用是:把gridview和图片资源结合起来
	public Button m_btnReturn;
	/**
	 * Changed only on the main thread, by the handler, in the order results arrive; grid position
	 * i shows element i, and onItemClick looks up the same index.
	 */
	public List<TProduct> m_pSimilarProducts;
	/**
	 * The default image scaled so its longer side is a third of the screen width, shown in cells
	 * that have no product yet.
	 */
	public Bitmap m_bmpBackground = null;
	public Bitmap m_bmpProductDetailBackground = null;
	/**
	 * Every view the adapter hands out, kept so onDestroy can clear m_bDrawable on each; a reused
	 * view is added again each time it is bound.
	 */
	public List<TImageViewWithFrame> m_GView = null;
	/**
	 * Non-null while a search runs; the first message of type 3 cancels it and sets it back to
	 * null.
	 */
	public ProgressDialog m_ProgressDialog_VS;
	/**
	 * Set by onItemClick and onDestroy and read by the search thread, which stops downloading once
	 * it is true and then skips its final "nothing found" message.
	 */
	public boolean bQuiting = false;

	/**
	 * Returns the MD5 digest of the UTF-8 bytes of strSource as 32 upper-case hex digits. Each
	 * byte gives two digits: byte 0x0A gives toHexString "a", padded to "0a" and finally
	 * upper-cased to "0A".
	 */
	public String GetHashCode(String strSource) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();

			messageDigest.update(strSource.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			// Ends the whole process, not only this screen, when MD5 is unavailable.
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			} else {
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}

		return md5StrBuff.toString().toUpperCase();
	}

	/**
	 * Sends pRequestSoap to the service at strASMX and wraps the outcome in a TServiceResponse; it
	 * returns instead of throwing on every failure, so callers check IsError. On success
	 * pSoapObject holds the reply body for the caller to read further.
	 */
	public TServiceResponse PostServiceRequest(SoapObject pRequestSoap,
			String strAction, String strNameSpace, String strASMX) {
		TServiceResponse pResponse = new TServiceResponse();

		// With no network the service is never called. Error codes: 9 means no network, -9 means
		// an empty response, -8 means a transport failure or a reply that can't be read, and any
		// other nonzero value comes from the service.
		if (TDeviceInfo.NETWORK < 0) {
			pResponse.IsError = true;
			pResponse.ErrorCode = 9;
			pResponse.ErrorMessage = "找不到网络连接！";
		} else {
			try {
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER10);
				// Uses the .NET encoding style an ASMX service expects.
				envelope.dotNet = true;
				envelope.bodyOut = pRequestSoap;
				
				HttpTransportSE ht = new HttpTransportSE(strASMX);

				// Blocks until the reply arrives, so it is called from the search thread, not the
				// main thread.
				ht.call(strNameSpace + strAction, envelope);

				pResponse.pSoapObject = (SoapObject) envelope.bodyIn;
				
				int nCount = pResponse.pSoapObject.getPropertyCount();
				if (nCount > 0) {
					// The status is read from a property named after the action, e.g.
					// AppCellPhoneFindSimilarResult; 0 leaves IsError at its initial value, any
					// other number marks an error.
					pResponse.ErrorCode = Integer
							.parseInt(pResponse.pSoapObject.getProperty(
									strAction + "Result").toString());
					if (pResponse.ErrorCode != 0) {
						pResponse.IsError = true;
					}
				} else {
					pResponse.IsError = true;
					pResponse.ErrorCode = -9;
					pResponse.ErrorMessage = "pResult.pRetSoap.getPropertyCount()<=0!";
				}
			} catch (IOException e) {
				pResponse.IsError = true;
				pResponse.ErrorCode = -8;
				pResponse.ErrorMessage = "PostServiceRequest(strAction="
						+ strAction + ") Exception:" + e.toString();
			} catch (XmlPullParserException | ClassCastException | NumberFormatException e) {
				pResponse.IsError = true;
				pResponse.ErrorCode = -8;
				pResponse.ErrorMessage = "PostServiceRequest(strAction="
						+ strAction + ") Exception:" + e.toString();
			}
		}

		return pResponse;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order below matters: InitParams sets m_pProductSource, InitInterface creates the
		// detail view and the grid, InitProductDetail needs both, and AppFindSimilar needs the
		// product.
		super.onCreate(savedInstanceState);

		InitParams();
		InitInterface();
		InitProductDetail();
		AppFindSimilar();
	}

	/**
	 * Copies the source product and search settings from the extras, so the Intent must carry
	 * extras. Bundle.getInt returns 0 for a missing key; only m_InSimilarType keeps its field
	 * value when absent.
	 */
	private void InitParams() {
		Bundle bundle = this.getIntent().getExtras();
		m_pProductSource = (TProduct) bundle.getSerializable("ClassProduct");
		m_InTopNum = bundle.getInt("m_InTopNum");
		m_InSrcType = bundle.getInt("m_InSrcType");
		m_InSimilarType = bundle.getInt("m_InSimilarType", m_InSimilarType);
		m_InDeviceID = bundle.getString("m_InDeviceID");
		m_InDeviceType = bundle.getInt("m_InDeviceType");
		m_InEmail = bundle.getString("m_InEmail");
		m_InSubCategoryNo = bundle.getInt("m_InSubCategoryNo");
		m_InProductTypeNo = bundle.getInt("m_InProductTypeNo");
		m_InPointsArray = bundle.getString("m_InPointsArray");
		m_strPhotoFileFullName = bundle.getString("m_strPhotoFileFullName");
	}

	private void InitInterface() {

		// Full screen and no title must be set before setContentView, which is why they come
		// first.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activityfindsimilarresult);

		layout = (LinearLayout) findViewById(R.id.activityfindsimilar_linearlayout);
		fontPaint_ = new Paint();
		// 设置Title
		ImageView imageView_TitleBar = (ImageView) findViewById(R.id.imageViewTitle_FindSimilar);
		ViewGroup.MarginLayoutParams mlp_TitleBar = (ViewGroup.MarginLayoutParams) imageView_TitleBar
				.getLayoutParams();
		mlp_TitleBar.leftMargin = 0;
		mlp_TitleBar.rightMargin = 0;
		mlp_TitleBar.topMargin = 0;
		imageView_TitleBar.setLayoutParams(mlp_TitleBar);
		imageView_TitleBar.requestLayout();
		imageView_TitleBar.invalidate();

		// 设置返回按钮
		m_btnReturn = (Button) findViewById(R.id.buttonReturn_FindSimilar);
		ViewGroup.MarginLayoutParams mlp_ButtonReturn = (ViewGroup.MarginLayoutParams) m_btnReturn
				.getLayoutParams();
		// Sizes scale from a 480-pixel-wide design: on a 720-pixel screen the button gets left
		// margin 15, top margin -120, width 150 and height 120, the negative margin moving it up
		// by that much.
		mlp_ButtonReturn.leftMargin = TDeviceInfo.SCREENWIDTH * 10 / 480;
		mlp_ButtonReturn.topMargin = TDeviceInfo.SCREENWIDTH * (-80) / 480;
		mlp_ButtonReturn.width = TDeviceInfo.SCREENWIDTH * 100 / 480;
		mlp_ButtonReturn.height = TDeviceInfo.SCREENWIDTH * 80 / 480;
		m_btnReturn.setLayoutParams(mlp_ButtonReturn);
		// Makes the button's background fully transparent; the button still takes clicks.
		m_btnReturn.getBackground().setAlpha(0);
		m_btnReturn.requestLayout();
		m_btnReturn.invalidate();
		SetReturnClick();

		// 产品详情
		m_tivProductDetail = (TImageViewProductDetail) findViewById(R.id.imageViewSourcePic_FindSimilar);
		ViewGroup.MarginLayoutParams mlp_ProductDetail = (ViewGroup.MarginLayoutParams) m_tivProductDetail
				.getLayoutParams();
		mlp_ProductDetail.leftMargin = 0;
		mlp_ProductDetail.rightMargin = 0;
		mlp_ProductDetail.topMargin = 1;
		mlp_ProductDetail.width = TDeviceInfo.SCREENWIDTH;
		// Full width and half as tall, e.g. 480 by 240 on a 480-wide screen.
		mlp_ProductDetail.height = TDeviceInfo.SCREENWIDTH / 2;
		m_tivProductDetail.setLayoutParams(mlp_ProductDetail);
		m_tivProductDetail.requestLayout();

		Resources res = this.getResources();
		m_bmpProductDetailBackground = BitmapFactory.decodeResource(res,
				R.drawable.background_product);
		Drawable drawable = new BitmapDrawable(m_bmpProductDetailBackground);
		m_tivProductDetail.setBackgroundDrawable(drawable);
		m_tivProductDetail.invalidate();
		
		m_gv = (GridView) findViewById(R.id.gride_FindSimilar);
		m_adapter = new ImageListAdapter(this);
		// Starts with 15 cells, all showing the placeholder until results arrive; the handler
		// grows this count only when the list outgrows it.
		m_adapter.length = 15;
		m_gv.setAdapter(m_adapter);
		m_gv.setOnItemClickListener(this);
		m_gv.setOnScrollListener(this);
		m_gv.setBackgroundColor(Color.WHITE);

		// Keeps a list that already exists; otherwise the handler and adapter start from an empty
		// one.
		if (m_pSimilarProducts == null) {
			m_pSimilarProducts = new ArrayList<TProduct>();
		}

		Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.defaultimg);
		int length = 0;
		if (bmp.getHeight() > bmp.getWidth()) {
			length = bmp.getHeight();
		} else {
			length = bmp.getWidth();
		}
		// SCREENWIDTH / 3 is integer division before the float cast: with a 480-wide screen and a
		// 400 by 300 default image, length is 400, fRate is 160/400 = 0.4 and the placeholder
		// becomes 160 by 120. Unlike LoadImageFromUrl, this rate is not capped at 1.0, so a small
		// image is enlarged.
		float fRate = (float) (TDeviceInfo.SCREENWIDTH / 3) / length;
		Matrix matrix = new Matrix();
		matrix.postScale(fRate, fRate);
		m_bmpBackground = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);
	}

	private void SetReturnClick() {
		m_btnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Shows the source product's image, title, prices and shop name, and opens its web page on
	 * tap; with no source product none of this is set. The image is downloaded here, before the
	 * search starts.
	 */
	private void InitProductDetail() {

		if (m_pProductSource != null) {
			try {
				// Becomes null when the image can't be loaded, since LoadImageFromUrl catches its
				// own failures and returns null.
				m_tivProductDetail.m_pBitmap = LoadImageFromUrl(m_pProductSource.mediumImageURL);// 将url转为bitmap,既是将抓图结果转为bitmap
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			m_tivProductDetail.SetAsProductDetailBitmap(
					TDeviceInfo.SCREENWIDTH, m_pProductSource.productTitle,
					m_pProductSource.listPrice, m_pProductSource.price, "0",
					m_pProductSource.clientName,
					TServiceInfo.AppParamsprice_dispaly);
			m_tivProductDetail.invalidate();

			m_tivProductDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A product without a web address does nothing on tap.
					if (m_pProductSource.webURL != null) {
						GotoWebsite(m_pProductSource.webURL);
					}
				}
			});

		}
	}

	/**
	 * Starts at most one search at a time: while the dialog is showing, the call does nothing. The
	 * user can cancel the dialog, which hides it without stopping the thread.
	 */
	private void AppFindSimilar() {

		if (m_ProgressDialog_VS == null || !m_ProgressDialog_VS.isShowing()) {
			m_ProgressDialog_VS = ProgressDialog
					.show(ActivityFindSimilarResult.this, "", "正在搜索,请稍候...");
			m_ProgressDialog_VS.setCancelable(true);

			new Thread() {

				@Override
				public void run() {
					// Counts the messages posted. With none, the user is told nothing was found.
					int nPosted = 0;

					try {
						String strAction = "AppCellPhoneFindSimilar";
						SoapObject request = new SoapObject(strNameSpace,
								strAction);

						String strTimeStamp = TEyesTools.GetTimeStamp();
						// The hash input joins, in this order, result count, source type, image
						// ID, similar type, product type, device info, user ID and timestamp, then
						// a constant string that is hashed but not sent; the service gets the same
						// values as separate properties plus the hash.
						String strSource = Integer
								.toString(TServiceInfo.AppParamsfindsimilar_count)
								+ Integer.toString(m_InSrcType)
								+ m_pProductSource.imageID
								+ Integer.toString(m_InSimilarType)
								+ Integer.toString(m_InProductTypeNo)
								+ TDeviceInfo.DEVICEINFO
								+ "cellserv"
								+ strTimeStamp + "HASH_SALT_PLACEHOLDER";
						String strHashCode = GetHashCode(strSource);
						// 向后台传参数
						request.addProperty("InTopNum",
								TServiceInfo.AppParamsfindsimilar_count);
						request.addProperty("InSrcType", m_InSrcType);
						request.addProperty("InImageID",
								m_pProductSource.imageID);
						request.addProperty("InSimilarType", m_InSimilarType);
						request.addProperty("InProductTypeNo",
								m_InProductTypeNo);
						// Email is sent empty and is not hashed; the device ID sent is
						// TDeviceInfo.DEVICEINFO, not m_InDeviceID.
						request.addProperty("InEmail", "");
						request.addProperty("InDeviceID",
								TDeviceInfo.DEVICEINFO);
						request.addProperty("InUserID", "cellserv");
						request.addProperty("InTimeStamp", strTimeStamp);
						request.addProperty("InHashCode", strHashCode);

						TServiceResponse pResponse = PostServiceRequest(
								request, strAction, strNameSpace, strASMX);

						// On IsError nothing is posted here, so the fallback after the try block
						// reports the failure.
						if (!pResponse.IsError) {
							if (pResponse.pSoapObject != null) {
								// 取出返回的数组
								pResponse.pSoapObject = (SoapObject) pResponse.pSoapObject.getProperty("OutArrayData");
								int nCount = pResponse.pSoapObject.getPropertyCount();
								if (nCount > 0) {
									// bQuiting is set once another item is tapped or the screen
									// is destroyed. Checking it here stops the loop from
									// downloading more images for a screen that is closing.
									for (int i = 0; i < nCount && !bQuiting; i++) {
										SoapObject pClientProductListForCellPhone = (SoapObject) pResponse.pSoapObject.getProperty(i);
										
										TProduct p = new TProduct();
										p.productID = pClientProductListForCellPhone.getProperty("productID").toString();
										p.productTitle = pClientProductListForCellPhone.getProperty("productTitle").toString();
										p.brand = pClientProductListForCellPhone.getProperty("brand").toString();
										p.listPrice = pClientProductListForCellPhone.getProperty("listPrice").toString();
										p.price = pClientProductListForCellPhone.getProperty("price").toString();
										p.imageID = pClientProductListForCellPhone.getProperty("imageID").toString();
										p.mediumImageURL = pClientProductListForCellPhone.getProperty("mediumImageURL").toString();
										p.smallImageURL = pClientProductListForCellPhone.getProperty("smallImageURL").toString();
										p.webURL = pClientProductListForCellPhone.getProperty("webURL").toString();
										p.comment = pClientProductListForCellPhone.getProperty("comment").toString();
										p.clientName = pClientProductListForCellPhone.getProperty("clientName").toString();
										p.displayFlag = pClientProductListForCellPhone.getProperty("displayFlag").toString();
										// Each download blocks this thread, so results appear one
										// at a time; a product whose image can't be loaded is
										// dropped without a message.
										p.bmp = LoadImageFromUrl(p.mediumImageURL);
										if (p.bmp != null) {
											Message msg = new Message();
											msg.what = 3;
											Bundle bd = new Bundle();
											bd.putSerializable("ClassProduct", p);
											msg.setData(bd);
											// Hands the product to the main thread; this thread
											// never changes the list or the views itself.
											handler.sendMessage(msg);
											nPosted++;
											if (bQuiting) {
												break;
											}
										}
									}
								}

								pResponse.pSoapObject = null;
							} else {
								Message msg = new Message();
								msg.what = 3;
								Bundle bd = new Bundle();
								bd.putString("ErrorMsg", "暂时搜索不到数据，可能是网络问题，请重试!");
								msg.setData(bd);
								handler.sendMessage(msg);
								nPosted++;
							}
						}
					} catch (IOException e) {
						// Ends the loop early; the fallback below still runs if nothing has been
						// posted yet.
						e.printStackTrace();
					}
					// An error, no results or no loadable image: the same message as above.
					if (nPosted == 0 && !bQuiting) {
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
	 * Reads the whole response into memory, decodes it and scales it so its longer side is at most
	 * a third of the screen width. Failures are caught inside, leaving either no buffer, which
	 * returns null, or the bytes read so far, which are decoded like a full download.
	 */
	public Bitmap LoadImageFromUrl(String url) throws IOException {
		ByteArrayOutputStream out = null;
		Bitmap resizedBmp;

		try {
			InputStream inputStream = (InputStream) new URL(url).getContent();
			BufferedInputStream bis = new BufferedInputStream(inputStream, 8192);
			out = new ByteArrayOutputStream();
			// Copies in 1 KB chunks until read returns -1 at the end of the stream.
			byte[] bt = new byte[1024];
			int len = 0;

			while ((len = bis.read(bt)) != -1) {
				out.write(bt, 0, len);
			}

			inputStream.close();
			out.close();
			bis.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (out == null) {
			resizedBmp = null;
		} else {
			byte[] data = out.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Bytes that are not an image give no bitmap.
			if (bitmap == null) {
				return null;
			}

			int length = 0;
			if (bitmap.getHeight() > bitmap.getWidth()) {
				length = bitmap.getHeight();
			} else {
				length = bitmap.getWidth();
			}
			// With a 480-wide screen, a 640 by 480 image gives length 640 and fRate 160/640 =
			// 0.25, so 160 by 120; a 100 by 80 image gives 1.6, capped to 1.0 so small images are
			// never enlarged.
			float fRate = (float) (TDeviceInfo.SCREENWIDTH / 3) / length;
			if (fRate > 1.0f) {
				fRate = 1.0f;
			}
			Matrix matrix = new Matrix();
			matrix.postScale(fRate, fRate);
			resizedBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			// Only the scaled copy is kept, so the full-size decode is released right away. At a
			// rate of 1.0 createBitmap returns the decode itself, which is then kept.
			if (resizedBmp != bitmap) {
				bitmap.recycle();
			}
		}

		return resizedBmp;
	}

	/**
	 * Created during construction on the main thread, so its messages run there. Type 1 appends a
	 * dot to the progress text, 3 carries a product or an error, and 9 finishes the screen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (!Thread.currentThread().isInterrupted()) {
				TextView textview_Progress = (TextView) findViewById(R.id.textViewProgress);
				switch (msg.what) {
					case 1:
						String strText = textview_Progress.getText()
								+ ".";
						textview_Progress.setText(strText);
						break;
					case 3:
						// The first result or error to arrive closes the progress dialog.
						if (m_ProgressDialog_VS != null
								&& m_ProgressDialog_VS.isShowing()) {
							m_ProgressDialog_VS.cancel();
							m_ProgressDialog_VS = null;
						}
						// An error message is shown and adds no product.
						if (msg.getData().containsKey("ErrorMsg")) {
							Toast.makeText(ActivityFindSimilarResult.this,
									msg.getData().getString("ErrorMsg"),
									Toast.LENGTH_LONG).show();
							break;
						}
		
						// A type 3 message without ErrorMsg comes from the search loop and carries
						// ClassProduct.
						TProduct p = (TProduct) msg.getData().getSerializable("ClassProduct");
						if (m_pSimilarProducts == null) {
							m_pSimilarProducts = new ArrayList<TProduct>();
						}
						m_pSimilarProducts.add(p);
						
						if (m_adapter != null) {
							// Grows the grid only past its first 15 cells: the 16th product makes
							// size 16 > 15, so length becomes 16; earlier products fill the
							// placeholder cells.
							if (m_pSimilarProducts.size() > m_adapter.length) {
								m_adapter.length++;
							}
							m_adapter.notifyDataSetChanged();
						}
						break;
					case 9:
						// Sent by ReleaseActivity after a tap has started the next screen.
						finish();
						break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Required by OnScrollListener; scrolling needs no handling here.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Binds grid cells to m_pSimilarProducts by position; the cell count is the length field, set
	 * by InitInterface and the handler, not the list size.
	 */
	public class ImageListAdapter extends BaseAdapter {
		public int length = 0;
		public int iCurrent = 0;

		Activity activity;
		LayoutInflater inflater;

		public ImageListAdapter(Activity activity) {
			this.activity = activity;
			this.inflater = LayoutInflater.from(activity);
		}

		public int getCount() {// 产品个数
			return length;
		}

		/**
		 * Items are identified by position alone; onItemClick looks the product up in
		 * m_pSimilarProducts itself.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/*
		 * convertView
		 * 
		 * convertView作为一缓存，当listView拉动时会把不再显示的Item项放到convertView上，这样我们
		 * 在getView()里面就可以利用convertView进行重用。 为什么要判断convertView是否为空呢？
		 * 当第一个Item项滚动出listView显示区域时就永远用不了了，因此，
		 * 这个convertView只在itemn编号小于等于显示的个数时才为空，比如总共10，但只显示8个，只有当0-
		 * 7的item才会在第一次为 空，8-9则不会。
		 */
		// 给每一个产品加装修
		public View getView(final int position, View convertView, ViewGroup aGroup) {
			// The cell's TImageViewWithFrame is stored as the view's tag, so a reused convertView
			// skips the findViewById lookup.
			TImageViewWithFrame im;
			// 通过item_grid.xml来实例化View，已有的convertView直接复用
			if (convertView == null) {// 实例化
				convertView = inflater.inflate(R.layout.item_grid, null);

				im = (TImageViewWithFrame) convertView
						.findViewById(R.id.iv_image);
				convertView.setTag(im);
			} else {
				im = (TImageViewWithFrame) convertView.getTag();
			}
			if (m_GView == null) {
				m_GView = new ArrayList<TImageViewWithFrame>();
			}
			
			m_GView.add(im);
	
			TProduct pProduct = null;
			// A position past the loaded products throws IndexOutOfBoundsException, which here
			// means the cell gets the placeholder.
			try {
				pProduct = m_pSimilarProducts.get(position);
			} catch (IndexOutOfBoundsException e) {
				pProduct = null;
			}
			if (pProduct != null) {
				// A product whose bitmap is null or recycled leaves the cell with whatever image
				// it already had.
				if (pProduct.bmp != null && !pProduct.bmp.isRecycled()) {
					im.setImageBitmap(pProduct.bmp);
				}
			} else {
				if (m_bmpBackground != null && !m_bmpBackground.isRecycled())
					im.setImageBitmap(m_bmpBackground);
			}

			return convertView;
		}
	}

	/**
	 * Also required by OnScrollListener and left empty.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * 点击ADAPTER的回调点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping a placeholder cell finds no product and does nothing.
		TProduct pProduct = null;

		try {
			pProduct = m_pSimilarProducts.get(position);
		} catch (IndexOutOfBoundsException e) {
			pProduct = null;
		}

		if (pProduct != null) {
			// Copies the text fields into a fresh TProduct; bmp is not copied, so this screen's
			// bitmap stays here and is recycled in onDestroy.
			TProduct p = new TProduct();
			p.brand = pProduct.brand;
			p.clientName = pProduct.clientName;
			p.comment = pProduct.comment;
			p.displayFlag = pProduct.displayFlag;
			p.imageID = pProduct.imageID;
			p.listPrice = pProduct.listPrice;
			p.mediumImageURL = pProduct.mediumImageURL;
			p.price = pProduct.price;
			p.processStatus = pProduct.processStatus;
			p.productID = pProduct.productID;
			p.productTitle = pProduct.productTitle;
			p.smallImageURL = pProduct.smallImageURL;
			p.webURL = pProduct.webURL;
			Bundle bd = new Bundle();
			bd.putSerializable("ClassProduct", p);
			// Passes the same search settings on, so the next screen searches the same way from
			// the tapped product.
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

			Intent it = new Intent();
			it.setClass(this, ActivityFindSimilarResult.class);
			it.putExtras(bd);
			startActivity(it);
			
			// Stops this screen's download loop before the delayed finish.
			bQuiting = true;
			ReleaseActivity();
		}
	}

	/**
	 * Sleeps about 1000 ms on its own thread, then sends type 9 so finish runs on the main thread
	 * through the handler.
	 */
	private void ReleaseActivity() {
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Message msg = new Message();
				msg.what = 9;
				handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * 打开第三方
	 */
	public void GotoWebsite(String sUrl) {
		// Hands sUrl to whichever installed app views that kind of URI.
		Uri uri = Uri.parse(sUrl);

		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}
	

	@Override
	public void onDestroy() {
		// The search thread stops downloading for a screen that is gone.
		bQuiting = true;
		// A view can appear in m_GView more than once; clearing its flag twice is harmless.
		if(m_GView != null) {
			for(int i=0; i<m_GView.size(); i++) {
				TImageViewWithFrame v = null;
				try {
					v = m_GView.get(i);
					if(v != null) {
						v.m_bDrawable = false;
					}
				}
				catch(Exception e) {
				}
			}
			m_GView.clear();
		}
		// Needs InitInterface to have run, since the detail view is used here without a null
		// check.
		m_tivProductDetail.m_bDrawable = false;

		if (m_tivProductDetail.m_pBitmap != null
				&& !m_tivProductDetail.m_pBitmap.isRecycled()) {
			m_tivProductDetail.m_pBitmap.recycle();
			m_tivProductDetail.m_pBitmap = null;
		}
		if (m_bmpBackground != null && !m_bmpBackground.isRecycled()) {
			m_bmpBackground.recycle();
			m_bmpBackground = null;
		}
		if (m_bmpProductDetailBackground != null
				&& !m_bmpProductDetailBackground.isRecycled()) {
			m_bmpProductDetailBackground.recycle();
			m_bmpProductDetailBackground = null;
		}
		if (m_pSimilarProducts != null) {
			TProduct pProduct = null;
			for (int i = 0; i < m_pSimilarProducts.size(); i++) {
				try {
					pProduct = m_pSimilarProducts.get(i);
					if (pProduct != null) {
						if (pProduct.bmp != null && !pProduct.bmp.isRecycled()) {
							pProduct.bmp.recycle();
							pProduct.bmp = null;
						}
						pProduct.brand = null;
						pProduct.clientName = null;
						pProduct.comment = null;
						pProduct.displayFlag = null;
						pProduct.imageID = null;
						pProduct.listPrice = null;
						pProduct.mediumImageURL = null;
						pProduct.price = null;
						pProduct.processStatus = null;
						pProduct.productID = null;
						pProduct.productTitle = null;
						pProduct.smallImageURL = null;
						pProduct.webURL = null;
					}
				} catch (IndexOutOfBoundsException e) {
					pProduct = null;
				}
			}
			m_pSimilarProducts.clear();
			m_pSimilarProducts = null;
		}
		// Nulled last, after all cleanup that reads them; the handler checks m_adapter for null
		// before refreshing.
		m_gv = null;
		m_adapter = null;
		layout = null;
		fontPaint_ = null;

		super.onDestroy();
	}
}
