/*
 * Robolectric checks of the main menu, the help button and the photo detail screen. Each screen is
 * built directly from its activity class after the device info has been filled.
 */
package com.RaltaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.RaltaRo.TestSupport.resId;
import static com.RaltaRo.TestSupport.rowText;
import static com.RaltaRo.TestSupport.writePhoto;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
	@Before
	public void fillDeviceInfo()
	{
		// as the start-up screen does before anything else opens
		TDeviceInfo.GetDeviceInfo(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@Test
	public void mainScreenShowsMenuRowsWithIconsAndTheBottomBar()
	{
		RaltaRoMain main = Robolectric.buildActivity(RaltaRoMain.class).setup().get();
		ListView lv = main.findViewById(R.id.listViewMainFunctionMenu);
		String[] rows = {"拍照搜索", "上传图片搜索", "历史搜索记录", "时尚画报"};
		assertEquals(rows.length, lv.getAdapter().getCount());
		for(int i = 0; i < rows.length; i++)
		{
			assertEquals(rows[i], rowText(lv, i));
			View row = lv.getAdapter().getView(i, null, lv);
			// Every row must carry an icon that has been decoded to a bitmap.
			assertTrue(((ImageView)row.findViewById(R.id.icon)).getDrawable() instanceof BitmapDrawable);
		}
		// At start the first footer button is lit, and the help button shows the plain button
		// image.
		assertEquals(R.drawable.bottom_none, resId(main.findViewById(R.id.imageViewMainBottomMenu)));
		assertEquals(R.drawable.footer_01, resId(main.m_ivButton1));
		assertEquals(R.drawable.button_none, resId(main.m_ivButton4));
	}

	@Test
	public void helpButtonLightsItsFooterAndOpensTheHelpPages()
	{
		RaltaRoMain main = Robolectric.buildActivity(RaltaRoMain.class).setup().get();
		// Only an ACTION_DOWN at (5, 5) is sent. The footer reacts on touch-down: it lights its
		// own image, resets the other three and starts the help screen without waiting for a
		// release.
		main.m_ivButton4.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(R.drawable.footer_04, resId(main.m_ivButton4));
		assertEquals(R.drawable.button_none, resId(main.m_ivButton1));
		assertEquals(R.drawable.button_none, resId(main.m_ivButton2));
		assertEquals(R.drawable.button_none, resId(main.m_ivButton3));

		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityHelp.class.getName(), started.getComponent().getClassName());
		ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class, started).setup().get();
		// The help pages sit two levels below the content root. The layout's root holds one
		// scrolling child, and that child's children are the three page images in order.
		ViewGroup pages = (ViewGroup)((ViewGroup)help.findViewById(android.R.id.content)).getChildAt(0);
		pages = (ViewGroup)pages.getChildAt(0);
		int[] expected = {R.drawable.help01, R.drawable.help02, R.drawable.help03};
		assertEquals(expected.length, pages.getChildCount());
		for(int i = 0; i < expected.length; i++)
			assertEquals(expected[i], resId((ImageView)pages.getChildAt(i)));
	}

	@Test
	public void imageDetailShowsThePhotoAndItsRowsAndReturns() throws Exception
	{
		// A 200 by 150 red photo is scaled to the screen width, so its height becomes 150 × width
		// / 200, which is 360 at 480 pixels.
		String photo = writePhoto("detail.jpg", 200, 150, Color.RED);
		Intent it = new Intent().putExtra("strPhotoFileFullName", photo);
		ActivityImageDetail detail = Robolectric.buildActivity(ActivityImageDetail.class, it).setup().get();

		Bitmap shown = ((BitmapDrawable)detail.m_ivMainPic.getDrawable()).getBitmap();
		assertEquals(TDeviceInfo.SCREENWIDTH, shown.getWidth());
		int px = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		// The centre pixel is checked with loose bounds, leaving room for compression and scaling
		// error.
		assertTrue(Color.red(px) > 200 && Color.green(px) < 60);
		ListView lv = detail.findViewById(R.id.listViewFunctionMenu_ImageDetail);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("选择分类", rowText(lv, 0));
		assertEquals("开始搜索", rowText(lv, 1));

		// The transparent return button simply finishes the screen.
		detail.findViewById(R.id.buttonReturn_ImageDetail).performClick();
		assertTrue(detail.isFinishing());
	}
}
