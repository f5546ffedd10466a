/*
 * Shared base for the Robolectric tests: it starts the CMS server before each test class and stops
 * it after, makes AsyncTasks run inline before each test, and offers helpers that set the app up
 * and open screens the way a user reaches them. Helpers that start work call idle() themselves, so
 * a test sees finished results. withHttpAnswer swaps the server for one fixed answer while a step
 * runs.
 */
package com.norrerex.muro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import cms.CmsServer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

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

	/**
	 * Static and reassigned by withHttpAnswer, so tests always reach whichever server is running.
	 */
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
		// Tests that need tasks held back override the executor again after this, as ARTest does.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void idle() {
		// Runs everything queued on the main looper, including AsyncTask results and posted UI
		// work.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the step while every plain http request gets this body in place of the CMS's answer. */
	protected static void withHttpAnswer(String body, Runnable step) throws IOException {
		// The CMS is stopped first so the port is free for the other server.
		server.stop();
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		// Every path and method get the same 200 answer with this body.
		other.createContext("/", ex -> {
			ex.sendResponseHeaders(200, body.length());
			ex.getResponseBody().write(body.getBytes());
			ex.close();
		});
		other.start();
		try {
			step.run();
		} finally {
			other.stop(0);
			server = CmsServer.start("stubs/cms/data");
		}
	}

	/** First setup as SetupActivity runs it when started with a language. */
	protected static SetupActivity firstSetup(String language) {
		Intent intent = new Intent(context(), SetupActivity.class).putExtra("language", language);
		// setup() takes the activity through create, start and resume before idle() lets its tasks
		// finish.
		SetupActivity activity = Robolectric.buildActivity(SetupActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the screen with one extra, as the app starts it, and lets its tasks finish. */
	protected static <T extends Activity> T open(Class<T> screen, String key, int value) {
		Intent intent = new Intent(context(), screen).putExtra(key, value);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/** Taps the row at this position, as a person taps a list. */
	protected static void tapRow(ListView list, int position) {
		// The row view comes from the adapter and is passed with its position as both position and
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** MainActivity with the drawer entry at this position tapped. */
	protected static MainActivity openSection(int position) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// The drawer is tapped only after MainActivity's own tasks have finished.
		tapRow((ListView) main.findViewById(R.id.navigation_drawer), position);
		return main;
	}

	/** The section shown in MainActivity's container. */
	protected static Fragment shown(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}
}
