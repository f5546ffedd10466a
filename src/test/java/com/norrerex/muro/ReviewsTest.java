/*
 * Tests StoreReviewsActivity: loading a store's reviews, posting one as a logged-in or logged-out
 * user, posting twice before either answer is handled, and closing when offline. The user screen's
 * helpers log in first where a test needs it, and post() types into the review box, taps the post
 * button and idles so the request and the reload finish before the checks.
 */
package com.norrerex.muro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReviewsTest extends CmsTestBase {

	/** Name and text of the list's row, as the row shows them. */
	private static String row(StoreReviewsActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.reviewsList);
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.name)).getText() + ": " + ((TextView) row.findViewById(R.id.review)).getText();
	}

	private static int count(StoreReviewsActivity activity) {
		return ((ListView) activity.findViewById(R.id.reviewsList)).getAdapter().getCount();
	}

	private static void post(StoreReviewsActivity activity, String text) {
		((EditText) activity.findViewById(R.id.review_text)).setText(text);
		activity.findViewById(R.id.post_review).performClick();
		idle();
	}

	@Test
	public void loggedInUserPostsAReviewAndTheListReloadsWithIt() {
		// Logs in as the demo user through the user screen, so later posts carry that account.
		UserTest.logIn(UserTest.openUser(), "demo", "demo123");

		StoreReviewsActivity activity = open(StoreReviewsActivity.class, "store", 1);
		assertEquals(2, count(activity));
		assertEquals("Demo User: Great view from the top of the gate.", row(activity, 0));
		assertEquals("Demo User: The audio guide is short and clear.", row(activity, 1));
		assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

		post(activity, "Lovely at sunset.");

		// A successful post shows no toast, clears the box and appends the new review as the last
		// row.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) activity.findViewById(R.id.review_text)).getText().toString());
		assertEquals(3, count(activity));
		assertEquals("Demo User: Lovely at sunset.", row(activity, 2));
		// Store 2 still has no reviews, so the post was stored for store 1 only.
		assertEquals(0, count(open(StoreReviewsActivity.class, "store", 2)));
	}

	@Test
	public void emptyTextIsIgnoredAndALoggedOutPostShowsTheServerText() {
		StoreReviewsActivity activity = open(StoreReviewsActivity.class, "store", 1);
		int before = count(activity);

		// Empty text raises no toast.
		post(activity, "");
		assertNull(ShadowToast.getTextOfLatestToast());

		post(activity, "Anonymous words.");
		// Logged out, the server's refusal text is shown as the toast and the list keeps its size.
		assertEquals("You must be logged in to post a review.", ShadowToast.getTextOfLatestToast());
		assertEquals(before, count(activity));
	}

	@Test
	public void aRecreatedScreenLoadsAndTwoQuickPostsAreListedOnceEach() {
		UserTest.logIn(UserTest.openUser(), "demo", "demo123");
		Intent intent = new Intent(context(), StoreReviewsActivity.class).putExtra("store", 3);
		// recreate() right after setup() checks that the rebuilt screen still loads its reviews.
		StoreReviewsActivity activity = Robolectric.buildActivity(StoreReviewsActivity.class, intent).setup().recreate().get();
		idle();
		int before = count(activity);

		List<Runnable> queued = new ArrayList<Runnable>();
		// AsyncTasks now queue instead of running, so both posts are in flight before either
		// finishes.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		post(activity, "First.");
		post(activity, "Second.");
		// size() is read on every pass, so tasks queued while earlier ones run, such as a reload
		// after a post, also run.
		for (int i = 0; i < queued.size(); i++) {
			queued.get(i).run();
			idle();
		}
		// Each post must appear exactly once: two more rows, not three or four.
		assertEquals(before + 2, count(activity));
	}

	@Test
	public void offlineTheScreenCloses() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the active network makes the device look offline to the screen.
		shadowOf(cm).setActiveNetworkInfo(null);

		StoreReviewsActivity activity = open(StoreReviewsActivity.class, "store", 1);

		// Offline, the activity finishes without setting an adapter on the list.
		assertTrue(activity.isFinishing());
		assertNull(((ListView) activity.findViewById(R.id.reviewsList)).getAdapter());
	}
}
