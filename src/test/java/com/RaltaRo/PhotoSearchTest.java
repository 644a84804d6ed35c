/*
 * Robolectric tests of the ways a photo reaches the detail screen (camera, gallery, history), and
 * of the category walk and colour-based search that follow. MediaStoreStandIn is registered under
 * the media authority. Its scan call records the camera's output path and returns a fixed content
 * Uri, and any query answers with the recorded path, so every pick resolves to a real file written
 * by writePhoto.
 */
package com.RaltaRo;

import static com.RaltaRo.TestSupport.nextStarted;
import static com.RaltaRo.TestSupport.openDetail;
import static com.RaltaRo.TestSupport.rowText;
import static com.RaltaRo.TestSupport.search;
import static com.RaltaRo.TestSupport.tapRow;
import static com.RaltaRo.TestSupport.writePhoto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class PhotoSearchTest
{
	/**
	 * The media store, another program, holding one picture: a scanned file takes its place, and
	 * a query of any picture answers the DATA column with its path.
	 */
	public static class MediaStoreStandIn extends ContentProvider
	{
		/**
		 * The field is static, so it carries from the scan call to later queries, and from one
		 * test to the next unless a test sets it itself.
		 */
		static String path;

		@Override public boolean onCreate() { return true; }
		@Override public Bundle call(String method, String arg, Bundle extras)
		{
			// arg is the path of the file to scan. The fixed Uri handed back is the one the camera
			// intent's EXTRA_OUTPUT must hold.
			path = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
		{
			// Every query, whatever its Uri or projection, yields one row whose DATA column holds
			// the recorded path.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {path});
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	ActivityController<RaltaRoMain> controller;
	RaltaRoMain main;

	@Before
	public void startTheApp() throws Exception
	{
		// The main screen is built from the intent the start-up screen fired, and the controller
		// is kept so a test can recreate it. The provider is registered after setup but before any
		// row is tapped.
		controller = Robolectric.buildActivity(RaltaRoMain.class, nextStarted(TestSupport.startUp()).intent).setup();
		main = controller.get();
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
	}

	String openedPhoto()
	{
		// Consumes the next started intent, checks that it opens the detail screen and returns the
		// photo path it carries.
		Intent it = nextStarted(main).intent;
		assertEquals(ActivityImageDetail.class.getName(), it.getComponent().getClassName());
		return it.getStringExtra("strPhotoFileFullName");
	}

	@Test
	public void cameraPhotoIsShrunkToTheScreenWidthAndOpensTheDetail() throws Exception
	{
		tapRow(main.m_lvFunctionMenus, 0);
		IntentForResult camera = nextStarted(main);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the system has the media store scan the file:// output the app gives, as for any app
		// targeting below Android 11, and hands the camera the picture's content Uri
		assertEquals(Uri.parse("content://media/external/images/media/1"), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The app's output file lives in the MVSTemp folder on external storage. The test learns
		// its path only from what the scan call recorded.
		File output = new File(MediaStoreStandIn.path);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "MVSTemp").getPath(), output.getParent());
		// Plays the camera's part by writing a picture twice the screen width wide and one screen
		// width tall into that file.
		String photo = writePhoto(output.getName(), TDeviceInfo.SCREENWIDTH * 2, TDeviceInfo.SCREENWIDTH, Color.RED);

		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// The photo is shrunk in place: at 480 pixels a 960 by 480 picture becomes 480 by 240, and
		// the detail opens on the same path.
		assertEquals(photo, openedPhoto());
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo, bounds);
		assertEquals(TDeviceInfo.SCREENWIDTH, bounds.outWidth);
		assertEquals(TDeviceInfo.SCREENWIDTH / 2, bounds.outHeight);
	}

	@Test
	public void cameraResultReachesAMainScreenRecreatedMeanwhileAndAnUndecodableFileIsKept() throws Exception
	{
		tapRow(main.m_lvFunctionMenus, 0);
		nextStarted(main);
		String photo = writePhoto(new File(MediaStoreStandIn.path).getName(), 200, 100, Color.RED);
		// Recreating the main screen while the camera is open mimics the system destroying it. The
		// new instance gets the result directly, with request code 0 and no data, and must still
		// know where the photo was written.
		controller.recreate();
		main = controller.get();
		main.onActivityResult(0, Activity.RESULT_OK, null);
		assertEquals(photo, openedPhoto());

		tapRow(main.m_lvFunctionMenus, 0);
		IntentForResult camera = nextStarted(main);
		// In the second round the camera file holds text, not an image. Decoding fails, yet the
		// detail still opens on that path and the file's bytes are left exactly as written.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		byte[] notAnImage = "not an image".getBytes("UTF-8");
		FileOutputStream out = new FileOutputStream(MediaStoreStandIn.path);
		out.write(notAnImage);
		out.close();
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(MediaStoreStandIn.path, openedPhoto());
		assertArrayEquals(notAnImage, Files.readAllBytes(new File(MediaStoreStandIn.path).toPath()));
	}

	@Test
	public void galleryAndHistoryPicksOpenThePicturesPathAndACancelOpensNothing() throws Exception
	{
		// Any picked content Uri resolves, through the provider's query, to this blue picture.
		MediaStoreStandIn.path = writePhoto("gallery.jpg", 100, 100, Color.BLUE);
		Uri picked = Uri.parse("content://media/external/images/media/7");

		tapRow(main.m_lvFunctionMenus, 1);
		IntentForResult gallery = nextStarted(main);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(MediaStoreStandIn.path, openedPhoto());

		tapRow(main.m_lvFunctionMenus, 2);
		IntentForResult history = nextStarted(main);
		// History browses the MVSTemp folder as images. A cancelled pick starts nothing, and an
		// accepted one opens the resolved path.
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "MVSTemp/")), history.intent.getData());
		assertEquals("image/*", history.intent.getType());
		shadowOf(main).receiveResult(history.intent, Activity.RESULT_CANCELED, null);
		assertNull(nextStarted(main));
		shadowOf(main).receiveResult(history.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(MediaStoreStandIn.path, openedPhoto());

		// a file manager answers with a file:// Uri; a Uri that no provider resolves opens nothing
		String file = writePhoto("history.jpg", 100, 100, Color.RED);
		shadowOf(main).receiveResult(history.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(file))));
		assertEquals(file, openedPhoto());
		shadowOf(main).receiveResult(history.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gone.example/1")));
		assertNull(nextStarted(main));
	}

	/** Taps the row, returns the level it opened for result, with its request code checked. */
	static ActivityCategorySelect openLevel(Activity from, ListView lv, int row, int requestCode)
	{
		tapRow(lv, row);
		IntentForResult next = nextStarted(from);
		// Each level uses its own request code, which passResultUp must hand back unchanged.
		assertEquals(requestCode, next.requestCode);
		return Robolectric.buildActivity(ActivityCategorySelect.class, next.intent).setup().get();
	}

	/**
	 * Hands a finished level's result to the screen that opened it. Robolectric's receiveResult
	 * can't: it keys request codes by intents, and every level's intent is alike.
	 */
	static void passResultUp(Activity parent, int requestCode, Activity child)
	{
		// onActivityResult is protected, but it is reachable here because the test shares the
		// package. The child's recorded result code and intent are delivered just as the system
		// would deliver them.
		if(parent instanceof ActivityImageDetail)
			((ActivityImageDetail)parent).onActivityResult(requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		else
			((ActivityCategorySelect)parent).onActivityResult(requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void categoryChoiceWalksThreeLevelsAndReturnsTheIndicesToTheDetail() throws Exception
	{
		ActivityImageDetail detail = openDetail(Color.RED);
		ActivityCategorySelect level1 = openLevel(detail, detail.m_lvFunctionMenus, 0, TServiceInfo.ACTIVITY_CATEGORYSELECT1);
		// The first level has 11 rows, and row 0 is a heading that opens nothing when tapped.
		assertEquals(11, level1.m_lvFunctionMenus.getAdapter().getCount());
		assertEquals("产品分类", rowText(level1.m_lvFunctionMenus, 0));
		tapRow(level1.m_lvFunctionMenus, 0);
		assertNull(nextStarted(level1));

		// Row 1 opens the second level with request code 2, titled after the chosen first-level
		// name. Its row 1 opens the third level with code 3.
		ActivityCategorySelect level2 = openLevel(level1, level1.m_lvFunctionMenus, 1, 2);
		assertEquals("女装", level2.m_tvTitle.getText().toString());
		assertEquals("裙装", rowText(level2.m_lvFunctionMenus, 1));
		ActivityCategorySelect level3 = openLevel(level2, level2.m_lvFunctionMenus, 1, 3);
		assertEquals("连衣裙", rowText(level3.m_lvFunctionMenus, 0));
		// Tapping a third-level row ends that level with RESULT_OK.
		tapRow(level3.m_lvFunctionMenus, 0);
		assertTrue(level3.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(level3).getResultCode());

		// a cancelled level leaves its parent open
		level2.onActivityResult(3, Activity.RESULT_CANCELED, null);
		assertTrue(!level2.isFinishing());

		// Results pass upward in order, from level 3 to level 2 to level 1, and each level
		// finishes on an OK result. Level 1's intent carries the tapped rows as indices 1, 1, 0.
		passResultUp(level2, 3, level3);
		passResultUp(level1, 2, level2);
		assertTrue(level1.isFinishing());
		Intent chosen = shadowOf(level1).getResultIntent();
		assertEquals(1, chosen.getIntExtra("iCatLayer1Index", -1));
		assertEquals(1, chosen.getIntExtra("iCatLayer2Index", -1));
		assertEquals(0, chosen.getIntExtra("iCatLayer3Index", -1));
		// The detail screen turns those indices into sub-category 102 and product type 10201, then
		// relabels its first row.
		passResultUp(detail, TServiceInfo.ACTIVITY_CATEGORYSELECT1, level1);
		assertEquals(102, detail.m_InSubCategoryNo);
		assertEquals(10201, detail.m_InProductTypeNo);
		assertEquals("连衣裙", rowText(detail.m_lvFunctionMenus, 0));
	}

	@Test
	public void visualSearchFillsTheGridByColourAndWithinTheChosenCategory() throws Exception
	{
		// A red photo fills the grid to 30 products, the top-ranked one is a red-style product,
		// and even the last cell's picture has loaded.
		ActivityVisualSearchResult red = search(openDetail(Color.RED), 30);
		assertEquals(30, red.m_adapter.getCount());
		assertTrue(red.m_pSimilarProducts.get(0).productTitle.endsWith("红色款"));
		assertTrue(red.m_pSimilarProducts.get(29).bmp != null);

		ActivityVisualSearchResult blue = search(openDetail(Color.BLUE), 30);
		assertTrue(blue.m_pSimilarProducts.get(0).productTitle.endsWith("蓝色款"));

		// Restricting the search to product type 10201 makes every result title start with that
		// type's name.
		ActivityImageDetail detail = openDetail(Color.BLUE);
		detail.m_InSubCategoryNo = 102;
		detail.m_InProductTypeNo = 10201;
		ActivityVisualSearchResult dresses = search(detail, 2);
		for(TProduct p : dresses.m_pSimilarProducts)
			assertTrue(p.productTitle.startsWith("连衣裙"));
	}
}
