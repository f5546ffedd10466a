/*
 * Robolectric tests of the guides section and GuideDetailsActivity, where a guide's stores appear
 * both in a list and as map markers in rank order, joined by a route decoded from the directions
 * answer. assertStoresJoinedByRoute holds the shared checks, and assertNear allows for the
 * rounding of decoded route points. Routes from the user need both a selected store and a location
 * fix, and the toasts show which one is missing.
 */
package com.norrerex.muro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuidesTest extends CmsTestBase {

	@Test
	public void guidesListedFromDrawerAndTapOpensGuide() {
		firstSetup("");
		// Drawer position 3 opens the guides.
		MainActivity main = openSection(3);

		ListView guides = (ListView) main.findViewById(R.id.guidesList);
		assertEquals(2, guides.getAdapter().getCount());
		View row = guides.getAdapter().getView(0, null, guides);
		assertEquals("Wall walk", ((TextView) row.findViewById(R.id.label)).getText().toString());
		// The first row, Wall walk, opens the guide with id 1.
		guides.performItemClick(row, 0, 0);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(GuideDetailsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("guide", 0));
	}

	@Test
	public void guideShowsStoresInRankOrderJoinedByItsRoute() {
		GuideDetailsActivity activity = openGuide();
		// Guide 1 lists City Museum, North Gate and Watch Tower in that order, and its route is
		// drawn in #E65100.
		GoogleMap map = assertStoresJoinedByRoute(activity, "#E65100", "City Museum", "North Gate", "Watch Tower");

		// The info window of the second marker, North Gate, opens store 1.
		map.clickInfoWindow(map.getMarkers().get(1));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(StoreDetailsActivity.class.getName(), store.getComponent().getClassName());
		assertEquals(1, store.getIntExtra("store", 0));

		activity.findViewById(R.id.view_map_image).performClick();
		assertEquals(BiggerMapActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// A guide whose map icon URL is empty keeps the default route colour, also once recreated.
		ActivityController<GuideDetailsActivity> guide = Robolectric.buildActivity(GuideDetailsActivity.class,
				new Intent(context(), GuideDetailsActivity.class).putExtra("guide", 2)).setup();
		idle();
		guide.recreate();
		idle();
		assertStoresJoinedByRoute(guide.get(), "#33B5E5", "City Museum", "Old Mill");
	}

	@Test
	public void routeFromUserNeedsASelectedStoreAndAFix() {
		GuideDetailsActivity activity = openGuide();
		GoogleMap map = map(activity);
		View routeButtons = activity.findViewById(R.id.draw_route_container);
		View walking = activity.findViewById(R.id.draw_route_walking);

		activity.findViewById(R.id.center_map_user).performClick();
		// With no fix yet, centring on the user asks to turn location on.
		assertEquals(activity.getString(R.string.enable_location), ShadowToast.getTextOfLatestToast());

		Marker northGate = map.getMarkers().get(1);
		map.clickMarker(northGate);
		assertEquals(View.VISIBLE, routeButtons.getVisibility());
		// Selecting a marker swaps the centre button for the route buttons.
		assertEquals(View.GONE, activity.findViewById(R.id.center_map_container).getVisibility());
		walking.performClick();
		assertEquals(activity.getString(R.string.enable_location), ShadowToast.getTextOfLatestToast());

		map.clickMap(new LatLng(45.0, 7.0));
		assertEquals(View.GONE, routeButtons.getVisibility());
		walking.performClick();
		// With neither a selected store nor a fix, the missing selection is reported, so the
		// selection is checked before the fix.
		assertEquals(activity.getString(R.string.select_marker), ShadowToast.getTextOfLatestToast());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.08);
		fix.setLongitude(7.69);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		activity.findViewById(R.id.center_map_user).performClick();
		assertNear(new LatLng(45.08, 7.69), map.getCameraPosition().target);

		ListView stores = (ListView) activity.findViewById(R.id.storesList);
		// A list tap selects that store as a marker tap does, and opens its info window.
		tapRow(stores, 0);
		assertEquals(View.VISIBLE, routeButtons.getVisibility());
		assertTrue(map.getMarkers().get(0).isInfoWindowShown());
		walking.performClick();
		idle();
		activity.findViewById(R.id.draw_route_driving).performClick();
		idle();
		// After walking and then driving, the map holds only two polylines: the guide's route and
		// a single route from the user.
		assertEquals(2, map.getPolylines().size());
		List<LatLng> reach = map.getPolylines().get(1).getPoints();
		assertNear(map.getMarkers().get(0).getPosition(), reach.get(0));
		// That route starts at the selected store and ends at the fix.
		assertNear(new LatLng(45.08, 7.69), reach.get(reach.size() - 1));
	}

	private GuideDetailsActivity openGuide() {
		firstSetup("");
		return open(GuideDetailsActivity.class, "guide", 1);
	}

	private static GoogleMap assertStoresJoinedByRoute(GuideDetailsActivity activity, String color, String... names) {
		GoogleMap map = map(activity);
		ListView stores = (ListView) activity.findViewById(R.id.storesList);
		// The list and the markers must have one entry per expected name, in the same order.
		assertEquals(names.length, stores.getAdapter().getCount());
		assertEquals(names.length, map.getMarkers().size());
		for (int i = 0; i < names.length; i++) {
			View row = stores.getAdapter().getView(i, null, stores);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
			assertEquals(names[i], map.getMarkers().get(i).getTitle());
		}
		assertEquals(1, map.getPolylines().size());
		Polyline route = map.getPolylines().get(0);
		assertEquals(Color.parseColor(color), route.getColor());
		// The route's ends are compared with tolerance, but each middle store must be among the
		// points exactly, since contains uses LatLng equality.
		assertNear(map.getMarkers().get(0).getPosition(), route.getPoints().get(0));
		for (int i = 1; i < names.length - 1; i++) {
			assertTrue(route.getPoints().contains(map.getMarkers().get(i).getPosition()));
		}
		assertNear(map.getMarkers().get(names.length - 1).getPosition(), route.getPoints().get(route.getPoints().size() - 1));
		return map;
	}

	private static GoogleMap map(GuideDetailsActivity activity) {
		// The map lives in a framework MapFragment, found through getFragmentManager rather than
		// the support fragment manager.
		return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** The directions service rounds to 1e-5 degrees. */
	private static void assertNear(LatLng expected, LatLng actual) {
		assertEquals(expected.latitude, actual.latitude, 1e-5);
		assertEquals(expected.longitude, actual.longitude, 1e-5);
	}
}
