package com.norrerex.muro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cms.CmsServer;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app against the replacement CMS in stubs/cms, started once per test class. AsyncTasks
 * run on the calling thread; their results arrive when the main looper idles.
 */
public abstract class CmsTestBase {

	protected static CmsServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = CmsServer.start("stubs/cms/data");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void runTasksInline() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** First setup as SetupActivity runs it when started with a language. */
	protected static SetupActivity firstSetup(String language) {
		Intent intent = new Intent(context(), SetupActivity.class).putExtra("language", language);
		SetupActivity activity = Robolectric.buildActivity(SetupActivity.class, intent).setup().get();
		idle();
		return activity;
	}
}
