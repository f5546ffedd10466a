/*
 * Drives MainActivity's navigation drawer and home screen through the shared test helpers: a
 * drawer row is tapped, the main looper is idled, and then the fragment shown or the intent
 * started is checked. Every test first runs the initial setup so the app's database is filled from
 * the stub CMS, the last one in Italian so the saved language suffix reaches the bundled web
 * pages.
 */
package com.norrerex.muro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.norrerex.muro.fragments.BookmarksFragment;
import com.norrerex.muro.fragments.CategoriesFragment;
import com.norrerex.muro.fragments.CreditsFragment;
import com.norrerex.muro.fragments.DownloadsFragment;
import com.norrerex.muro.fragments.GuidesFragment;
import com.norrerex.muro.fragments.HelpFragment;
import com.norrerex.muro.fragments.HomeFragment;
import com.norrerex.muro.fragments.MapViewFragment;
import com.norrerex.muro.fragments.NewsFragment;
import com.norrerex.muro.fragments.SearchFragment;
import com.norrerex.muro.fragments.TermsFragment;
import com.norrerex.muro.fragments.UserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends CmsTestBase {

	/**
	 * Taps drawer row position, counting from 0 in the drawer adapter's order.
	 */
	private static void pick(MainActivity activity, int position) {
		tapRow((ListView) activity.findViewById(R.id.navigation_drawer), position);
	}

	@Test
	public void drawerOpensEverySectionHomeFirst() {
		firstSetup("");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		assertEquals(HomeFragment.class, shown(activity).getClass());

		// Indexed by drawer row; null marks the two rows that start an activity or change nothing,
		// which are checked after the loop instead.
		Class<?>[] sections = {HomeFragment.class, NewsFragment.class, CategoriesFragment.class, GuidesFragment.class,
				MapViewFragment.class, SearchFragment.class, null, BookmarksFragment.class, DownloadsFragment.class,
				UserFragment.class, null, HelpFragment.class, CreditsFragment.class, TermsFragment.class};
		// Walks from the last row down so every section is switched to from a different one, and
		// the walk ends back on Home.
		for (int position = sections.length - 1; position >= 0; position--) {
			if (sections[position] != null) {
				pick(activity, position);
				assertEquals(sections[position], shown(activity).getClass());
			}
		}
		// Drops the intents started so far, so the null check below sees only what row 10 starts.
		shadowOf(activity).clearNextStartedActivities();
		pick(activity, 10);
		assertEquals(HomeFragment.class, shown(activity).getClass());
		assertNull(shadowOf(activity).getNextStartedActivity());
		pick(activity, 6);
		assertEquals(ARActivityAll.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeButtonsOpenTheirScreens() {
		firstSetup("");
		MainActivity activity = openSection(0);
		int[] buttons = {R.id.button1, R.id.button3, R.id.button4, R.id.button5};
		Class<?>[] sections = {CategoriesFragment.class, GuidesFragment.class, MapViewFragment.class, DownloadsFragment.class};
		for (int i = 0; i < buttons.length; i++) {
			// Returns to Home before each button, since the previous click replaced Home's view.
			pick(activity, 0);
			activity.findViewById(buttons[i]).performClick();
			idle();
			assertEquals(sections[i], shown(activity).getClass());
		}

		pick(activity, 0);
		activity.findViewById(R.id.button0).performClick();
		// button0 and button2 start CategoryDetailsActivity with categories 1 and 9 instead of
		// switching fragments; the default 0 in getIntExtra makes a missing extra fail the check.
		Intent category = shadowOf(activity).getNextStartedActivity();
		assertEquals(CategoryDetailsActivity.class.getName(), category.getComponent().getClassName());
		assertEquals(1, category.getIntExtra("category", 0));
		activity.findViewById(R.id.button2).performClick();
		assertEquals(9, shadowOf(activity).getNextStartedActivity().getIntExtra("category", 0));
	}

	@Test
	public void webPagesLoadInTheSavedLanguage() {
		firstSetup("_it");
		MainActivity activity = openSection(0);
		String[] pages = {"help", "credits", "terms_of_use"};
		for (int i = 0; i < pages.length; i++) {
			// Rows 11 to 13 are Help, Credits and Terms; each URL ends in the saved suffix, so
			// "_it" loads help_it.html and so on.
			pick(activity, 11 + i);
			WebView page = (WebView) activity.findViewById(R.id.content);
			assertEquals("file:///android_asset/www/" + pages[i] + "_it.html", shadowOf(page).getLastLoadedUrl());
		}
	}
}
