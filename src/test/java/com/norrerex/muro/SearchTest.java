/*
 * Tests the search section: the category spinner's contents, text search across all categories or
 * within one, opening a result, and the same search after recreation or before the categories
 * finish loading. search() sets the spinner and query, taps the search button and idles, then
 * names() reads every result row through the adapter.
 */
package com.norrerex.muro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norrerex.muro.models.Category;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends CmsTestBase {

	private static List<String> search(MainActivity activity, int spinnerPosition, String text) {
		((Spinner) activity.findViewById(R.id.categoriesSpinner)).setSelection(spinnerPosition);
		((EditText) activity.findViewById(R.id.textSearched)).setText(text);
		activity.findViewById(R.id.buttonSearch).performClick();
		idle();
		return names(activity);
	}

	private static List<String> names(MainActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.storesList);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	@Test
	public void searchByTextInAllCategoriesOrOneAndOpenAStore() {
		firstSetup("");
		MainActivity activity = openSection(5);
		Spinner spinner = (Spinner) activity.findViewById(R.id.categoriesSpinner);
		List<String> categories = new ArrayList<String>();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			categories.add(((Category) spinner.getAdapter().getItem(i)).getName());
		}
		// Position 0 is the all-categories entry, followed by the stored categories, so position 2
		// is Monuments.
		assertEquals(List.of("All categories", "Events", "Monuments", "Museums"), categories);

		// The upper-case query still finds Tower and Summer, so matching ignores case; within
		// Monuments only Watch Tower is left.
		assertEquals(List.of("Watch Tower", "Summer Fair"), search(activity, 0, "ER"));
		assertEquals(List.of("Watch Tower"), search(activity, 2, "ER"));

		ListView list = (ListView) activity.findViewById(R.id.storesList);
		tapRow(list, 0);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(StoreDetailsActivity.class.getName(), store.getComponent().getClassName());
		// Row 0 is Watch Tower, which is store 2.
		assertEquals(2, store.getIntExtra("store", 0));
	}

	@Test
	public void aRecreatedSearchLoadsItsCategories() {
		firstSetup("");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		tapRow((ListView) controller.get().findViewById(R.id.navigation_drawer), 5);
		// Recreating while the search section is shown checks that the spinner is filled again,
		// since position 2 must still mean Monuments.
		MainActivity activity = controller.recreate().get();
		idle();
		assertEquals(List.of("Watch Tower"), search(activity, 2, "ER"));
	}

	@Test
	public void searchTappedTwiceBeforeTheCategoriesLoadShowsOneResult() {
		firstSetup("");
		List<Runnable> queued = new ArrayList<Runnable>();
		// Queues AsyncTasks before the section opens, so the category load has not run when search
		// is tapped twice.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		MainActivity activity = openSection(5);
		((EditText) activity.findViewById(R.id.textSearched)).setText("ER");
		activity.findViewById(R.id.buttonSearch).performClick();
		activity.findViewById(R.id.buttonSearch).performClick();
		// Runs the queued tasks in order; the list must hold each result once, not twice.
		queued.forEach(Runnable::run);
		idle();
		assertEquals(List.of("Watch Tower", "Summer Fair"), names(activity));
	}
}
