/*
 * Shows a photo picked elsewhere, lets the user choose a product category, then starts a visual
 * search on the photo. onCreate reads the photo path from the intent and builds the screen. Menu
 * row 0 opens the category screens for a result, and onActivityResult turns that result into the
 * sub-category and product-type numbers and a new row label. Row 1 sends those numbers, still -1
 * when nothing was chosen, to the search-result screen together with the photo path.
 */
package com.RaltaRo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

/*照片详情：显示照片，选择分类，开始搜索*/
public class ActivityImageDetail extends Activity
{
	// 功能菜单，第一行选定分类后显示分类名称
	private String[] m_strFunctions = {
		"  选择分类",
		"  开始搜索"
	};

	public LinearLayout layout;
	public Button m_btnReturn;
	public ImageView m_ivMainPic;
	public ListView m_lvFunctionMenus;
	/**
	 * The adapter class comes from the category screens so the rows share their style. Its
	 * SCREENWIDTH is set right after construction, before the list receives it.
	 */
	public ActivityCategorySelect.listFunctionAdapterEx m_FunctionsAdapter;

	public String m_strPhotoFileFullName = "";
	/**
	 * -1 means no category has been chosen, and the search is sent these values exactly as they
	 * stand.
	 */
	public int m_InSubCategoryNo = -1;
	public int m_InProductTypeNo = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Callers must supply strPhotoFileFullName, since getExtras() is null for an intent that
		// carries no extras.
		m_strPhotoFileFullName = getIntent().getExtras().getString("strPhotoFileFullName");
		InitInterface();
	}

	private void InitInterface()
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// This must run before setContentView, like every window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activityimagedetail);
		layout = (LinearLayout)findViewById(R.id.activityimagedetail_linearlayout);

		//	返回按钮，透明地盖在标题栏上
		m_btnReturn = (Button)findViewById(R.id.buttonReturn_ImageDetail);
		// Sizes scale from a 480-pixel-wide design. At 1080 pixels the button sits 22 from the
		// left with a top margin of -180 and measures 225 by 180. The negative top margin lifts it
		// over the title strip, and alpha 0 hides its background so only the strip shows.
		MarginLayoutParams mlp_ButtonReturn = (MarginLayoutParams)m_btnReturn.getLayoutParams();
		mlp_ButtonReturn.leftMargin = TDeviceInfo.SCREENWIDTH * 10/480;
		mlp_ButtonReturn.topMargin = TDeviceInfo.SCREENWIDTH * -80/480;
		mlp_ButtonReturn.width = TDeviceInfo.SCREENWIDTH * 100/480;
		mlp_ButtonReturn.height = TDeviceInfo.SCREENWIDTH * 80/480;
		m_btnReturn.setLayoutParams(mlp_ButtonReturn);
		m_btnReturn.getBackground().setAlpha(0);
		m_btnReturn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		//	照片，缩放到屏幕宽度
		m_ivMainPic = (ImageView)findViewById(R.id.imageViewMainPic_ImageDetail);
		// decodeFile gives null for a missing or undecodable file, and the picture is then left
		// empty. Scaling keeps the aspect ratio: a 200 by 150 photo on a 480-wide screen becomes
		// 480 by 150 × 480 / 200 = 360.
		Bitmap bmpSource = BitmapFactory.decodeFile(m_strPhotoFileFullName);
		if(bmpSource != null)
			m_ivMainPic.setImageBitmap(Bitmap.createScaledBitmap(bmpSource, TDeviceInfo.SCREENWIDTH,
				bmpSource.getHeight() * TDeviceInfo.SCREENWIDTH / bmpSource.getWidth(), true));

		//	功能列表
		m_lvFunctionMenus = (ListView)findViewById(R.id.listViewFunctionMenu_ImageDetail);
		m_FunctionsAdapter = new ActivityCategorySelect.listFunctionAdapterEx(this, m_strFunctions, 2);
		m_FunctionsAdapter.SCREENWIDTH = TDeviceInfo.SCREENWIDTH;
		m_lvFunctionMenus.setAdapter(m_FunctionsAdapter);
		m_lvFunctionMenus.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Every row other than 0 starts the search, so the menu must keep exactly these
				// two rows in this order.
				if(position == 0)
					StartCategorySelect();
				else
					StartVisualSearch();
			}
		});
	}

	private void StartCategorySelect()
	{
		Bundle bd = new Bundle();
		// Selection starts with all three indices at -1. The request code is the one
		// onActivityResult checks.
		bd.putInt("iCatLayer1Index", -1);
		bd.putInt("iCatLayer2Index", -1);
		bd.putInt("iCatLayer3Index", -1);
		Intent it = new Intent();
		it.setClass(ActivityImageDetail.this, ActivityCategorySelect.class);
		it.putExtras(bd);
		startActivityForResult(it, TServiceInfo.ACTIVITY_CATEGORYSELECT1);
	}

	private void StartVisualSearch()
	{
		Bundle bd = new Bundle();
		// Search settings are read from TServiceInfo's static fields at the moment of the tap. The
		// category numbers are this screen's own, -1 unless a category came back. The search
		// screen is started without asking for a result.
		bd.putInt("m_InTopNum", TServiceInfo.InTopNum);
		bd.putInt("m_InSrcType", TServiceInfo.InSrcType);
		bd.putInt("m_InSimilarType", TServiceInfo.InSimilarType);
		bd.putString("m_InDeviceID", TDeviceInfo.DEVICEINFO);
		bd.putInt("m_InDeviceType", 1);
		bd.putString("m_InEmail", "");
		bd.putInt("m_InSubCategoryNo", m_InSubCategoryNo);
		bd.putInt("m_InProductTypeNo", m_InProductTypeNo);
		bd.putString("m_InPointsArray", "");
		bd.putString("m_strPhotoFileFullName", m_strPhotoFileFullName);
		Intent it = new Intent();
		it.setClass(ActivityImageDetail.this, ActivityVisualSearchResult.class);
		it.putExtras(bd);
		startActivity(it);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled choice, or a result for any other request, changes nothing.
		if(requestCode != TServiceInfo.ACTIVITY_CATEGORYSELECT1 || resultCode != RESULT_OK)
			return;
		Bundle bd = intent.getExtras();
		// The three returned indices walk the category tree: top category, then its sub-category,
		// then that sub-category's product type. For example, indices 1, 1, 0 give sub-category
		// 102 and product type 10201.
		TServiceInfo.CatInfo pSubCategory = TServiceInfo.m_pCategory[bd.getInt("iCatLayer1Index")].subCategory[bd.getInt("iCatLayer2Index")];
		TServiceInfo.CatInfo pProductType = pSubCategory.subCategory[bd.getInt("iCatLayer3Index")];
		m_InSubCategoryNo = pSubCategory.categoryID;
		m_InProductTypeNo = pProductType.categoryID;
		// The first menu entry is rewritten with the same two leading spaces, then the adapter is
		// told to redraw so the row shows the chosen name.
		m_strFunctions[0] = "  " + pProductType.categoryName;
		m_FunctionsAdapter.notifyDataSetChanged();
	}
}
