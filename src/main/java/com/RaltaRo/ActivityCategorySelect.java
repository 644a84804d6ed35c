/*
 * Lets the user drill down a three-level category tree held in TServiceInfo.m_pCategory, with one
 * instance of this activity per level. onCreate reads the three chosen indices from the intent,
 * InitCateList picks the level to show from them and collects that level's names, and
 * InitInterface lays out the screen and binds those names to the list through
 * listFunctionAdapterEx. Tapping a row on level 1 or 2 stores its index and starts a new instance
 * of this activity for result, while tapping a row on level 3 returns all three indices.
 * onActivityResult passes an OK result for the request codes it handles up to its own caller and
 * finishes, so the levels close in turn; a cancelled child leaves its parent open.
 */
package com.RaltaRo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ActivityCategorySelect extends Activity 
{
    /**
     * A value of -1 means nothing is chosen at that level. onCreate overwrites all three from the
     * intent extras.
     */
    public int iCatLayer1Index 	= -1;			//记录所选的第一层分类
    public int iCatLayer2Index 	= -1;			//记录所选的第二层分类
    public int iCatLayer3Index 	= -1;			//记录所选的第三层分类
	
	/**
	 * InitCateList sets this to 1, 2 or 3. It decides whether a tap drills down or returns, and
	 * adding one to it gives the request code for the child.
	 */
	private int iCurCatLayer	= 1;			//记录当前显示的分类层次
	
	/**
	 * Rows shown at the current level, in tree order, so a row's list position is its index in the
	 * tree at that level.
	 */
	private String[] categoryName;
	/**
	 * Shown as the title only on level 1; levels 2 and 3 replace it with the chosen parent's name.
	 */
	private String parentCategoryName = "选择分类";
    
	public LinearLayout	layout;
	public Paint		fontPaint_;
	
	public Button 		m_btnReturn;
	public TextView		m_tvTitle;
	public ListView 	m_lvFunctionMenus;	
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
		Bundle bundle = this.getIntent().getExtras();
		// getInt returns 0 for a missing key, and 0 is a valid index, so a caller must put -1
		// explicitly for every level not yet chosen.
		iCatLayer1Index = bundle.getInt("iCatLayer1Index");
		iCatLayer2Index = bundle.getInt("iCatLayer2Index");
		iCatLayer3Index = bundle.getInt("iCatLayer3Index");
    	
    	// Must run before InitInterface, because the title and the adapter read parentCategoryName
    	// and categoryName.
    	InitCateList();
    	    	
    	InitInterface();
    }

	private void InitCateList() 
	{
		// Picks the level from the indices. For example, (3, 1, -1) lists
		// m_pCategory[3].subCategory[1].subCategory as level 3, (3, -1, -1) lists
		// m_pCategory[3].subCategory as level 2, and a negative first index lists the top level.
		if(iCatLayer2Index >= 0 && iCatLayer1Index > 0)
		{
			iCurCatLayer 		= 3;
			parentCategoryName 	= TServiceInfo.m_pCategory[iCatLayer1Index].subCategory[iCatLayer2Index].categoryName;
			categoryName 		= new String[TServiceInfo.m_pCategory[iCatLayer1Index].subCategory[iCatLayer2Index].subCategory.length];
			for (int i = 0; i < TServiceInfo.m_pCategory[iCatLayer1Index].subCategory[iCatLayer2Index].subCategory.length; i++) 
			{
				categoryName[i] = TServiceInfo.m_pCategory[iCatLayer1Index].subCategory[iCatLayer2Index].subCategory[i].categoryName;
			}
		}
		else if(iCatLayer1Index >= 0)
		{
			iCurCatLayer 		= 2;
			parentCategoryName 	= TServiceInfo.m_pCategory[iCatLayer1Index].categoryName;
			categoryName 		= new String[TServiceInfo.m_pCategory[iCatLayer1Index].subCategory.length];
			for (int i = 0; i < TServiceInfo.m_pCategory[iCatLayer1Index].subCategory.length; i++) 
			{
				categoryName[i] = TServiceInfo.m_pCategory[iCatLayer1Index].subCategory[i].categoryName;
			}				
		}
		else
		{
			iCurCatLayer 		= 1;
			categoryName		= new String[TServiceInfo.m_pCategory.length];
			for (int i = 0; i < TServiceInfo.m_pCategory.length; i++) 
			{
				categoryName[i] = TServiceInfo.m_pCategory[i].categoryName;
			}			
		}
	}

	private void InitInterface()
    {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉信息栏 
		// Android requires requestWindowFeature before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.activitycategoryselect);
    	layout = (LinearLayout) findViewById(R.id.activitycategoryselect_linearlayout);
    	
    	fontPaint_		= new Paint();

    	//	标题栏
		ImageView imageView_TitleBar = (ImageView)findViewById(R.id.imageViewTitle_CategorySelect);
		MarginLayoutParams mlp_TitleBar = (MarginLayoutParams) imageView_TitleBar.getLayoutParams();
		mlp_TitleBar.leftMargin 	= 0;		
		mlp_TitleBar.rightMargin 	= 0;		
		mlp_TitleBar.topMargin 		= 0;
		imageView_TitleBar.setLayoutParams(mlp_TitleBar); 
		imageView_TitleBar.requestLayout();	
		imageView_TitleBar.invalidate();


		//	返回按钮
    	m_btnReturn = (Button) findViewById(R.id.buttonReturn_CategorySelect);
		MarginLayoutParams mlp_ButtonReturn 	= (MarginLayoutParams) m_btnReturn.getLayoutParams();
		// Sizes scale from a 480-pixel-wide design, and multiplying before dividing keeps integer
		// precision. With SCREENWIDTH 320, the left margin is 3200/480 = 6 and the top margin is
		// -25600/480 = -53 (truncated toward zero).
		mlp_ButtonReturn.leftMargin 			= TDeviceInfo.SCREENWIDTH * 10/480;
		// The negative top margin pulls the button up over the title bar image.
		mlp_ButtonReturn.topMargin 				= TDeviceInfo.SCREENWIDTH * -80/480;
		mlp_ButtonReturn.width 					= TDeviceInfo.SCREENWIDTH * 100/480;
		mlp_ButtonReturn.height 				= TDeviceInfo.SCREENWIDTH * 80/480;
    	m_btnReturn.setLayoutParams(mlp_ButtonReturn);
    	// Makes the button background fully transparent so the title bar image shows through.
    	m_btnReturn.getBackground().setAlpha(0);
		m_btnReturn.requestLayout();	
		m_btnReturn.invalidate();
		SetReturnClick();
		
		
		//	标题文字
    	m_tvTitle = (TextView)findViewById(R.id.textViewParentName);				
		MarginLayoutParams mlp_TextViewTitle 	= (MarginLayoutParams) m_tvTitle.getLayoutParams();
    	m_tvTitle.setText(parentCategoryName);
    	fontPaint_.setTextSize(24);
		// Centres the title from its measured width. The width comes from a separate Paint set to
		// size 24, not from the TextView's own paint. With SCREENWIDTH 480 and a measured width of
		// 96, the margin is (480-96)/2 = 192.
		mlp_TextViewTitle.leftMargin 	= (TDeviceInfo.SCREENWIDTH-(int)fontPaint_.measureText(m_tvTitle.getText().toString()))/2;
		mlp_TextViewTitle.topMargin 	= TDeviceInfo.SCREENWIDTH * -60/480;
		mlp_TextViewTitle.width 		= TDeviceInfo.SCREENWIDTH * 200/480;
		mlp_TextViewTitle.height 		= TDeviceInfo.SCREENWIDTH * 80/480;
		m_tvTitle.setLayoutParams(mlp_TextViewTitle); 
		m_tvTitle.requestLayout();	
		m_tvTitle.invalidate();


		//	功能列表
    	m_lvFunctionMenus = (ListView) findViewById(R.id.listViewFunctionMenu_CategorySelect);
		MarginLayoutParams mlp_FunctionMenu = (MarginLayoutParams) m_lvFunctionMenus.getLayoutParams();
		mlp_FunctionMenu.leftMargin 	= 0;
		mlp_FunctionMenu.rightMargin 	= 0;
		mlp_FunctionMenu.bottomMargin 	= 0;
		m_lvFunctionMenus.setLayoutParams(mlp_FunctionMenu); 
    	m_lvFunctionMenus.requestLayout();
    	// The level passed here decides which icons and arrows the adapter shows.
    	listFunctionAdapterEx pFunctionsAdapter = new listFunctionAdapterEx( this,categoryName, iCurCatLayer);
    	pFunctionsAdapter.SCREENWIDTH = TDeviceInfo.SCREENWIDTH ;
    	m_lvFunctionMenus.setAdapter(pFunctionsAdapter);          	
    	m_lvFunctionMenus.invalidate();
		SetMainMenusClick();
    	
    	layout.invalidate();
    }
	    
    private void SetReturnClick()
    {
    	m_btnReturn.setOnClickListener(
    			new Button.OnClickListener(){
    				@Override
    				public void onClick(View v) {
    					// Finishing without setResult reports RESULT_CANCELED, so the parent
    					// returns early in onActivityResult and the user moves back only one
    					// level.
    					finish();
    				}
    	});			
    }
    //	主功能菜单选择 
    private void SetMainMenusClick()
    {
    	m_lvFunctionMenus.setOnItemClickListener(new OnItemClickListener(){
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    		{				
    			Bundle bdl = new Bundle();
    			Intent result = new Intent(); 
    			// Levels 1 and 2 open the next level. Level 3 ends the selection and returns the
    			// full path to the caller.
    			if(iCurCatLayer < 3)
    			{
        		    StartCategorySelect(position);
    			}
    			else
    			{
    				iCatLayer3Index = position;
    				bdl.putInt("iCatLayer1Index", iCatLayer1Index);
    				bdl.putInt("iCatLayer2Index", iCatLayer2Index);
    				bdl.putInt("iCatLayer3Index", iCatLayer3Index);
    				
                    result.putExtras(bdl);
                    ActivityCategorySelect.this.setResult(RESULT_OK,result);
                    ActivityCategorySelect.this.finish();						
    			}
    		}
   		});
    }

    //	开始选择起始分类   	
	public void StartCategorySelect(int iCatIndex) 
	{	      
		// Row 0 on the top level does nothing when tapped, and the adapter draws no arrow for it.
		if( !(iCurCatLayer == 1 && iCatIndex == 0) )
		{
			if(iCurCatLayer == 1)	
				iCatLayer1Index = iCatIndex;
			// Only the current level's index changes. Indices from earlier levels pass through
			// unchanged from this activity's own extras.
			if(iCurCatLayer == 2)	
				iCatLayer2Index = iCatIndex;
			
			Bundle bd = new Bundle();
			Intent it = new Intent();							
			bd.putInt("iCatLayer1Index", iCatLayer1Index);
			bd.putInt("iCatLayer2Index", iCatLayer2Index);
			bd.putInt("iCatLayer3Index", iCatLayer3Index);
			
			it.setClass(ActivityCategorySelect.this, ActivityCategorySelect.class);
			it.putExtras(bd);
			// The request code is the child's level, which is 2 or 3.
			ActivityCategorySelect.this.startActivityForResult(it, iCurCatLayer+1);	 
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		// A cancelled child may return a null intent, so returning here also avoids reading its
		// extras.
		if(resultCode == RESULT_CANCELED)		return; 
		
		// Each case copies the child's three indices, sets them as this activity's result and
		// finishes, so a level-3 choice reaches the first caller. A request code that matches no
		// case is ignored, and this level stays open.
		switch(requestCode)
		{
			case TServiceInfo.ACTIVITY_CATEGORYSELECT1:
			{
        	    Bundle bd = intent.getExtras();
        	    iCatLayer1Index = bd.getInt("iCatLayer1Index");
        	    iCatLayer2Index = bd.getInt("iCatLayer2Index");
        	    iCatLayer3Index = bd.getInt("iCatLayer3Index");
        	    Bundle bdl = new Bundle(); 
        	    Intent result = new Intent(); 
        	        
        	    bdl.putInt("iCatLayer1Index", iCatLayer1Index);
        	    bdl.putInt("iCatLayer2Index", iCatLayer2Index);
        	    bdl.putInt("iCatLayer3Index", iCatLayer3Index);
        	    
        	    result.putExtras(bdl);           
        	    ActivityCategorySelect.this.setResult(RESULT_OK,result);
        	    ActivityCategorySelect.this.finish();						
                break;
			}
			
			case TServiceInfo.ACTIVITY_CATEGORYSELECT2:
			{
        	    Bundle bd = intent.getExtras();
        	    iCatLayer1Index = bd.getInt("iCatLayer1Index");
        	    iCatLayer2Index = bd.getInt("iCatLayer2Index");
        	    iCatLayer3Index = bd.getInt("iCatLayer3Index");
        	    Bundle bdl = new Bundle(); 
        	    Intent result = new Intent(); 
        	        
        	    bdl.putInt("iCatLayer1Index", iCatLayer1Index);
        	    bdl.putInt("iCatLayer2Index", iCatLayer2Index);
        	    bdl.putInt("iCatLayer3Index", iCatLayer3Index);
        	    
        	    result.putExtras(bdl);           
        	    ActivityCategorySelect.this.setResult(RESULT_OK,result);
        	    ActivityCategorySelect.this.finish();						
                break;
    
			}
			case TServiceInfo.ACTIVITY_CATEGORYSELECT3:
			{
        	    Bundle bd = intent.getExtras();
        	    iCatLayer1Index = bd.getInt("iCatLayer1Index");
        	    iCatLayer2Index = bd.getInt("iCatLayer2Index");
        	    iCatLayer3Index = bd.getInt("iCatLayer3Index");
        	    Bundle bdl = new Bundle(); 
        	    Intent result = new Intent(); 
        	        
        	    bdl.putInt("iCatLayer1Index", iCatLayer1Index);
        	    bdl.putInt("iCatLayer2Index", iCatLayer2Index);
        	    bdl.putInt("iCatLayer3Index", iCatLayer3Index);
        	    
        	    result.putExtras(bdl);           
        	    ActivityCategorySelect.this.setResult(RESULT_OK,result);
        	    ActivityCategorySelect.this.finish();						
                break;
    
			}
		}
	}

	/**
     * 主功能菜单列表
     */    
    static class listFunctionAdapterEx extends BaseAdapter {
    	/**
    	 * Holds the screen width that InitInterface assigns after construction.
    	 */
    	public int  SCREENWIDTH 	= 320;								//	屏幕宽度

        private LayoutInflater mInflater;								//	LayoutInflater，从XML文件里构造一个View
    	private String[] _categoryName;									//  类别名称
    	private Bitmap mArrowRightBitmap;
    	private Bitmap[] mBitmap;
    	private int _iCatlayer;		
    
        /**
         * Decodes every bitmap up front, so getView only binds existing bitmaps.
         */
        public listFunctionAdapterEx(Context context, String[] categoryName, int iCatLayer) 
        {
        	_categoryName 	= categoryName;	
        	_iCatlayer		= iCatLayer;
        	
            mInflater 		= LayoutInflater.from(context);
            // One icon per row, indexed like _categoryName.
            mBitmap 		= new Bitmap[categoryName.length];            

            // Level 3 rows lead nowhere, so they get a different drawable in place of the right
            // arrow.
            if(_iCatlayer <3)
            	mArrowRightBitmap	= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_arrowright);
            else
            	mArrowRightBitmap	= BitmapFactory.decodeResource(context.getResources(), R.drawable.none);
    		// Level 1 assigns fixed icons to rows 0 to 10, so the top level needs at least 11
    		// categories or these writes go out of bounds. Any row past 10 keeps a null icon.
    		if(_iCatlayer == 1)
    		{
                mBitmap[ 0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat00_none);
                mBitmap[ 1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat01_nvzhuang);
                mBitmap[ 2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat02_nanzhuang);
                mBitmap[ 3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat03_nvxie);
                mBitmap[ 4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat04_nanxie);
                mBitmap[ 5] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat05_nvbao);
                mBitmap[ 6] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat06_nanbao);
                mBitmap[ 7] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat07_gongnengbao);
                mBitmap[ 8] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat08_shoushi);
                mBitmap[ 9] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat09_peishi);
                mBitmap[10] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat10_tongzhuang);
    		}
    		else
    		{
    			// Levels below the top share one generic icon, decoded again for each row.
    			for(int i =0; i<categoryName.length; i++)
    				mBitmap[i] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat00_none);
    		}
        }
        
        @Override
		public int getCount() {
			return _categoryName.length;
		}
        @Override
		public Object getItem(int position)
		{
			// Returns the position boxed as an Integer, not the category name. Callers use the
			// click position instead.
			return position;
		}
        @Override
		public long getItemId(int position)
		{
			return position;
		}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

        	ViewHolder holder;
            // Inflates and caches child lookups only for a new row. A recycled row reuses the
            // ViewHolder stored in its tag.
            if (convertView == null) 
            {
              	//使用自定义的list_item布局 
                convertView = mInflater.inflate(R.layout.main_listview_adapter, null);
                holder = new ViewHolder();

                holder.text = (TextView) convertView.findViewById(R.id.textViewName);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.iconArrowRight = (ImageView) convertView.findViewById(R.id.iconArrowRight);
                convertView.setTag(holder);
            } else 
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            holder.text.setText(_categoryName[position]);
            holder.icon.setImageBitmap(mBitmap[position]);

            // Both branches set the arrow, because a recycled row would otherwise keep the
            // previous row's image. Row 0 on level 1 gets none, which matches the tap that
            // StartCategorySelect ignores.
            if(!(_iCatlayer ==1 &&position == 0))
            {
            	holder.iconArrowRight.setImageBitmap(mArrowRightBitmap);
            }
            else
            {
            	holder.iconArrowRight.setImageBitmap(null);
            }
            return convertView;
        }

        /**
         * Keeps a row's child views so findViewById runs once per inflated row rather than on
         * every bind.
         */
        static class ViewHolder {
            TextView text;
            ImageView icon;
            ImageView iconArrowRight;
        }
    }
 }
