/*
 * Builds a directions request from a list of points, fetches it in an AsyncTask through
 * ServiceHandler, and decodes the first route's overview polyline. The line is added to the map in
 * onPostExecute, on the UI thread. isDrawn and polyline are set only once a path has arrived, and
 * remove() takes the line away and clears isDrawn.
 */
package com.norrerex.muro.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draws one route on a map as a polyline of the given colour. The path through the points, in
 * their order, comes from the directions web service, asked off the UI thread.
 */
public class Route {

	public static final String TRANSPORT_DRIVING = "driving";
	public static final String TRANSPORT_WALKING = "walking";

	private static final String url_directions = "http://maps.googleapis.com/maps/api/directions/json";

	/**
	 * True only between a successful draw in onPostExecute and the next remove(); a request that
	 * fails leaves it false.
	 */
	public boolean isDrawn = false;
	private Polyline polyline;

	/**
	 * A walking route from the first point to the last, through the others in order.
	 */
	public void drawRoute(GoogleMap map, Context context, ArrayList<LatLng> points, String color) {
		this.requestRoute(map, points, TRANSPORT_WALKING, color);
	}

	public void drawRoute(GoogleMap map, Context context, LatLng source, LatLng dest, String mode, String color) {
		this.requestRoute(map, Arrays.asList(source, dest), mode, color);
	}

	public void remove() {
		if (polyline != null) {
			polyline.remove();
		}
		isDrawn = false;
	}

	private void requestRoute(final GoogleMap map, List<LatLng> points, String mode, final String color) {
		final StringBuilder url = new StringBuilder(url_directions);
		// points needs at least one element; with a single point the origin and destination are
		// the same and no waypoints are added.
		url.append("?origin=").append(toParam(points.get(0)));
		url.append("&destination=").append(toParam(points.get(points.size() - 1)));
		url.append("&mode=").append(mode);
		// Interior points become waypoints joined by %7C, the url-encoded '|': for four points
		// p0..p3 this gives origin=p0, destination=p3 and waypoints=p1%7Cp2.
		for (int i = 1; i < points.size() - 1; i++) {
			url.append(i == 1 ? "&waypoints=" : "%7C").append(toParam(points.get(i)));
		}

		new AsyncTask<Void, Void, List<LatLng>>() {
			@Override
			protected List<LatLng> doInBackground(Void... params) {
				// Method 1 makes this a GET; a null body means the request itself failed.
				String jsonStr = new ServiceHandler().makeServiceCall(url.toString(), 1);
				if (jsonStr == null) {
					return null;
				}
				try {
					JSONArray routes = new JSONObject(jsonStr).getJSONArray("routes");
					if (routes.length() == 0) {
						return null;
					}
					// Only the first route is used, and only its overview line, not the detailed
					// steps.
					return decodePolyline(routes.getJSONObject(0).getJSONObject("overview_polyline").getString("points"));
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<LatLng> path) {
				// Any failure above ends in a null path and draws nothing; Color.parseColor throws
				// IllegalArgumentException for a colour string it does not recognise.
				if (path != null) {
					polyline = map.addPolyline(new PolylineOptions().addAll(path).color(Color.parseColor(color)).width(8));
					isDrawn = true;
				}
			}
		}.execute();
	}

	private static String toParam(LatLng point) {
		return point.latitude + "," + point.longitude;
	}

	/**
	 * Reads the service's encoded polyline: each point is the difference from the previous one in
	 * units of 1e-5 degrees, latitude then longitude, zig-zag signed and written in 5-bit groups
	 * offset by 63, with 0x20 marking that another group follows.
	 */
	private static List<LatLng> decodePolyline(String encoded) {
		List<LatLng> path = new ArrayList<LatLng>();
		int index = 0;
		int[] position = new int[2];
		while (index < encoded.length()) {
			for (int k = 0; k < 2; k++) {
				int shift = 0, value = 0, b;
				do {
					b = encoded.charAt(index++) - 63;
					value |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// Zig-zag sign: an odd value is negative, so 3 gives ~1 = -2 and 4 gives 2; the
				// result is added to the running latitude or longitude.
				position[k] += ((value & 1) != 0) ? ~(value >> 1) : (value >> 1);
			}
			// Positions are summed as integers in 1e-5 degrees and divided only here, so 4507600
			// becomes 45.076 and no floating-point error builds up from point to point.
			path.add(new LatLng(position[0] / 1E5, position[1] / 1E5));
		}
		return path;
	}
}
