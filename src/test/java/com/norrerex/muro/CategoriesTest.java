/*
 * Robolectric tests of the categories section of MainActivity and of CategoryDetailsActivity, run
 * against the CMS after a first setup. They check the list built from the database, what a swipe
 * refresh replaces and what it keeps, that a malformed answer leaves the stored categories alone,
 * and which badges the store list shows and which stat reaches the CMS.
 */
package com.norrerex.muro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrerex.muro.fragments.CategoriesFragment;
import com.norrerex.muro.models.NorrerexDB;

import java.io.IOException;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest extends CmsTestBase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void categoriesFromTheDatabaseOpenTheirStores() {
		firstSetup("");
		// Drawer position 2 opens the categories section.
		MainActivity activity = openSection(2);
		ListView list = (ListView) activity.findViewById(R.id.categoriesList);

		assertEquals(3, list.getAdapter().getCount());
		View museums = list.getAdapter().getView(1, null, list);
		assertEquals("Museums", text(museums, R.id.label));
		// The row at position 1 opens category 2, so the extra is the category's own id, not its
		// list position.
		list.performItemClick(museums, 1, 1);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(CategoryDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(2, details.getIntExtra("category", 0));
	}

	@Test
	public void swipeDownloadsEverythingAgainInTheSavedLanguage() {
		firstSetup("");
		// Removing category 9 leaves two in the list, so seeing three after the refresh shows the
		// data really was downloaded again.
		new NorrerexDB(context()).deleteCategory(9);
		new NorrerexDB(context()).setStoreBookmark(true, 2);
		// "_it" saved under "language" is used by the refresh; the first category then comes back
		// as Monumenti and store 1 as Porta Nord.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("language", "_it").commit();
		MainActivity activity = openSection(2);
		ListView list = (ListView) activity.findViewById(R.id.categoriesList);
		assertEquals(2, list.getAdapter().getCount());

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
		// Refreshing is switched on by hand because onRefresh is called directly rather than by a
		// swipe; the fragment must switch it off when done.
		swipe.setRefreshing(true);
		((CategoriesFragment) shown(activity)).onRefresh();
		idle();

		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Monumenti", text(list.getAdapter().getView(0, null, list), R.id.label));
		assertFalse(swipe.isRefreshing());
		assertEquals("Porta Nord", new NorrerexDB(context()).getStoreById(1).getName());
		// The bookmark set before the refresh survives it.
		assertTrue(new NorrerexDB(context()).getStoreById(2).isBookmarked());
	}

	@Test
	public void aBadAnswerToTheSwipeKeepsAndShowsTheStoredCategories() throws IOException {
		firstSetup("");
		MainActivity activity = openSection(2);
		// The answer holds a category with nothing but an id; the refresh must fail without
		// touching the three stored categories.
		withHttpAnswer("{\"categories\":[{\"category_id\":5}]}", () -> {
			((CategoriesFragment) shown(activity)).onRefresh();
			idle();
		});

		assertEquals(3, new NorrerexDB(context()).getCategories().size());
		assertEquals(3, ((ListView) activity.findViewById(R.id.categoriesList)).getAdapter().getCount());
	}

	@Test
	public void categoryDetailsListStoresWithBadgesAndPostsAStat() {
		firstSetup("");
		new NorrerexDB(context()).setStoreBookmark(true, 2);
		CategoryDetailsActivity activity = open(CategoryDetailsActivity.class, "category", 1);

		ListView list = (ListView) activity.findViewById(R.id.storesList);
		// Category 1 has two stores: North Gate, featured and not bookmarked, and a second store,
		// bookmarked here and not featured.
		assertEquals(2, list.getAdapter().getCount());
		View gate = list.getAdapter().getView(0, null, list);
		View tower = list.getAdapter().getView(1, null, list);
		assertEquals("North Gate", text(gate, R.id.name));
		assertEquals(View.VISIBLE, gate.findViewById(R.id.featured).getVisibility());
		assertEquals(View.GONE, gate.findViewById(R.id.bookmarked).getVisibility());
		assertEquals(View.GONE, tower.findViewById(R.id.featured).getVisibility());
		assertEquals(View.VISIBLE, tower.findViewById(R.id.bookmarked).getVisibility());

		list.performItemClick(tower, 1, 1);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(StoreDetailsActivity.class.getName(), store.getComponent().getClassName());
		assertEquals(2, store.getIntExtra("store", 0));
		// By the end of the test the CMS has recorded a stat with app_id muro, cat_id 1 and sto_id
		// 0.
		assertTrue(server.stats().contains(Map.of("app_id", "muro", "cat_id", "1", "sto_id", "0")));
	}
}
