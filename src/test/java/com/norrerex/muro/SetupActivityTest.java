/*
 * Tests SetupActivity's first run and later launches. On success the setup fills every table from
 * the stub CMS in the chosen language, saves the first_setup flag and the language suffix, and
 * opens MainActivity. On a network or server failure it shows the language chooser again and saves
 * nothing.
 */
package com.norrerex.muro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.NumberPicker;

import com.norrerex.muro.models.NorrerexDB;
import com.norrerex.muro.models.Store;

import cms.CmsServer;

import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest extends CmsTestBase {

	@Test
	public void firstSetupInItalianFillsEveryTableAndOpensMain() {
		SetupActivity activity = firstSetup("_it");

		// A fresh NorrerexDB on the same context reads what the setup wrote.
		NorrerexDB db = new NorrerexDB(context());
		assertEquals("Monumenti", db.getCategoryById(1).getName());
		assertEquals("Passeggiata delle mura", db.getGuideById(1).getName());
		ArrayList<Store> guide = db.getStoresByGuide(1);
		assertEquals(3, guide.size());
		// Stores of a guide come back in the guide's order, so the first is Museo Civico, not
		// store 1.
		assertEquals("Museo Civico", guide.get(0).getName());
		assertEquals("Porta Nord", db.getStoreById(1).getName());
		assertNotNull(db.getStoreById(1).getThumb());
		assertEquals("Apre la fiera d'estate", db.getNews().get(0).getTitle());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());
		assertTrue(prefs.getBoolean("first_setup", false));
		// The chosen suffix is stored as given; English is stored as the empty string, as the next
		// test shows.
		assertEquals("_it", prefs.getString("language", null));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void setupThroughTheChooserInEnglish() {
		SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
		((NumberPicker) activity.findViewById(R.id.numberPicker)).setValue(0);
		activity.findViewById(R.id.setup_button).performClick();
		idle();

		NorrerexDB db = new NorrerexDB(context());
		assertEquals("Monuments", db.getCategoryById(1).getName());
		assertEquals("North Gate", db.getStoreById(1).getName());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(context()).getString("language", null));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineSetupShowsTheChooserAgain() {
		// With no active network the setup must fail and leave first_setup unset.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SetupActivity activity = firstSetup("");

		assertEquals(context().getString(R.string.first_setup_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.choose).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("first_setup", false));
	}

	@Test
	public void setupWithTheServerDownShowsTheChooserAgain() throws IOException {
		// Stopping the stub makes every request fail while the device still looks online.
		server.stop();
		try {
			SetupActivity activity = firstSetup("");
			assertEquals(context().getString(R.string.first_setup_error), ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.choose).getVisibility());
			assertNull(shadowOf(activity).getNextStartedActivity());
			assertFalse(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("first_setup", false));
		} finally {
			// Restarted in finally, so the server field again holds a running stub even when an
			// assertion fails.
			server = CmsServer.start("stubs/cms/data");
		}
	}

	@Test
	public void laterLaunchGoesStraightToMain() {
		firstSetup("");
		// Built after a finished setup, the activity skips the chooser, starts MainActivity and
		// finishes.
		SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();

		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
