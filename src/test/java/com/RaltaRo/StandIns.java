package com.RaltaRo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/** Starts the visual-search service's stand-in once, and waits for the app's workers. */
class StandIns
{
	static synchronized void startService() throws Exception
	{
		if(listening())
			return;
		Process service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
			"stubs/visualsearch/VisualSearchService.java").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(service::destroy));
		for(int i = 0; i < 300 && !listening(); i++)
			Thread.sleep(100);
	}

	private static boolean listening()
	{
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
		long end = System.currentTimeMillis() + 30000;
		while(!done.getAsBoolean())
		{
			if(System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the app");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
