/*
 * Shared helpers for the Robolectric tests. startUp starts VisualSearchService as a separate JVM
 * listening on port 80, once per run, and then runs ActivitySplash until it is finishing. The
 * other helpers read list rows and images, write single-colour JPEG photos into the app's folder,
 * and drive a search from ActivityImageDetail. Every wait goes through idleUntil, which polls a
 * condition and drains the main looper in turn, because the app's worker threads post their
 * results to that looper.
 */
package com.RaltaRo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Starts the service's stand-in and the app, waits for the app's workers, and reads its screens. */
class TestSupport
{
	static synchronized void startService() throws Exception
	{
		if(listening())
			return;
		// Runs the single-file source with the same JVM as the tests (java.home). The path is
		// relative, so the working folder must be the project root; inheritIO shows the service's
		// log in the test output.
		Process service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
			"stubs/visualsearch/VisualSearchService.java").inheritIO().start();
		// Kills the service when the test JVM exits, so port 80 is free for the next run.
		Runtime.getRuntime().addShutdownHook(new Thread(service::destroy));
		// Polls up to 300 times at 100 ms, about 30 seconds. On a time-out it returns silently,
		// and the later requests fail instead.
		for(int i = 0; i < 300 && !listening(); i++)
			Thread.sleep(100);
	}

	private static boolean listening()
	{
		// Only a successful TCP connect counts; a refusal or any other IOException means nothing
		// is listening yet.
		try(Socket s = new Socket("localhost", 80))
		{
			return true;
		}
		catch(IOException e)
		{
			return false;
		}
	}

	/** Runs the main looper until the condition holds, as the app's worker threads post to it. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException
	{
		// The 30-second limit is wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 30000;
		while(!done.getAsBoolean())
		{
			if(System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the app");
			// The sleep gives worker threads time to post, and idle then runs whatever has reached
			// the main looper, so a condition set by a posted callback can become true.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The app's own start: the service's stand-in running, the start-up screen done. */
	static ActivitySplash startUp() throws Exception
	{
		startService();
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		// Without the service the splash never finishes, and this wait times out.
		idleUntil(splash::isFinishing);
		return splash;
	}

	/** The next activity the app started (null if none), taken off both of Robolectric's records. */
	static IntentForResult nextStarted(Activity a)
	{
		// This first call only discards the entry from the plain list, so that a later
		// getNextStartedActivity does not return the same start again.
		shadowOf(a).getNextStartedActivity();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	static int resId(ImageView v)
	{
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static String rowText(ListView lv, int i)
	{
		// Builds a fresh row view from the adapter instead of reading the laid-out list, so rows
		// that are off screen can be read too.
		return ((TextView)lv.getAdapter().getView(i, null, lv).findViewById(R.id.textViewName)).getText().toString().trim();
	}

	static void tapRow(ListView lv, int i)
	{
		// Passes the index as both position and id, so the click listener sees id equal to
		// position.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	static String writePhoto(String name, int width, int height, int color) throws Exception
	{
		File dir = new File(Environment.getExternalStorageDirectory(), TServiceInfo.VSFILEPATH);
		dir.mkdirs();
		File f = new File(dir, name);
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getPath();
	}

	static ActivityImageDetail openDetail(int color) throws Exception
	{
		// Naming the file after the colour keeps photos of different colours from overwriting one
		// another.
		Intent it = new Intent().putExtra("strPhotoFileFullName", writePhoto("search" + color + ".jpg", 120, 90, color));
		return Robolectric.buildActivity(ActivityImageDetail.class, it).setup().get();
	}

	/** Starts the search from the detail screen and waits for that many products. */
	static ActivityVisualSearchResult search(ActivityImageDetail detail, int expectedCount) throws Exception
	{
		tapRow(detail.m_lvFunctionMenus, 1);
		Intent it = nextStarted(detail).intent;
		assertEquals(ActivityVisualSearchResult.class.getName(), it.getComponent().getClassName());
		// Robolectric does not launch the started activity itself, so the test builds it from the
		// captured intent.
		ActivityVisualSearchResult result = Robolectric.buildActivity(ActivityVisualSearchResult.class, it).setup().get();
		// Uses >= so that a search returning more products than expected still ends the wait;
		// fewer products time out after 30 seconds.
		idleUntil(() -> result.m_pSimilarProducts.size() >= expectedCount);
		return result;
	}
}
