/*
 * Robolectric tests of the screen that shows a tapped search result together with products similar
 * to it. Each test reaches that screen as a user would: it opens the detail screen on a
 * plain-coloured photo through TestSupport, searches, and taps a grid cell. It then builds the
 * started screen from that intent and waits on the main looper until the screen's grid has filled.
 */
package com.RaltaRo;

import static com.RaltaRo.TestSupport.idleUntil;
import static com.RaltaRo.TestSupport.nextStarted;
import static com.RaltaRo.TestSupport.openDetail;
import static com.RaltaRo.TestSupport.search;
import static com.RaltaRo.TestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindSimilarTest
{
	@Before
	public void startTheApp() throws Exception
	{
		// The start-up screen's outgoing intent is taken and dropped, so later checks see only
		// what each test starts.
		nextStarted(TestSupport.startUp());
	}

	static void tapCell(GridView gv, int i)
	{
		// A fresh, detached cell view is enough here, because performItemClick passes position i
		// and id i to the grid's click listener.
		gv.performItemClick(gv.getAdapter().getView(i, null, gv), i, i);
	}

	/** Taps the cell and opens the similar-products screen it starts, once its grid has that many. */
	static ActivityFindSimilarResult openSimilar(GridView gv, int cell, int expectedCount) throws Exception
	{
		tapCell(gv, cell);
		// The grid's context is the screen that owns it, so that screen is where the started
		// intent is recorded.
		Intent it = nextStarted((android.app.Activity)gv.getContext()).intent;
		assertEquals(ActivityFindSimilarResult.class.getName(), it.getComponent().getClassName());
		ActivityFindSimilarResult similar = Robolectric.buildActivity(ActivityFindSimilarResult.class, it).setup().get();
		// Products arrive after setup returns, so the test keeps idling until the grid holds the
		// expected number.
		idleUntil(() -> similar.m_pSimilarProducts.size() >= expectedCount);
		return similar;
	}

	@Test
	public void aTappedResultShowsItsDetailAndItsSimilarProducts() throws Exception
	{
		ActivityVisualSearchResult result = search(openDetail(Color.RED), 30);
		TProduct tapped = result.m_pSimilarProducts.get(0);
		ActivityFindSimilarResult similar = openSimilar(result.m_gv, 0, 30);

		TImageViewProductDetail detail = similar.m_tivProductDetail;
		assertNotNull(detail.m_pBitmap);
		assertEquals(tapped.productTitle, detail.m_strProductTitle);
		assertEquals(tapped.price, detail.m_strProductPrice);
		assertEquals(tapped.clientName, detail.m_strProductSrc);
		assertEquals(TServiceInfo.AppParamsprice_dispaly, detail.m_iDisplayPrice);
		// This draws on a canvas as wide as the screen and half as tall, which runs the view's own
		// drawing with the copied picture and text. The draw only has to finish without throwing.
		detail.draw(new Canvas(Bitmap.createBitmap(TDeviceInfo.SCREENWIDTH, TDeviceInfo.SCREENWIDTH / 2, Bitmap.Config.ARGB_8888)));

		assertEquals(30, similar.m_adapter.getCount());
		// The tapped product, matched by imageID, must not reappear among the similar ones. With a
		// red photo, the best match is a red-style item.
		for(TProduct p : similar.m_pSimilarProducts)
			assertFalse(p.imageID.equals(tapped.imageID));
		assertTrue(similar.m_pSimilarProducts.get(0).productTitle.endsWith("红色款"));

		// Tapping the detail opens the product's web page as an ACTION_VIEW of its webURL.
		detail.performClick();
		Intent web = nextStarted(similar).intent;
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse(tapped.webURL), web.getData());
	}

	@Test
	public void aTappedSimilarProductOpensItsOwnAndTheOldScreenFinishesASecondLater() throws Exception
	{
		ActivityFindSimilarResult first = openSimilar(search(openDetail(Color.BLUE), 30).m_gv, 0, 30);
		TProduct next = first.m_pSimilarProducts.get(3);
		long tapped = System.currentTimeMillis();
		// Opening a similar product's own screen marks the old screen as quitting at once, but the
		// old screen finishes only later. The wall clock must show at least 900 ms between the tap
		// and isFinishing, and the new screen must stay open.
		ActivityFindSimilarResult second = openSimilar(first.m_gv, 3, 30);
		assertEquals(next.productTitle, second.m_tivProductDetail.m_strProductTitle);
		assertTrue(first.bQuiting);

		idleUntil(first::isFinishing);
		assertTrue(System.currentTimeMillis() - tapped >= 900);
		assertFalse(second.isFinishing());
	}

	@Test
	public void cellsWithoutAProductOpenNothing() throws Exception
	{
		ActivityImageDetail detail = openDetail(Color.BLUE);
		// Category 102 with product type 10201 returns few products while the grid still reports
		// 15 cells, so cell 5 is empty. Tapping that cell must start nothing, here and on the
		// similar screen, and the similar screen must not begin to quit either.
		detail.m_InSubCategoryNo = 102;
		detail.m_InProductTypeNo = 10201;
		ActivityVisualSearchResult result = search(detail, 2);
		assertEquals(15, result.m_adapter.getCount());
		tapCell(result.m_gv, 5);
		assertNull(nextStarted(result));

		ActivityFindSimilarResult similar = openSimilar(result.m_gv, 0, 1);
		tapCell(similar.m_gv, 5);
		assertNull(nextStarted(similar));
		assertFalse(similar.isFinishing());
	}

	@Test
	@Config(qualifiers = "w1080dp-h1920dp")
	public void onAWideScreenImagesSmallerThanACellStayUsable() throws Exception
	{
		// With the 1080-dp-wide configuration SCREENWIDTH becomes 1080, so the pictures are scaled
		// up to cells larger than the images. None of the bitmaps in use may come out recycled.
		ActivityFindSimilarResult similar = openSimilar(search(openDetail(Color.RED), 30).m_gv, 0, 30);
		assertEquals(1080, TDeviceInfo.SCREENWIDTH);
		assertFalse(similar.m_tivProductDetail.m_pBitmap.isRecycled());
		for(TProduct p : similar.m_pSimilarProducts)
			assertFalse(p.bmp.isRecycled());
	}

	@Test
	public void aProductWhoseImageLinkIsNoImageOpensWithoutAPicture() throws Exception
	{
		// With invalid data disallowed, Robolectric's BitmapFactory returns null for bytes that
		// are not an image, as a device would.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		ActivityVisualSearchResult result = search(openDetail(Color.RED), 30);
		tapCell(result.m_gv, 0);
		Intent it = nextStarted(result).intent;
		TProduct p = (TProduct)it.getSerializableExtra("ClassProduct");
		// The product's medium image now points at a file that is not a picture, and putting the
		// product back makes the new screen read the changed copy. The screen opens without a
		// picture but still loads its 30 similar products.
		p.mediumImageURL = "http://visualsearch.example/d/MobileDressBooks.apk";
		it.putExtra("ClassProduct", p);

		ActivityFindSimilarResult similar = Robolectric.buildActivity(ActivityFindSimilarResult.class, it).setup().get();
		assertNull(similar.m_tivProductDetail.m_pBitmap);
		idleUntil(() -> similar.m_pSimilarProducts.size() >= 30);
	}

	@Test
	public void withoutANetworkBothResultScreensSayNothingWasFoundAndCloseTheirProgress() throws Exception
	{
		ActivityVisualSearchResult result = search(openDetail(Color.RED), 30);
		tapCell(result.m_gv, 0);
		Intent product = nextStarted(result).intent;
		ActivityImageDetail detail = openDetail(Color.BLUE);
		// The network is cut only after both screens' inputs are ready, so only the two searches
		// run into it. Each search must toast the no-data message, dismiss its progress dialog and
		// leave its list empty.
		TDeviceInfo.NETWORK = -1;

		tapRow(detail.m_lvFunctionMenus, 1);
		ActivityVisualSearchResult failed = Robolectric.buildActivity(ActivityVisualSearchResult.class, nextStarted(detail).intent).setup().get();
		idleUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("暂时搜索不到数据，可能是网络问题，请重试!", ShadowToast.getTextOfLatestToast());
		assertFalse(failed.m_ProgressDialog_VS.isShowing());
		assertTrue(failed.m_pSimilarProducts.isEmpty());

		ActivityFindSimilarResult similar = Robolectric.buildActivity(ActivityFindSimilarResult.class, product).setup().get();
		idleUntil(() -> ShadowToast.shownToastCount() == 2);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(similar.m_pSimilarProducts.isEmpty());
	}
}
