/*
 * Tests StoreDetailsActivity on three stores that differ in which buttons they enable. It also
 * checks the intents the buttons start, the statistic the screen posts to the CMS, and how
 * bookmarks feed the bookmarks section. tap() returns the intent the click started, or null if
 * none, and assertShown() expects VISIBLE when shown is true and GONE otherwise.
 */
package com.norrerex.muro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norrerex.muro.models.NorrerexDB;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreDetailsTest extends CmsTestBase {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Intent tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Pops the intent, so each call sees only what its own click started.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertShown(Activity activity, boolean shown, int... ids) {
		for (int id : ids)
			assertEquals(shown ? View.VISIBLE : View.GONE, activity.findViewById(id).getVisibility());
	}

	@Test
	public void northGateShowsItsDetailsAndButtonsAndPostsAStat() {
		firstSetup("");
		StoreDetailsActivity activity = open(StoreDetailsActivity.class, "store", 1);

		assertEquals("North Gate", text(activity, R.id.name));
		assertEquals("1 Gate Square, Murotown", text(activity, R.id.address));
		assertEquals("The main gate of the old walls, rebuilt in 1620.", text(activity, R.id.description));
		assertEquals("2:30", text(activity, R.id.audio_time));
		// The rating is a float, so it is compared within 0.01.
		assertEquals(4.5f, ((RatingBar) activity.findViewById(R.id.rating)).getRating(), 0.01f);
		assertShown(activity, true, R.id.buttons, R.id.video, R.id.extra_url, R.id.call, R.id.email, R.id.website,
				R.id.ar, R.id.reviews, R.id.download, R.id.play, R.id.rating, R.id.audio_properties);

		Intent call = tap(activity, R.id.call);
		// The call button opens the dialer with the stored number rather than placing the call.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+39 011 000 0001", call.getData().toString());
		Intent ar = tap(activity, R.id.ar);
		assertEquals(ARActivity.class.getName(), ar.getComponent().getClassName());
		assertEquals(1, ar.getIntExtra("store", 0));
		Intent reviews = tap(activity, R.id.reviews);
		assertEquals(StoreReviewsActivity.class.getName(), reviews.getComponent().getClassName());
		assertEquals(1, reviews.getIntExtra("store", 0));

		// Opening the store posts one statistic to the stub server, holding the app, category and
		// store ids as strings.
		assertTrue(server.stats().contains(Map.of("app_id", "muro", "cat_id", "1", "sto_id", "1")));
	}

	@Test
	public void onlyTheEnabledButtonsShowAndNoneWhenAllAreHidden() {
		firstSetup("");
		StoreDetailsActivity tower = open(StoreDetailsActivity.class, "store", 2);
		// Store 2 enables only call, reviews and bookmark; every other button is hidden.
		assertShown(tower, true, R.id.buttons, R.id.call, R.id.reviews, R.id.bookmark);
		assertShown(tower, false, R.id.video, R.id.extra_url, R.id.email, R.id.website, R.id.ar, R.id.download,
				R.id.play, R.id.rating, R.id.audio_properties);

		// Store 3 enables none, so the whole button container is hidden.
		assertShown(open(StoreDetailsActivity.class, "store", 3), false, R.id.buttons);
	}

	@Test
	public void bookmarkToggleFeedsTheBookmarksList() {
		firstSetup("");
		tap(open(StoreDetailsActivity.class, "store", 1), R.id.bookmark);
		StoreDetailsActivity tower = open(StoreDetailsActivity.class, "store", 2);
		// Two taps on store 2 turn its bookmark on and then off again.
		tap(tower, R.id.bookmark);
		tap(tower, R.id.bookmark);
		// Reopening each store reads the bookmark back from the database, not from the earlier
		// screen.
		assertTrue(((ToggleButton) open(StoreDetailsActivity.class, "store", 1).findViewById(R.id.bookmark)).isChecked());
		assertFalse(((ToggleButton) open(StoreDetailsActivity.class, "store", 2).findViewById(R.id.bookmark)).isChecked());

		// Store 4 is bookmarked directly in the database, giving two bookmarks: stores 1 and 4.
		new NorrerexDB(context()).setStoreBookmark(true, 4);

		MainActivity main = openSection(7);
		ListView list = (ListView) main.findViewById(R.id.bookmarksList);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("North Gate", ((TextView) row.findViewById(R.id.name)).getText().toString());
		// Store 4 has no photo: the recycled row drops North Gate's.
		Drawable northGate = ((ImageView) row.findViewById(R.id.thumb)).getDrawable();
		// Passing row as convertView makes the adapter reuse it, as the ListView would when
		// scrolling.
		assertNotSame(northGate, ((ImageView) list.getAdapter().getView(1, row, list).findViewById(R.id.thumb)).getDrawable());

		tapRow(list, 0);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(StoreDetailsActivity.class.getName(), details.getComponent().getClassName());
		// Tapping a bookmark row opens that store's details.
		assertEquals(1, details.getIntExtra("store", 0));
	}
}
