package com.RaltaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.ksoap2.serialization.SoapObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest
{
	@Test
	public void startUpLoadsSettingsAndCategoriesThenOpensTheMainScreen() throws Exception
	{
		// Plants a leftover file in the pattern folder so the asserts below can tell that start-up
		// empties the folder but keeps the folder itself.
		File pattern = new File(Environment.getExternalStorageDirectory(), "MVSTemp/pattern");
		pattern.mkdirs();
		File old = new File(pattern, "old.jpg");
		old.createNewFile();
		// The field is static and may keep a value from an earlier test, so it is reset to 0 here;
		// the asserted 1 can then only come from this start-up.
		TServiceInfo.AppParamsprice_dispaly = 0;

		ActivitySplash splash = TestSupport.startUp();

		assertEquals(RaltaRoMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(pattern.isDirectory());
		assertFalse(old.exists());
		assertEquals(1, TServiceInfo.AppParamsprice_dispaly);
		// Reads the static tree that start-up filled in; the IDs 101 and 10102 at the two nested
		// levels show that sub-categories keep the IDs of the service's category data.
		TServiceInfo.CatInfo[] tree = TServiceInfo.m_pCategory;
		assertEquals(11, tree.length);
		assertEquals("产品分类", tree[0].categoryName);
		assertEquals(80, tree[0].recordCount);
		assertEquals("女装", tree[1].categoryName);
		assertEquals(101, tree[1].subCategory[0].categoryID);
		assertEquals("衬衫", tree[1].subCategory[0].subCategory[1].categoryName);
		assertEquals(10102, tree[1].subCategory[0].subCategory[1].categoryID);
		assertEquals(2, tree[1].subCategory[0].subCategory[1].recordCount);
	}

	@Test
	public void withoutANetworkStartUpShowsTheErrorAndStays() throws Exception
	{
		ConnectivityManager cm = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how Robolectric reports no connection.
		shadowOf(cm).setActiveNetworkInfo(null);

		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		// Waits for the message rather than for finishing, because this start never finishes;
		// idleUntil throws after 30 seconds if the text never appears.
		TestSupport.idleUntil(() -> splash.m_tvProgress.getText().toString().equals("找不到网络连接！"));

		// Null means no activity was started at all.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}

	@Test
	public void serviceRefusalsAndTransportFailuresComeOutAsErrors() throws Exception
	{
		ActivitySplash splash = TestSupport.startUp();
		SoapObject unknown = new SoapObject(splash.strNameSpace, "AppUnknownAction");
		TServiceResponse refused = TServiceInfo.PostServiceRequest(unknown, "AppUnknownAction", splash.strNameSpace, splash.strASMX);
		assertTrue(refused.IsError);
		assertEquals(1, refused.ErrorCode);

		// A host whose name does not resolve; the transport's exception comes back as error -8,
		// with the exception's text kept in ErrorMessage.
		TServiceResponse unreachable = TServiceInfo.PostServiceRequest(unknown, "AppUnknownAction", splash.strNameSpace,
			"http://unknown-host.visualsearch.example/visualsearchservice.asmx");
		assertTrue(unreachable.IsError);
		assertEquals(-8, unreachable.ErrorCode);
		assertTrue(unreachable.ErrorMessage.contains("UnknownHostException"));

		// a reply whose result is not a number
		HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		busy.createContext("/", ex -> {
			byte[] reply = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><AppUnknownActionResponse>"
				+ "<AppUnknownActionResult>busy</AppUnknownActionResult></AppUnknownActionResponse></soap:Body></soap:Envelope>").getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			// A well-formed envelope with status 200 gets through the transport, so the failure
			// comes only from the result text busy.
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		busy.start();
		String busyASMX = "http://localhost:" + busy.getAddress().getPort() + "/visualsearchservice.asmx";
		try
		{
			// Both the shared TServiceInfo helper and the find-similar screen's own
			// PostServiceRequest must map this failure to -8.
			assertEquals(-8, TServiceInfo.PostServiceRequest(unknown, "AppUnknownAction", splash.strNameSpace, busyASMX).ErrorCode);
			assertEquals(-8, new ActivityFindSimilarResult().PostServiceRequest(unknown, "AppUnknownAction", splash.strNameSpace, busyASMX).ErrorCode);
		}
		finally
		{
			// Runs even when an assertion fails, so the port is freed; stop(0) does not wait for
			// open exchanges.
			busy.stop(0);
		}
	}
}
