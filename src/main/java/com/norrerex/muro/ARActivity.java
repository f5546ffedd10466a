/*
 * Shows one store, chosen by an int extra, as an augmented-reality object with a radar and a seek
 * bar that sets the visible range. onCreate checks for the orientation sensors, builds the World,
 * ties it and this activity to location updates through BeyondarLocationManager, and starts
 * TaskAsincrono. That task reads the store and its category from NorrerexDB and only then adds the
 * GeoObject, the radar plugin and the render distances. Each location fix moves the world and
 * redraws the object's image, with a distance label, into a PNG under the app's files directory.
 * onResume either asks for location to be turned on or starts updates, onPause stops them, and
 * onDestroy cancels the task and detaches the world.
 */
package com.norrerex.muro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrerex.muro.models.NorrerexDB;
import com.norrerex.muro.models.Category;
import com.norrerex.muro.models.Store;
import com.beyondar.android.fragment.BeyondarFragmentSupport;
import com.beyondar.android.plugin.radar.RadarView;
import com.beyondar.android.plugin.radar.RadarWorldPlugin;
import com.beyondar.android.util.ImageUtils;
import com.beyondar.android.util.location.BeyondarLocationManager;
import com.beyondar.android.world.BeyondarObject;
import com.beyondar.android.world.BeyondarObjectList;
import com.beyondar.android.world.GeoObject;
import com.beyondar.android.world.World;

import java.io.File;
import java.io.IOException;

public class ARActivity extends ActionBarActivity implements LocationListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Intent extra key under which the caller passes the store id.
     */
    private static final String ARG_STORE_NUMBER = "store";

    private BeyondarFragmentSupport mBeyondarFragment;
    private World mWorld;
    private RadarView mRadarView;
    private SeekBar mSeekBar;
    private RadarWorldPlugin mRadarPlugin;
    private SensorManager mSensorManager;
    private LocationManager locationManager;

    /**
     * Kept so onDestroy can cancel the load if it is still running when the activity goes away.
     */
    private AsyncTask<Void, Void, Boolean> TaskAsincrono = null;

    /**
     * sid comes from the intent extras; mStore and mCategory start empty and are replaced by the
     * background load, after which replaceImagesByStaticViews reads them.
     */
    private int sid;
    private Store mStore = new Store();
    private Category mCategory = new Category();

    /**
     * Request code for the location settings screen, matched in onActivityResult.
     */
    static final int REQ_LOCATION_ACCESS = 1010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ar);

        restoreActionBar();// Barra de acciones

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // Verificar que el acelerometro y el sensor de campo magnetico existan en el device

        if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null || mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) {

            // Mensaje indicando que el sensor necesario para el radar no existe en el dispositivo
            Toast.makeText(getApplicationContext(), getString(R.string.not_supported_device), Toast.LENGTH_LONG).show();

            // Without both sensors the AR view cannot follow device orientation, so the activity
            // ends here and none of the setup in the else branch runs.
            finish();

        } else {


            // Initialize the BeyondarFragment
            mBeyondarFragment = (BeyondarFragmentSupport) getSupportFragmentManager().findFragmentById(R.id.beyondarFragment);
            mBeyondarFragment.setSensorDelay(SensorManager.SENSOR_DELAY_NORMAL);

            // Obtener location del GPS
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // Create the world
            mWorld = new World(getApplicationContext());
            mWorld.setDefaultImage(R.drawable.ic_ar);

            // Enable GPS listener
            BeyondarLocationManager.setLocationManager(locationManager);
            // The world follows the device position, and registering this activity as well makes
            // onLocationChanged redraw the object for every fix.
            BeyondarLocationManager.addWorldLocationUpdate(mWorld);
            BeyondarLocationManager.addLocationListener(this);
            mRadarView = (RadarView) findViewById(R.id.radarView);
            mSeekBar = (SeekBar) findViewById(R.id.seekBar);
            // The seek bar starts at 3000 meters, the same range that onPostExecute gives the
            // radar and the renderer.
            mSeekBar.setProgress(3000); // 3Km
            mSeekBar.setOnSeekBarChangeListener(this);

            // Obtener el id de la tienda
            Bundle extras = getIntent().getExtras();
            // Bundle.getInt returns 0 when the key is absent, so a missing extra asks the database
            // for store 0.
            sid = extras.getInt(ARG_STORE_NUMBER);

            // Add the BeyondarObjects to the world. A World can have several
            // BeyondarObjectList, each one with its own BeyondarObjects

            // The task runs on every creation: a recreated activity, for example after rotation,
            // has a new, empty world that needs the store object too.
            this.TaskAsincrono = new TaskAsincrono().execute();
        }
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the range. The render distance and the radar range both take the
        // raw progress value in meters; the radar exists only once the store has loaded.
        if (fromUser) {
            // Only user drags change the range; the listener is set after setProgress, so the
            // initial 3000 does not pass through here.
            if (seekBar == mSeekBar) {
                mBeyondarFragment.setMaxDistanceToRender(progress);
                if (mRadarPlugin != null)
                    mRadarPlugin.setMaxDistance(progress);
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // Comprobar si la ubicacion esta activada
    private static boolean isLocationEnabled(Context context) {
        // If the setting cannot be read, locationMode stays 0, which is LOCATION_MODE_OFF, so the
        // method reports location as disabled.
        int locationMode = 0;

        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    // Metodo para obtener la distancia
    private double distanceinMeters(double storeLat, double meLat, double storeLng, double meLng) {

        // Haversine distance: the differences are taken in radians, a is the squared half-chord
        // and c the central angle, times a 6371 km radius. Example: two points 0.01° of latitude
        // apart on one meridian give mLat ≈ 0.000174533, c ≈ 0.000174533, d ≈ 1.1119 km, returned
        // as about 1112 m.
        double mLat = deg2rad(meLat - storeLat);
        double mLng = deg2rad(meLng - storeLng);

        Double a = Math.sin(mLat / 2) * Math.sin(mLat / 2) + Math.cos(deg2rad(storeLat)) * Math.cos(deg2rad(meLat)) * Math.sin(mLng / 2) * Math.sin(mLng / 2);
        Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        Double d = 6371 * c; // haversine formula
        // Squaring and taking the root returns the absolute value of the distance in meters.
        return Math.sqrt(Math.pow(d * 1000, 2));
    }

    private double deg2rad(double deg) {
        return deg * Math.PI / 180.0;
    }

    /**
     * Turns every world object into a static image: inflates ar_object_view, fills in the category
     * icon, the name and, once a position is known, the distance, renders the view to a PNG and
     * points the object at that file. It runs once after the store loads and again on each
     * location fix.
     */
    private void replaceImagesByStaticViews(World world) {

        String path = getTmpPath();

        for (BeyondarObjectList beyondarList : world.getBeyondarObjectLists()) {
            for (BeyondarObject beyondarObject : beyondarList) {

                // Para crear la vista utilizamos el xml "ar_object_view"
                View view = getLayoutInflater().inflate(R.layout.ar_object_view, null);
                // Modificamos el icono
                ImageView imageView = (ImageView) view.findViewById(R.id.geoObjectImage);
                imageView.setImageBitmap(getImageForAr(mCategory.getIcon()));
                // Modificamos el texto
                TextView textView = (TextView) view.findViewById(R.id.geoObjectName);
                textView.setText(beyondarObject.getName());

                // The distance label appears once the world has a position, that is anything but
                // the unset 0, 0.
                if (mWorld.getLatitude() != 0 || mWorld.getLongitude() != 0) {
                    //Modificamos distancia
                    TextView textDistance = (TextView) view.findViewById(R.id.geoObjectDistance);
                    // Arguments go in the interleaved order the method expects: store latitude,
                    // user latitude, store longitude, user longitude.
                    Double distance = distanceinMeters(mStore.getLat(), mWorld.getLatitude(), mStore.getLon(), mWorld.getLongitude());
                    beyondarObject.setDistanceFromUser(distance);
                    // The int cast truncates, so 1111.9 m is shown as "1111 m".
                    textDistance.setText(((int) beyondarObject.getDistanceFromUser()) + " m");
                }

                try {
                    // The single object is created with id 1, so each redraw overwrites the same
                    // "store 1.png".
                    String uniqueFileName = "store " + beyondarObject.getId() + ".png";
                    ImageUtils.storeView(view, path, uniqueFileName);

                    beyondarObject.setImageUri(path + uniqueFileName);
                } catch (IOException e) {
                    // If the view cannot be written, the object keeps whatever image it had
                    // before, or the world's default image.
                    e.printStackTrace();
                }
            }
        }
    }

    private String getTmpPath() {
        // Folder under the app's private files directory; cleanTempFolder removes the PNGs from
        // this same path.
        return this.getFilesDir().getAbsoluteFile() + "/tmp/norrerex/";
    }

    // Limpiar la carpeta de los GO
    private void cleanTempFolder() {
        // Does nothing if the folder does not exist yet; only files whose names begin with
        // "store", the ones written above, are deleted.
        File folder = new File(getTmpPath());
        if (folder.isDirectory()) {
            String[] children = folder.list();
            for (int i = 0; i < children.length; i++) {
                if (children[i].startsWith("store")) {
                    new File(folder, children[i]).delete();
                }
            }
        }
    }

    private Bitmap getImageForAr(byte[] inImage) {
        // BitmapFactory returns null for bytes it cannot decode, which leaves the image view
        // empty.
        return BitmapFactory.decodeByteArray(inImage, 0, inImage.length);
    }

    private void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up deletes the rendered PNGs before leaving; the single case has no break and
                // falls through to the default handling.
                cleanTempFolder();
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    //Estas lineas nos permiten pedir el acceso a la ubicación
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings screen's result code does not say whether location was switched on, so both
        // results recheck the setting and either finish or start updates.
        if (requestCode == REQ_LOCATION_ACCESS) {
            if (resultCode == Activity.RESULT_OK) {
                if (!isLocationEnabled(getBaseContext())) {
                    finish();
                } else {
                    // A 0 ms, 0 m minimum asks the GPS provider for every fix it produces.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                    BeyondarLocationManager.enable();
                    BeyondarLocationManager.addLocationListener(this);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (!isLocationEnabled(getBaseContext())) {
                    finish();
                } else {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                    BeyondarLocationManager.enable();
                    BeyondarLocationManager.addLocationListener(this);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With location off, the dialog lets the user open the system settings, which returns
        // through onActivityResult, or leave the activity.
        if (!isLocationEnabled(getBaseContext())) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getResources().getString(R.string.enable_location));
            alertDialog.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(settingsIntent, REQ_LOCATION_ACCESS);
                }
            });
            alertDialog.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ARActivity.this.finish();
                }
            });
            alertDialog.show();

        } else {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            BeyondarLocationManager.enable();
            BeyondarLocationManager.addLocationListener(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The world moves first so the distance computed in replaceImagesByStaticViews uses this
        // fix.
        mWorld.setLocation(location);
        replaceImagesByStaticViews(mWorld);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both listeners and the manager are stopped while paused; onResume starts them again.
        locationManager.removeUpdates(this);
        BeyondarLocationManager.removeLocationListener(this);
        BeyondarLocationManager.disable();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops onPostExecute from building the scene on a destroyed activity;
        // onCancelled closes the database instead.
        if (this.TaskAsincrono != null && this.TaskAsincrono.getStatus() != AsyncTask.Status.FINISHED) {
            this.TaskAsincrono.cancel(true);
        }
        // Detaches this world from the static manager so it no longer receives positions after
        // destroy.
        BeyondarLocationManager.removeWorldLocationUpdate(mWorld);
    }

    /**
     * Loads the store and its category off the main thread: the database is opened in
     * onPreExecute, read in doInBackground and closed after the scene is built or on cancel.
     */
    public class TaskAsincrono extends AsyncTask<Void, Void, Boolean> {

        private NorrerexDB db;

        protected void onPreExecute() {
            this.db = new NorrerexDB(
                    getApplicationContext());
        }

        protected Boolean doInBackground(Void... params) {
            mStore = this.db.getStoreById(sid);
            // The category is looked up from the store just read, so the store must load first.
            mCategory = this.db.getCategoryById(mStore.getCategory());
            return true;
        }

        protected void onCancelled() {
            this.db.close();
        }

        protected void onPostExecute(Boolean out) {
            if (isCancelled()) {
                this.db.close();
            } else {
                // Sentencias para la creacion de BeyondarObjects
                GeoObject go1 = new GeoObject(1l);
                // The object's position is the store's stored latitude and longitude.
                go1.setGeoPosition(mStore.getLat(), mStore.getLon());
                go1.setName(mStore.getName());
                mWorld.addBeyondarObject(go1);

                // Configuracion del mapa tipo radar
                mRadarPlugin = new RadarWorldPlugin(getApplicationContext());
                mRadarPlugin.setRadarView(mRadarView);
                // 3000 m matches the seek bar's starting progress; later drags change it through
                // onProgressChanged.
                mRadarPlugin.setMaxDistance(3000);
                mRadarPlugin.setListColor(0, Color.RED);
                mRadarPlugin.setListDotRadius(0, 3);

                mBeyondarFragment.setWorld(mWorld);

                mWorld.addPlugin(mRadarPlugin);

                // Let's reduce the distances a little
                mBeyondarFragment.setPullCloserDistance(20);
                mBeyondarFragment.setPushAwayDistance(20);

                mBeyondarFragment.setMaxDistanceToRender(3000);

                // First drawing happens before any fix may have arrived; the distance label is
                // left out while the world is still at 0, 0.
                replaceImagesByStaticViews(mWorld);
                // The database closes only after both reads and the scene setup are done.
                this.db.close();

            }
        }
    }
}
