package com.norrerex.muro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norrerex.muro.models.NorrerexDB;
import com.norrerex.muro.models.Store;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest extends CmsTestBase {

	@Test
	public void firstSetupInItalianFillsEveryTableAndOpensMain() {
		SetupActivity activity = firstSetup("_it");

		NorrerexDB db = new NorrerexDB(context());
		assertEquals("Monumenti", db.getCategoryById(1).getName());
		assertEquals("Passeggiata delle mura", db.getGuideById(1).getName());
		ArrayList<Store> guide = db.getStoresByGuide(1);
		assertEquals(3, guide.size());
		assertEquals("Museo Civico", guide.get(0).getName());
		assertEquals("Porta Nord", db.getStoreById(1).getName());
		assertNotNull(db.getStoreById(1).getThumb());
		assertEquals("Apre la fiera d'estate", db.getNews().get(0).getTitle());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());
		assertTrue(prefs.getBoolean("first_setup", false));
		assertEquals("_it", prefs.getString("language", null));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
