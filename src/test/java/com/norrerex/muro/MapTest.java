/*
 * Checks the map section: markers for the categories shown on the map, the details bar a marker
 * tap opens, the category filter in the options menu, the walking route, and reloading after
 * recreation. Before each test the setup runs, drawer row 4 is opened and the GoogleMap is taken
 * from the map fragment inside the shown fragment; main and map are replaced when a test recreates
 * the activity. Markers are found by title through titles(), whose order is the order getMarkers()
 * returns.
 */
package com.norrerex.muro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends CmsTestBase {

	private MainActivity main;
	private GoogleMap map;

	@Before
	public void openMapFromDrawer() {
		firstSetup("");
		main = openSection(4);
		// The map is looked up in the section fragment's child manager because the
		// SupportMapFragment is nested inside that fragment.
		map = ((SupportMapFragment) shown(main).getChildFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@Test
	public void markersOfMapCategoriesAndTheirDetailsBarOpenTheStore() {
		assertEquals(List.of("North Gate", "Watch Tower", "City Museum", "Old Mill"), titles());

		map.clickMarker(marker("North Gate"));
		View details = main.findViewById(R.id.details);
		assertEquals(View.VISIBLE, details.getVisibility());
		assertEquals("North Gate", ((TextView) details.findViewById(R.id.name)).getText().toString());
		assertEquals("1 Gate Square, Murotown", ((TextView) details.findViewById(R.id.address)).getText().toString());
		// A marker tap fills the details bar from the store's stored data, its audio length
		// included.
		assertEquals("2:30", ((TextView) details.findViewById(R.id.audio_time)).getText().toString());

		details.performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(StoreDetailsActivity.class.getName(), store.getComponent().getClassName());
		// Tapping the bar opens the store behind the marker: North Gate is store 1.
		assertEquals(1, store.getIntExtra("store", 0));
	}

	@Test
	public void categoryMenuOffersMapCategoriesAndFiltersMarkers() {
		Menu menu = new RoboMenu(main);
		main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		// Three items: the all-categories entry with id -1, then one per map category with its
		// category id as the item id.
		assertEquals(3, menu.size());
		assertEquals(main.getString(R.string.map_all_categories), menu.findItem(-1).getTitle().toString());
		assertEquals("Monuments", menu.findItem(1).getTitle().toString());
		assertEquals("Museums", menu.findItem(2).getTitle().toString());

		// Picking Museums (id 2) leaves only its two markers; picking -1 below brings back all
		// four.
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(2));
		idle();
		assertEquals(List.of("City Museum", "Old Mill"), titles());

		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(-1));
		idle();
		assertEquals(4, map.getMarkers().size());
	}

	@Test
	public void walkingRouteNeedsASelectedStoreAndAFix() {
		View walking = main.findViewById(R.id.draw_route_walking);
		walking.performClick();
		// With no marker selected, the route button only shows a toast.
		assertEquals(main.getString(R.string.select_marker), ShadowToast.getTextOfLatestToast());

		map.clickMarker(marker("Old Mill"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.draw_route_container).getVisibility());
		walking.performClick();
		// A selected marker without a location fix gives the enable-location toast instead.
		assertEquals(main.getString(R.string.enable_location), ShadowToast.getTextOfLatestToast());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.08);
		fix.setLongitude(7.69);
		// Feeds the fix through the shadow LocationManager so a position is available to the
		// activity.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		walking.performClick();
		idle();
		// The repeated tap must not add a second route: exactly one polyline is expected.
		walking.performClick();
		idle();
		assertEquals(1, map.getPolylines().size());
		List<LatLng> route = map.getPolylines().get(0).getPoints();
		assertEquals(45.0694, route.get(0).latitude, 1e-5);
		// The route ends at the simulated fix's latitude, 45.08.
		assertEquals(45.08, route.get(route.size() - 1).latitude, 1e-5);
	}

	@Test
	public void aRecreatedMapLoadsItsMarkersAgain() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		tapRow((ListView) controller.get().findViewById(R.id.navigation_drawer), 4);
		// recreate() destroys and rebuilds the activity, so main and map are fetched again from
		// the new instance.
		main = controller.recreate().get();
		idle();
		map = ((SupportMapFragment) shown(main).getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(List.of("North Gate", "Watch Tower", "City Museum", "Old Mill"), titles());
		map.clickMarker(marker("Old Mill"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.details).getVisibility());
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map.getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	private Marker marker(String title) {
		// indexOf gives -1 for an unknown title, so get throws IndexOutOfBoundsException rather
		// than returning null.
		return map.getMarkers().get(titles().indexOf(title));
	}
}
