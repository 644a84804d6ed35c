package com.RaltaRo;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int background_product=0x7f020000;
        public static final int bg_imageviewex=0x7f020001;
        public static final int bg_menu=0x7f020002;
        public static final int bg_menu_=0x7f020003;
        public static final int bg_menu_selected=0x7f020004;
        public static final int bg_menutext=0x7f020005;
        public static final int bottom_bg=0x7f020006;
        public static final int bottom_none=0x7f020007;
        public static final int btn_goweburl=0x7f020008;
        public static final int button_none=0x7f020009;
        public static final int cat00_none=0x7f02000a;
        public static final int cat01_nvzhuang=0x7f02000b;
        public static final int cat02_nanzhuang=0x7f02000c;
        public static final int cat03_nvxie=0x7f02000d;
        public static final int cat04_nanxie=0x7f02000e;
        public static final int cat05_nvbao=0x7f02000f;
        public static final int cat06_nanbao=0x7f020010;
        public static final int cat07_gongnengbao=0x7f020011;
        public static final int cat08_shoushi=0x7f020012;
        public static final int cat09_peishi=0x7f020013;
        public static final int cat10_tongzhuang=0x7f020014;
        public static final int defaultimg=0x7f020015;
        public static final int footer_01=0x7f020016;
        public static final int footer_02=0x7f020017;
        public static final int footer_03=0x7f020018;
        public static final int footer_04=0x7f020019;
        public static final int frame_gallery_160x160=0x7f02001a;
        public static final int frame_gallery_160x160_pressed=0x7f02001b;
        public static final int frame_gallery_preview_album=0x7f02001c;
        public static final int frame_gallery_preview_album_pressed=0x7f02001d;
        public static final int grid_selector_background=0x7f02001e;
        public static final int help01=0x7f02001f;
        public static final int help02=0x7f020020;
        public static final int help03=0x7f020021;
        public static final int icon=0x7f020022;
        public static final int icon_arrowright=0x7f020023;
        public static final int imagedetail_titlebar=0x7f020024;
        public static final int imagedetailbackground=0x7f020025;
        public static final int main_pic=0x7f020026;
        public static final int main_titlebar=0x7f020027;
        public static final int mb5u10_mb5ucom=0x7f020028;
        public static final int mb5u11_mb5ucom=0x7f020029;
        public static final int mb5u12_mb5ucom=0x7f02002a;
        public static final int mb5u13_mb5ucom=0x7f02002b;
        public static final int mb5u14_mb5ucom=0x7f02002c;
        public static final int mb5u15_mb5ucom=0x7f02002d;
        public static final int mb5u16_mb5ucom=0x7f02002e;
        public static final int mb5u17_mb5ucom=0x7f02002f;
        public static final int mb5u18_mb5ucom=0x7f020030;
        public static final int mb5u19_mb5ucom=0x7f020031;
        public static final int mb5u1_mb5ucom=0x7f020032;
        public static final int mb5u2_mb5ucom=0x7f020033;
        public static final int none=0x7f020034;
        public static final int picture_frame=0x7f020035;
        public static final int rgd_l=0x7f020036;
        public static final int rgd_r=0x7f020037;
        public static final int splash=0x7f020038;
        public static final int vs1_takephoto=0x7f020039;
        public static final int vs2_localfile=0x7f02003a;
        public static final int vs3_books=0x7f02003b;
        public static final int vs4_history=0x7f02003c;
    }
    public static final class id {
        public static final int activitycategoryselect_linearlayout=0x7f060000;
        public static final int activityfindsimilar_linearlayout=0x7f060005;
        public static final int activityimagedetail_linearlayout=0x7f06000a;
        public static final int activitysplash_linearlayout=0x7f060014;
        public static final int activityvisualsearch_linearlayout=0x7f060018;
        public static final int buttonReturn_CategorySelect=0x7f060002;
        public static final int buttonReturn_FindSimilar=0x7f060007;
        public static final int buttonReturn_ImageDetail=0x7f06000c;
        public static final int gride=0x7f060019;
        public static final int gride_FindSimilar=0x7f060009;
        public static final int icon=0x7f06001b;
        public static final int iconArrowRight=0x7f06001d;
        public static final int iconRight=0x7f06001f;
        public static final int imageView1=0x7f060025;
        public static final int imageView1_ImageDetail=0x7f060010;
        public static final int imageView2=0x7f060026;
        public static final int imageView2_ImageDetail=0x7f060011;
        public static final int imageView3=0x7f060027;
        public static final int imageView3_ImageDetail=0x7f060012;
        public static final int imageView4=0x7f060028;
        public static final int imageView4_ImageDetail=0x7f060013;
        public static final int imageViewBottomMenu_ImageDetail=0x7f06000f;
        public static final int imageViewMainBottomMenu=0x7f060024;
        public static final int imageViewMainMainPic=0x7f060022;
        public static final int imageViewMainPic_ImageDetail=0x7f06000d;
        public static final int imageViewMainTitle=0x7f060021;
        public static final int imageViewSourcePic_FindSimilar=0x7f060008;
        public static final int imageViewTitle_CategorySelect=0x7f060001;
        public static final int imageViewTitle_FindSimilar=0x7f060006;
        public static final int imageViewTitle_ImageDetail=0x7f06000b;
        public static final int iv_image=0x7f06001a;
        public static final int listViewFunctionMenu_CategorySelect=0x7f060004;
        public static final int listViewFunctionMenu_ImageDetail=0x7f06000e;
        public static final int listViewMainFunctionMenu=0x7f060023;
        public static final int mobilevisualsearchmain_linearlayout=0x7f060020;
        public static final int text=0x7f06001e;
        public static final int textViewCopyRight=0x7f060016;
        public static final int textViewLink=0x7f060017;
        public static final int textViewName=0x7f06001c;
        public static final int textViewParentName=0x7f060003;
        public static final int textViewProgress=0x7f060015;
    }
    public static final class layout {
        public static final int activitycategoryselect=0x7f030000;
        public static final int activityfindsimilarresult=0x7f030001;
        public static final int activityhelp=0x7f030002;
        public static final int activityimagedetail=0x7f030003;
        public static final int activitysplash=0x7f030004;
        public static final int activityvisualsearchresult=0x7f030005;
        public static final int item_grid=0x7f030006;
        public static final int listviewselector=0x7f030007;
        public static final int main=0x7f030008;
        public static final int main_listview_adapter=0x7f030009;
        public static final int main_listview_adapter320=0x7f03000a;
        public static final int mobilevisualsearchmain=0x7f03000b;
    }
    public static final class string {
        public static final int APKFileName=0x7f050007;
        public static final int InAppID=0x7f050004;
        public static final int InMarketID=0x7f050005;
        public static final int InVersion=0x7f050006;
        public static final int app_name=0x7f050002;
        public static final int copyRight=0x7f050000;
        public static final int strReturn=0x7f050003;
        public static final int webLink=0x7f050001;
    }
}
