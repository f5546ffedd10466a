/*
 * Shows places from the local database as markers on a Google map, with an options menu that
 * filters them by category. Each load runs as a TaskAsincrono: onPreExecute resets the shared
 * lists, map and bounds builder and opens the database, doInBackground reads categories and
 * stores, and onPostExecute draws markers, fits the camera and wires every click handler. Marker
 * taps fill a details bar and reveal route buttons, which use the last location reported through
 * onMyLocationChange. The allowedCategory field picks which stores the next load reads, and every
 * new load cancels the previous one first.
 */
package com.norrerex.muro.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrerex.muro.R;
import com.norrerex.muro.StoreDetailsActivity;
import com.norrerex.muro.models.NorrerexDB;
import com.norrerex.muro.models.NorrerexMarker;
import com.norrerex.muro.models.Category;
import com.norrerex.muro.models.Store;
import com.norrerex.muro.utils.Route;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class MapViewFragment extends Fragment implements GoogleMap.OnMyLocationChangeListener {

    /**
     * Extra key under which the tapped store's id is passed to StoreDetailsActivity.
     */
    private static final String ARG_STORE_NUMBER = "store";

    private GoogleMap googleMap;
    private DrawerLayout mDrawerLayout;
    private ImageButton mCenterMapOnUser;
    private ImageButton mCenterMapOnPoints;
    /**
     * This stays null until the my-location layer, enabled at the end of a load, reports a fix;
     * the centring and route buttons check for that.
     */
    private Location userLocation;
    /**
     * This is set by a marker tap and cleared by a tap on empty map, and the route buttons use it
     * as the destination.
     */
    private Marker selectedMarker;
    ArrayList<Category> categoriesList = new ArrayList<>();
    ArrayList<Store> storesList = new ArrayList<>();
    ArrayList<Marker> markersList = new ArrayList<>();
    private RelativeLayout details_layout;
    private LinearLayout directions_layout;
    private Route mReachRoute;
    /**
     * Accumulates the position of every drawn marker, so the "center on points" button can refit
     * the camera to them later.
     */
    private LatLngBounds.Builder builder;
    /**
     * Maps each drawn marker back to its store and category, so a tap can reach the store data
     * that is not carried on the marker.
     */
    private HashMap<Marker, NorrerexMarker> allMarkersMap = new HashMap<>();
    /**
     * Holds the latest load so onDestroy or the next load can cancel it.
     */
    AsyncTask<Void, Void, Boolean> TaskAsincrono = null;
    /**
     * A value above -1 restricts the next load to stores of that category id.
     */
    int allowedCategory = -1; // -1 = all categories

    public static MapViewFragment newInstance() {

        MapViewFragment fragment = new MapViewFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);

        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout); // Inicializa el drawer
        // The map comes from the child SupportMapFragment inside this fragment's own layout. The
        // listener is registered here so that location fixes are captured for the whole life of
        // the view.
        googleMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        googleMap.setOnMyLocationChangeListener(this);

        return rootView;
    }

    @Override
    public void onMyLocationChange(Location location) {
        userLocation = location;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch on every prepare, so filter items never pile up when
        // categories reload.
        menu.clear();

        // While the drawer is open, the menu is left empty so the drawer's own actions are not
        // mixed with the map filters.
        if (!mDrawerLayout.isDrawerOpen(Gravity.START)) {
            // Item id -1 marks "all categories", and onOptionsItemSelected treats any negative id
            // as that choice.
            menu.add(1, -1, 0, getResources().getString(R.string.map_all_categories)).setIcon(R.drawable.ic_norrerex);
            for (int i = 0; i < categoriesList.size(); i++) {
                if (categoriesList.get(i).isAllowedInMap()) {
                    // Each category's own id is used as the menu item id, and its list index is
                    // used as the order. Categories not allowed in the map get no item. Before the
                    // first load finishes, categoriesList is empty, so only the "all" item
                    // appears.
                    menu.add(1, categoriesList.get(i).getId(), i, categoriesList.get(i).getName()).setIcon(R.drawable.ic_norrerex);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A negative id means show everything. Any other id is matched against the loaded
        // categories, and only a match changes the filter and reloads.
        if (item.getItemId() < 0) {
            allowedCategory = -1;
            // The previous load is cancelled so that only this one draws.
            TaskAsincrono.cancel(true);
            TaskAsincrono = new TaskAsincrono().execute();
        } else {
            for (int i = 0; i < categoriesList.size(); i++) {
                if (item.getItemId() == categoriesList.get(i).getId()) {
                    allowedCategory = categoriesList.get(i).getId();
                    TaskAsincrono.cancel(true);
                    TaskAsincrono = new TaskAsincrono().execute();
                }
            }
        }

        // After the filter has been handled, the event is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads on first creation and on restore, since a restored map starts empty.
        TaskAsincrono = new TaskAsincrono().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (TaskAsincrono != null && TaskAsincrono.getStatus() != AsyncTask.Status.FINISHED) {
            TaskAsincrono.cancel(true);
        }
    }

    public class TaskAsincrono extends AsyncTask<Void, Void, Boolean> {

        private NorrerexDB db;

        @Override
        protected void onPreExecute() {
            mCenterMapOnUser = (ImageButton) getActivity().findViewById(R.id.center_map_user);
            mCenterMapOnPoints = (ImageButton) getActivity().findViewById(R.id.center_map_points);
            details_layout = (RelativeLayout) getActivity().findViewById(R.id.details);
            details_layout.setVisibility(View.GONE);
            directions_layout = (LinearLayout) getActivity().findViewById(R.id.draw_route_container);
            directions_layout.setVisibility(View.GONE);
            categoriesList = new ArrayList<>();
            markersList = new ArrayList<>();
            allMarkersMap = new HashMap<>();
            mReachRoute = new Route();
            builder = new LatLngBounds.Builder();

            // Closed at the end of onPostExecute, or in onCancelled.
            db = new NorrerexDB(getActivity().getApplicationContext());
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            categoriesList = db.getCategories();

            if (allowedCategory > -1) {
                storesList = db.getStoresByCategory(allowedCategory);
            } else {
                storesList = db.getStores();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // A cancelled task only closes the database and draws nothing, so a superseded load
            // cannot overwrite the map.
            if (isCancelled()) {
                db.close();
            } else {
                // Existing markers, and any drawn route, are wiped before the new set is added.
                googleMap.clear();

                for (int i = 0; i < storesList.size(); i++) {
                    // Each store's category is looked up on the UI thread with the still-open
                    // database, which is why db.close() waits until the end of this method.
                    Category cat = db.getCategoryById(storesList.get(i).getCategory());
                    NorrerexMarker norrerexMarker = new NorrerexMarker(storesList.get(i), cat);

                    boolean allowedInMap = norrerexMarker.getCategory().isAllowedInMap();


                    // Stores whose category is not allowed in the map are skipped entirely: they
                    // get no marker and do not extend the camera bounds.
                    if (allowedInMap) {
                        byte[] categoryIcon = norrerexMarker.getCategory().getIcon();
                        BitmapDescriptor markerIcon;
                        if (categoryIcon != null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // The icon bytes are treated as drawn for 480 dpi and scaled to the
                            // screen's density; for example, a 96-pixel icon decodes at 48 pixels
                            // on a 240 dpi screen. A category without an icon falls back to the
                            // default pin.
                            options.inDensity = DisplayMetrics.DENSITY_XXHIGH;
                            options.inTargetDensity = getActivity().getResources().getDisplayMetrics().densityDpi;
                            options.inScaled = true;
                            options.inMutable = true;
                            Bitmap bmp = BitmapFactory.decodeByteArray(categoryIcon, 0, categoryIcon.length, options);
                            markerIcon = BitmapDescriptorFactory.fromBitmap(bmp);
                        } else {
                            markerIcon = BitmapDescriptorFactory.defaultMarker();
                        }

                        Marker mrk = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(norrerexMarker.getStore().getLat(), norrerexMarker.getStore().getLon()))
                                .title(fromUTF8(norrerexMarker.getStore().getName()))
                                .snippet(fromUTF8(norrerexMarker.getStore().getAddress()))
                                .icon(markerIcon));

                        markersList.add(mrk);
                        allMarkersMap.put(mrk, norrerexMarker);
                        builder.include(mrk.getPosition());
                    }
                }
                CameraUpdate cu;
                try {
                    // LatLngBounds.Builder.build throws IllegalStateException when no point was
                    // included, which happens when no marker was drawn.
                    LatLngBounds bounds = builder.build();
                    cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    // In that case the current camera target is added so build succeeds, and the
                    // camera centres on that point at zoom 11 instead of fitting markers.
                    builder.include(googleMap.getCameraPosition().target);
                    cu = CameraUpdateFactory.newLatLngZoom(builder.build().getCenter(), 11);
                }
                googleMap.animateCamera(cu);

                // The built-in location button and map toolbar are turned off, because this layout
                // supplies its own centring buttons.
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.getUiSettings().setMapToolbarEnabled(false);


                mCenterMapOnUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a location fix, the camera does not move and a toast asks the
                        // user to enable location.
                        if (userLocation != null) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(userLocation.getLatitude(), userLocation.getLongitude())));
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.enable_location), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                mCenterMapOnPoints.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This checks the stores read, not the markers drawn; if every store was
                        // filtered out by its category, building the bounds here still meets an
                        // empty builder.
                        if (storesList.size() > 0) {
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
                            googleMap.animateCamera(cu);
                        }
                    }
                });

                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker mrk) {
                        // The tapped marker is remembered as the route destination for the route
                        // buttons.
                        selectedMarker = mrk;

                        NorrerexMarker norrerexMarker = allMarkersMap.get(mrk);
                        Store store = norrerexMarker.getStore();

                        // click on a marker shows the store info
                        details_layout.setVisibility(View.VISIBLE);
                        // The store id is kept as the bar's tag so that a later tap on the bar can
                        // open the right store. It is read back as an Integer.
                        details_layout.setTag(store.getId());
                        directions_layout.setVisibility(View.VISIBLE);
                        TextView name = (TextView) details_layout.findViewById(R.id.name);
                        TextView address = (TextView) details_layout.findViewById(R.id.address);
                        LinearLayout audioProperties = (LinearLayout) details_layout.findViewById(R.id.audio_properties);
                        TextView txtAudioTime = (TextView) details_layout.findViewById(R.id.audio_time);
                        ImageView thumb = (ImageView) details_layout.findViewById(R.id.thumb);
                        ImageView imgHasHandicap = (ImageView) details_layout.findViewById(R.id.handicap);
                        ImageView imgHasAr = (ImageView) details_layout.findViewById(R.id.ar);

                        name.setText(mrk.getTitle());
                        // Selecting the name view lets it scroll as a marquee when the name is too
                        // long.
                        name.setSelected(true);
                        address.setText(mrk.getSnippet());

                        // Audio details appear only when the store has audio and a non-empty track
                        // length.
                        if (store.hasAudio() && store.getAudio_track_min().length() > 0) {
                            audioProperties.setVisibility(View.VISIBLE);
                            txtAudioTime.setVisibility(View.VISIBLE);
                            txtAudioTime.setText(fromUTF8(store.getAudio_track_min()));
                        } else {
                            audioProperties.setVisibility(View.GONE);
                        }

                        if (store.isHandicapped()) {
                            // Feature icons stay visible either way: full opacity means the store
                            // has the feature, and 0.33 dims it when it does not.
                            imgHasHandicap.setAlpha(1.0f);
                        } else {
                            imgHasHandicap.setAlpha(0.33f);
                        }

                        if (store.isAREnabled()) {
                            imgHasAr.setAlpha(1.0f);
                        } else {
                            imgHasAr.setAlpha(0.33f);
                        }

                        byte[] background = store.getThumb();
                        if (background != null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = true;
                            // The store's thumbnail is decoded at its own size with no density
                            // scaling, and stores without one get a placeholder image.
                            Bitmap bmp = BitmapFactory.decodeByteArray(background, 0, background.length, options);
                            thumb.setImageBitmap(bmp);
                        } else {
                            thumb.setImageResource(R.drawable.stores_placeholder);
                        }

                        // Returning true consumes the tap, so the map does not open its own info
                        // window or move the camera.
                        return true;
                    }
                });

                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                    @Override
                    public void onMapClick(LatLng point) {

                        // this the click on map
                        selectedMarker = null;
                        details_layout.setVisibility(View.GONE);
                        directions_layout.setVisibility(View.GONE);
                    }
                });

                details_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // this the click on info bar
                        Intent storeDetails = new Intent(getActivity(), StoreDetailsActivity.class);
                        // Reads back the store id that the last marker tap stored as the bar's
                        // tag.
                        storeDetails.putExtra(ARG_STORE_NUMBER, ((Integer) details_layout.getTag()).intValue());
                        getActivity().startActivity(storeDetails);

                    }
                });

                ImageView mDrawRouteWalking = (ImageView) directions_layout.findViewById(R.id.draw_route_walking);
                mDrawRouteWalking.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (selectedMarker != null && userLocation != null) {

                            // Only one route is kept on the map, so the previous one is removed
                            // before a new one is drawn.
                            if (mReachRoute.isDrawn) {
                                mReachRoute.remove();
                            }
                            // The camera is fitted to just the user and the destination, with 200
                            // pixels of padding, not to all markers.
                            LatLngBounds.Builder tempBuilder = new LatLngBounds.Builder();
                            LatLng userLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
                            tempBuilder.include(userLatLng);
                            tempBuilder.include(selectedMarker.getPosition());

                            // The call takes the destination before the user's position and draws
                            // the route in black.
                            mReachRoute.drawRoute(googleMap, getActivity().getBaseContext(), selectedMarker.getPosition(), userLatLng, Route.TRANSPORT_WALKING, "#000000");
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(tempBuilder.build(), 200);
                            googleMap.animateCamera(cu);

                        } else if (selectedMarker != null && userLocation == null) {
                            Toast.makeText(getActivity().getBaseContext(), getResources().getString(R.string.enable_location), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity().getBaseContext(), getResources().getString(R.string.select_marker), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Same flow as the walking button, except the route is requested with
                // TRANSPORT_DRIVING.
                ImageView mDrawRouteDriving = (ImageView) directions_layout.findViewById(R.id.draw_route_driving);
                mDrawRouteDriving.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (selectedMarker != null && userLocation != null) {

                            if (mReachRoute.isDrawn) {
                                mReachRoute.remove();
                            }
                            LatLngBounds.Builder tempBuilder = new LatLngBounds.Builder();
                            LatLng userLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
                            tempBuilder.include(userLatLng);
                            tempBuilder.include(selectedMarker.getPosition());

                            mReachRoute.drawRoute(googleMap, getActivity().getBaseContext(), selectedMarker.getPosition(), userLatLng, Route.TRANSPORT_DRIVING, "#000000");
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(tempBuilder.build(), 200);
                            googleMap.animateCamera(cu);

                        } else if (selectedMarker != null && userLocation == null) {
                            Toast.makeText(getActivity().getBaseContext(), getResources().getString(R.string.enable_location), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity().getBaseContext(), getResources().getString(R.string.select_marker), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The database is closed only after every category lookup in this method has run.
                db.close();
            }
        }

        @Override
        protected void onCancelled() {
            db.close();
        }
    }

    /**
     * Re-reads a string as UTF-8 bytes that were taken in as ISO-8859-1 characters. For example,
     * "Ã©" becomes "é". Html.fromHtml then resolves markup and entities, turning "&amp;" into "&".
     */
    private String fromUTF8(String text) {
        String result = null;
        try {
            result = new String(text.getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Html.fromHtml(result).toString();
    }
}
