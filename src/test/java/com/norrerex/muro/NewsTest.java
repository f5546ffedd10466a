/*
 * Tests the news section and NewsDetailsActivity against the stub CMS: the featured-stores pager,
 * the news list and its order, a pull-to-refresh in the saved language, a refresh answered with
 * bad data, and the details screen. title() renders a list row through the adapter as the ListView
 * would, and openedNews() taps a row and reads the news id from the intent it starts.
 */
package com.norrerex.muro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends CmsTestBase {

	private static String title(ListView list, int position) {
		// Passing null as convertView makes the adapter inflate a fresh row, so no earlier row's
		// text can carry over.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.label)).getText().toString();
	}

	private static int openedNews(MainActivity main, ListView list, int position) {
		tapRow(list, position);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), details.getComponent().getClassName());
		// 0 comes back when the extra is missing, which fails the callers' checks against 1 or 2.
		return details.getIntExtra("news", 0);
	}

	@Test
	public void newsShowsFeaturedStoresAndNewestNewsFirst() {
		firstSetup("");
		MainActivity main = openSection(1);

		ViewPager pager = (ViewPager) main.findViewById(R.id.featuredsPager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		// One featured store gives one page.
		assertEquals(1, pager.getAdapter().getCount());
		ListView list = (ListView) main.findViewById(R.id.newsList);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Summer fair opens", title(list, 0));
		assertEquals("Welcome to Murotown", title(list, 1));
		// Row 0 is news 2, so the list is not in id order.
		assertEquals(2, openedNews(main, list, 0));
	}

	@Test
	public void swipeReloadsTheNewsInTheSavedLanguage() {
		firstSetup("");
		// The language is saved after setup ran in English, so only the refresh can bring the
		// Italian titles.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("language", "_it").commit();
		MainActivity main = openSection(1);

		((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
		idle();
		ListView list = (ListView) main.findViewById(R.id.newsList);
		assertEquals("Apre la fiera d'estate", title(list, 0));
		assertEquals("Benvenuti a Murotown", title(list, 1));
		// Row 1 is news 1, the same order as in English.
		assertEquals(1, openedNews(main, list, 1));
	}

	@Test
	public void aBadAnswerToTheSwipeKeepsAndShowsTheStoredNews() throws IOException {
		firstSetup("");
		MainActivity main = openSection(1);
		// The stubbed answer holds one news entry with only an id; the list must still show the
		// two stored items.
		withHttpAnswer("{\"news\":[{\"news_id\":5}]}", () -> {
			((SwipeRefreshLayout.OnRefreshListener) shown(main)).onRefresh();
			idle();
		});
		ListView list = (ListView) main.findViewById(R.id.newsList);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Summer fair opens", title(list, 0));
	}

	@Test
	public void withoutFeaturedStoresThePagerIsGone() {
		// No setup runs here, so no featured stores have been stored and the pager is hidden.
		MainActivity main = openSection(1);
		assertEquals(View.GONE, main.findViewById(R.id.featuredsPager).getVisibility());
	}

	@Test
	public void newsDetailsShowTheItemAndHideWhatItLacks() {
		firstSetup("");
		NewsDetailsActivity fair = open(NewsDetailsActivity.class, "news", 2);
		assertEquals("Summer fair opens", ((TextView) fair.findViewById(R.id.label)).getText().toString());
		assertEquals("01-07-2024", ((TextView) fair.findViewById(R.id.date)).getText().toString());
		assertEquals("The summer fair opens on 1 July in the market square.",
				((TextView) fair.findViewById(R.id.description)).getText().toString());
		TextView url = (TextView) fair.findViewById(R.id.url);
		assertEquals(View.VISIBLE, url.getVisibility());
		assertEquals("http://www.example.com/news/summer-fair", url.getText().toString());
		ImageView photo = (ImageView) fair.findViewById(R.id.thumb);
		assertEquals(View.VISIBLE, photo.getVisibility());
		// news_2.png is 96 x 64; the layout's placeholder is smaller.
		assertEquals(96, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

		NewsDetailsActivity welcome = open(NewsDetailsActivity.class, "news", 1);
		// News 1 has no link or image, so both views are hidden rather than left empty.
		assertEquals(View.GONE, welcome.findViewById(R.id.url).getVisibility());
		assertEquals(View.GONE, welcome.findViewById(R.id.thumb).getVisibility());
	}
}
