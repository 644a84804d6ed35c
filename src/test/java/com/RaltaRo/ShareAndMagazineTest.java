/*
 * Robolectric tests of the footer's share button and of the main menu's magazine row. That row
 * either launches the installed magazine app or offers to download and install it. Each test
 * starts from the main screen, built with the start-up screen's intent.
 */
package com.RaltaRo;

import static com.RaltaRo.TestSupport.idleUntil;
import static com.RaltaRo.TestSupport.nextStarted;
import static com.RaltaRo.TestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareAndMagazineTest
{
	RaltaRoMain main;

	@Before
	public void startTheApp() throws Exception
	{
		main = Robolectric.buildActivity(RaltaRoMain.class, nextStarted(TestSupport.startUp()).intent).setup().get();
	}

	@Test
	public void shareButtonStartsTheChooserWithTheAppsNameAndLink()
	{
		// A touch-down alone triggers the share. The chooser wraps a plain-text send whose text
		// names the app and gives its download link.
		main.m_ivButton3.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Intent chooser = nextStarted(main).intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("《RaltaRo》"));
		assertTrue(text.contains("http://visualsearch.example/d/RaltaRo.apk"));
	}

	@Test
	public void installedMagazineIsLaunched()
	{
		ComponentName magazine = new ComponentName("com.MobileDressBooks", "com.MobileDressBooks.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registering the magazine's main activity with a MAIN/LAUNCHER filter lets the package
		// manager find a launch intent for it, so row 3 starts that exact component.
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(magazine);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(magazine, launcher);

		tapRow(main.m_lvFunctionMenus, 3);
		assertEquals(magazine, nextStarted(main).intent.getComponent());
	}

	@Test
	public void missingMagazineIsDownloadedAndHandedToTheInstallerOrLeftOnCancel() throws Exception
	{
		tapRow(main.m_lvFunctionMenus, 3);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		// Dialog button clicks post their work to the main looper, so the looper is idled before
		// checking. A declined offer starts nothing.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStarted(main));

		tapRow(main.m_lvFunctionMenus, 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting shows a progress dialog while the package downloads, and the test waits until
		// an activity is started.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = nextStarted(main).intent;
		// The download is saved on external storage and handed to the installer as a file Uri with
		// the package-archive type. A size over 500 KB shows the whole file was fetched, and the
		// progress dialog is gone by then.
		File apk = new File(Environment.getExternalStorageDirectory(), "MobileDressBooks.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertTrue(apk.length() > 500 * 1024);
		assertTrue(!main.pProgressDressBookBar.isShowing());
	}
}
