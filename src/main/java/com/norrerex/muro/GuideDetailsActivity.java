/*
 * Shows one guide: its stores as a numbered list and as markers on a map joined by a route, plus
 * buttons to re-centre the map and to draw a driving or walking route from the user to a chosen
 * store. onCreate reads the guide number, binds the views, registers the activity for map clicks,
 * marker clicks and location changes, and starts a background task. The task loads the guide and
 * its stores from the local database, decodes the guide's icon and takes the route colour from the
 * icon's average colour. Then, on the UI thread, it fills the list and map and wires all buttons.
 * The click handlers share the selected marker, the last user location and the bounds builder,
 * while two maps tie list positions to markers.
 */
package com.norrerex.muro;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.norrerex.muro.models.NorrerexDB;
import com.norrerex.muro.models.Guide;
import com.norrerex.muro.models.Store;
import com.norrerex.muro.utils.CustomSmallStoresList;
import com.norrerex.muro.utils.Route;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class GuideDetailsActivity extends ActionBarActivity implements GoogleMap.OnMapClickListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener {
	private static final String ARG_GUIDE_NUMBER = "guide";
	private static final String ARG_STORE_NUMBER = "store";
	private GoogleMap googleMap;
	private int allowedGuide;
	/**
	 * mRoute draws the guide's path through all stores; mReachRoute draws the path from the user
	 * to the selected marker and is replaced on each request.
	 */
	private Route mRoute, mReachRoute;
	/**
	 * Collects every marker position, plus the user's position each time a reach route is drawn,
	 * so the framed area only grows.
	 */
	private LatLngBounds.Builder builder;
	private ListView mStoresListView;
	private ImageButton mViewMapImage;
	private ImageButton mCenterMapOnUser;
	private ImageButton mCenterMapOnRoute;
	private ImageButton mTogglePathWalking;
	private ImageButton mTogglePathDriving;
	/**
	 * Set by a marker click or a list tap and cleared by a map click; both route buttons need it.
	 */
	private Marker selectedMarker;
	/**
	 * Last fix from the map's my-location layer; null until the first fix arrives.
	 */
	private Location userLocation;
	private LinearLayout mCenterMapContainer;
	private LinearLayout mTogglePathContainer;
	private Bitmap markerBmp;
	private String pathColor;
	ArrayList<Store> storesList = new ArrayList<Store>();
	/**
	 * Index i here matches index i in storesList and the marker labelled i + 1.
	 */
	private ArrayList<LatLng> posList = new ArrayList<LatLng>();
	/**
	 * Marker to list index, used when an info window is clicked.
	 */
	private HashMap<Marker, Integer> markerIDs = new HashMap<Marker, Integer>();
	/**
	 * List index to marker, used when a list row is tapped.
	 */
	private HashMap<Integer, Marker> markerValues = new HashMap<Integer, Marker>();
	AsyncTask<Void, Void, Boolean> TaskAsincrono = null;

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.guides_details_single_item);
		this.allowedGuide = getIntent().getExtras().getInt(ARG_GUIDE_NUMBER);
		this.googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		this.mCenterMapContainer = (LinearLayout) findViewById(R.id.center_map_container);
		this.mViewMapImage = (ImageButton) findViewById(R.id.view_map_image);
		this.mCenterMapOnUser = (ImageButton) findViewById(R.id.center_map_user);
		this.mCenterMapOnRoute = (ImageButton) findViewById(R.id.center_map_route);
		this.mTogglePathContainer = (LinearLayout) findViewById(R.id.draw_route_container);
		this.mTogglePathDriving = (ImageButton) findViewById(R.id.draw_route_driving);
		this.mTogglePathWalking = (ImageButton) findViewById(R.id.draw_route_walking);
		googleMap.setOnMapClickListener(this);
		googleMap.setOnMarkerClickListener(this);
		googleMap.setOnMyLocationChangeListener(this);
		this.mStoresListView = (ListView) findViewById(R.id.storesList);
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
		// The task runs on every creation, also when the activity is recreated from saved state.
		this.TaskAsincrono = new TaskAsincrono().execute();

	}

	/**
	 * Cuando la actividad se destruye, cancela la tarea asíncrona
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if ((this.TaskAsincrono != null) && (this.TaskAsincrono.getStatus() != AsyncTask.Status.FINISHED)) {
			this.TaskAsincrono.cancel(true);
		}
	}

	public void restoreActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		restoreActionBar();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMapClick(LatLng point) {
		// A map click deselects the store, hides the route buttons and brings back the centre
		// buttons.
		this.mTogglePathContainer.setVisibility(View.GONE);
		this.mCenterMapContainer.setVisibility(View.VISIBLE);
		this.selectedMarker = null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		this.selectedMarker = marker;
		// The camera jumps without animation; returning true consumes the event so the map's own
		// default marker handling does not run.
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(this.selectedMarker.getPosition()));
		if (!marker.isInfoWindowShown()) {
			marker.showInfoWindow();
		}
		this.mCenterMapContainer.setVisibility(View.GONE);
		this.mTogglePathContainer.setVisibility(View.VISIBLE);
		return true;
	}

	@Override
	public void onMyLocationChange(Location location) {
		this.userLocation = location;
	}

	/**
	 * Método para escribir un texto en una copia de un bitmap.
	 * 
	 * @param mutableBitmap
	 * @param gText
	 * @return
	 */
	private Bitmap drawTextToBitmap(Bitmap mutableBitmap, String gText) {
		Bitmap.Config bitmapConfig = mutableBitmap.getConfig();
		// getConfig() can return null for some bitmap formats, so ARGB_8888 is used instead.
		if (bitmapConfig == null) {
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}
		// Works on a mutable copy, so the shared markerBmp stays unlabelled and each marker gets
		// its own numbered image.
		mutableBitmap = mutableBitmap.copy(bitmapConfig, true);
		Canvas canvas = new Canvas(mutableBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(convertFromDp());
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setShadowLayer(1f, 0f, 1f, Color.BLACK);
		// The text is centred horizontally with its baseline at three fifths of the height minus 2
		// px; for a 100 px tall icon the baseline is at y = 58.
		canvas.drawText(gText, mutableBitmap.getWidth() / 2, mutableBitmap.getHeight() * 3 / 5 - 2, paint);
		return mutableBitmap;
	}

	/**
	 * Returns fixed pixel sizes, 24 for high and 50 for xx-high density; every other density
	 * gets 16 px per unit of density.
	 */
	private float convertFromDp() {
		Resources r = getResources();
		float px = 0;
		// For example, high density (1.5) gets 24 px, which equals 16 × 1.5; xx-high (3.0) gets 50
		// instead of 48; x-high (2.0) falls to the default and gets 32.
		switch (r.getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			px = 24;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			px = 50;
			break;
		default:
			px = 16 * r.getDisplayMetrics().density;
			break;
		}
		return px;
	}

	public class TaskAsincrono extends AsyncTask<Void, Void, Boolean> {
		private NorrerexDB db;
		Guide gui;

		@Override
		protected void onPreExecute() {
			// Resets collections, routes and map markers, so each run starts from an empty map.
			posList = new ArrayList<LatLng>();
			builder = new LatLngBounds.Builder();
			markerIDs = new HashMap<Marker, Integer>();
			markerValues = new HashMap<Integer, Marker>();
			mRoute = new Route();
			mReachRoute = new Route();
			googleMap.clear();
			this.db = new NorrerexDB(getApplicationContext());
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			gui = db.getGuideById(allowedGuide);
			byte[] img = gui.getGuideMapIcon();
			if (img != null && img.length > 0) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The icon bytes are treated as xx-high density and scaled to the screen; on an
				// x-high (320 dpi) screen a 96 px wide icon decodes to 64 px.
				options.inDensity = DisplayMetrics.DENSITY_XXHIGH;
				options.inTargetDensity = getBaseContext().getResources().getDisplayMetrics().densityDpi;
				options.inScaled = true;
				options.inMutable = true;
				markerBmp = BitmapFactory.decodeByteArray(img, 0, img.length, options);
				// El color medio del icono se usa para dibujar la ruta
				Bitmap bmScaled = Bitmap.createScaledBitmap(markerBmp, 1, 1, true);
				int pixel = bmScaled.getPixel(0, 0);
				pathColor = String.format("#%06X", (0xFFFFFF & Color.rgb(Color.red(pixel), Color.green(pixel), Color
						.blue(pixel))));
			} else {
				// Default route colour when the guide has no icon; markers then use the stock
				// azure pin.
				pathColor = "#33B5E5";
			}
			storesList = db.getStoresByGuide(allowedGuide);
			for (int i = 0; i < storesList.size(); i++) {
				// Positions are built on the worker thread and read on the UI thread in
				// onPostExecute, after the work is done.
				posList.add(i, new LatLng(storesList.get(i).getLat(), storesList.get(i).getLon()));
			}
			return true;
		}

		@Override
		protected void onCancelled() {
			this.db.close();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (isCancelled()) {
				this.db.close();
			} else {
				CustomSmallStoresList adapter = new CustomSmallStoresList(GuideDetailsActivity.this, storesList);
				mStoresListView.setAdapter(adapter);
				/** Coloca los marcadores de las tiendas en el mapa */
				for (int i = 0; i < posList.size(); i++) {
					// Each marker shows the store's name and address; its icon is labelled i + 1,
					// so the first store reads "1".
					Marker mrk = googleMap.addMarker(new MarkerOptions().position(posList.get(i))
							.title(storesList.get(i).getName()).snippet(storesList.get(i).getAddress()));
					if (markerBmp == null) {
						BitmapDescriptor markerIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);
						mrk.setIcon(markerIcon);
					} else {
						mrk.setIcon(BitmapDescriptorFactory.fromBitmap(drawTextToBitmap(markerBmp, Integer.toString(i + 1))));
					}
					// The builder and both maps are filled in the same loop, so marker i, list row
					// i and store i stay aligned.
					builder.include(mrk.getPosition());
					markerIDs.put(mrk, i);
					markerValues.put(i, mrk);
				}
				mStoresListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
						// The list row position is used directly as the marker index, since both
						// follow storesList order.
						selectedMarker = markerValues.get(pos);
						googleMap.moveCamera(CameraUpdateFactory.newLatLng(selectedMarker.getPosition()));
						mCenterMapContainer.setVisibility(View.GONE);
						mTogglePathContainer.setVisibility(View.VISIBLE);
						if (!selectedMarker.isInfoWindowShown()) {
							selectedMarker.showInfoWindow();
						}
					}
				});

				googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
						Intent storeDetails = new Intent(getBaseContext(), StoreDetailsActivity.class);
						// Marker → list index → store id, which is passed to the store screen.
						storeDetails.putExtra(ARG_STORE_NUMBER, storesList.get(markerIDs.get(marker)).getId());
						startActivity(storeDetails);
					}
				});
				// The guide's route runs through posList in store order, drawn in the colour taken
				// from the icon.
				mRoute.drawRoute(googleMap, getBaseContext(), posList, pathColor);
				// Frames every marker with 100 px padding; at least one position must have been
				// included before build() is called.
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
				googleMap.animateCamera(cu);
				// The my-location layer feeds onMyLocationChange; its built-in button and the map
				// toolbar are hidden in favour of this screen's own buttons.
				googleMap.setMyLocationEnabled(true);
				googleMap.getUiSettings().setMyLocationButtonEnabled(false);
				googleMap.getUiSettings().setMapToolbarEnabled(false);

				// The centre buttons appear only after the data is on the map.
				mCenterMapContainer.setVisibility(View.VISIBLE);

				mViewMapImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent viewBiggerMap = new Intent(getBaseContext(), BiggerMapActivity.class);
						startActivity(viewBiggerMap);
					}
				});

				mCenterMapOnUser.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without a fix yet, the user is asked to enable location instead.
						if (userLocation != null) {
							googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(userLocation.getLatitude(),
									userLocation.getLongitude())));
						} else {
							Toast.makeText(getBaseContext(), getResources().getString(R.string.enable_location),
									Toast.LENGTH_SHORT).show();
						}
					}
				});

				mCenterMapOnRoute.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// These bounds also include any user positions added by earlier reach
						// routes.
						CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
						googleMap.animateCamera(cu);
					}
				});

				mTogglePathDriving.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Three cases: with a marker and a fix the route is redrawn; with a marker
						// but no fix the user is asked to enable location; with no marker the user
						// is asked to select one.
						if ((selectedMarker != null) && (userLocation != null)) {
							// Only one reach route is shown at a time, so the previous one is
							// removed first.
							if (mReachRoute.isDrawn) {
								mReachRoute.remove();
							}
							LatLng userPosition = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
							// Adds the user's position so the camera frames both ends; it stays in
							// the bounds for later re-centring.
							builder.include(userPosition);
							mReachRoute.drawRoute(googleMap, getBaseContext(), selectedMarker.getPosition(),
									userPosition, Route.TRANSPORT_DRIVING, "#000000");
							CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
							googleMap.animateCamera(cu);
						} else if ((selectedMarker != null) && (userLocation == null)) {
							Toast.makeText(getBaseContext(), getResources().getString(R.string.enable_location),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getBaseContext(), getResources().getString(R.string.select_marker),
									Toast.LENGTH_SHORT).show();
						}
					}
				});

				mTogglePathWalking.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same three cases as the driving button, but the route uses walking mode.
						if ((selectedMarker != null) && (userLocation != null)) {
							if (mReachRoute.isDrawn) {
								mReachRoute.remove();
							}
							LatLng userPosition = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
							builder.include(userPosition);
							mReachRoute.drawRoute(googleMap, getBaseContext(), selectedMarker.getPosition(),
									userPosition, Route.TRANSPORT_WALKING, "#000000");
							CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
							googleMap.animateCamera(cu);
						} else if ((selectedMarker != null) && (userLocation == null)) {
							Toast.makeText(getBaseContext(), getResources().getString(R.string.enable_location),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getBaseContext(), getResources().getString(R.string.select_marker),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				// The database is closed only after everything is bound, since nothing later reads
				// from it.
				db.close();
			}
		}
	}
}
