/*
 * Shows every store in the database as augmented-reality objects with a radar, and opens the
 * details screen of a store when its object is tapped. onCreate builds the world, ties it to
 * device location and starts TaskAsincrono, which loads all stores plus one category per store in
 * matching order. It then creates one GeoObject per store and keeps maps from each object to its
 * store and category, which the tap handler and the image rendering read. Images are rendered once
 * after loading into PNG files that cleanTempFolder removes on Up and on destroy. onResume asks
 * for location to be turned on or enables the location manager, and onPause disables it.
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
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrerex.muro.models.NorrerexDB;
import com.norrerex.muro.models.Category;
import com.norrerex.muro.models.Store;
import com.beyondar.android.fragment.BeyondarFragmentSupport;
import com.beyondar.android.plugin.radar.RadarView;
import com.beyondar.android.plugin.radar.RadarWorldPlugin;
import com.beyondar.android.util.ImageUtils;
import com.beyondar.android.util.location.BeyondarLocationManager;
import com.beyondar.android.view.OnClickBeyondarObjectListener;
import com.beyondar.android.world.BeyondarObject;
import com.beyondar.android.world.BeyondarObjectList;
import com.beyondar.android.world.GeoObject;
import com.beyondar.android.world.World;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ARActivityAll extends ActionBarActivity implements OnClickBeyondarObjectListener {

    /**
     * Extra key used to pass the tapped store's id to StoreDetailsActivity.
     */
    private static final String ARG_STORE_NUMBER = "store";

    private BeyondarFragmentSupport mBeyondarFragment;
    private RadarWorldPlugin mRadarPlugin;
    private RadarView mRadarView;
    private World mWorld;

    private AsyncTask<Void, Void, Boolean> TaskAsincrono = null;

    /**
     * storesList and categoriesList are parallel: index i of each describes the same store.
     */
    private ArrayList<Store> storesList = new ArrayList<Store>();
    private ArrayList<Category> categoriesList = new ArrayList<Category>();
    /**
     * Keyed by the GeoObjects created in onPostExecute, so a tapped or rendered object leads back
     * to its store and category.
     */
    private HashMap<BeyondarObject, Store> storesMap = new HashMap<BeyondarObject, Store>();
    private HashMap<BeyondarObject, Category> categoriesMap = new HashMap<BeyondarObject, Category>();

    static final int REQ_LOCATION_ACCESS = 1010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ar);

        restoreActionBar();

        mBeyondarFragment = (BeyondarFragmentSupport) getSupportFragmentManager().findFragmentById(R.id.beyondarFragment);
        // Taps on AR objects are delivered to onClickBeyondarObject.
        mBeyondarFragment.setOnClickBeyondarObjectListener(this);

        mWorld = new World(getApplicationContext());
        mWorld.setDefaultImage(R.drawable.ic_ar);

        // No listener of its own is registered here; the world receives positions through
        // addWorldLocationUpdate.
        BeyondarLocationManager.setLocationManager((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        BeyondarLocationManager.addWorldLocationUpdate(mWorld);

        mRadarView = (RadarView) findViewById(R.id.radarView);

        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

        // The task runs on every creation: a recreated activity has a new, empty world and maps
        // that need the stores too.
        this.TaskAsincrono = new TaskAsincrono().execute();
    }

    private static boolean isLocationEnabled(Context context) {
        int locationMode = 0;

        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // If the setting cannot be read, locationMode stays 0, which is LOCATION_MODE_OFF, so
        // location counts as disabled.
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    @Override
    public void onClickBeyondarObject(ArrayList<BeyondarObject> beyondarObjects) {
        // When several objects are hit, only the first is opened; its store id is looked up
        // through storesMap.
        if (beyondarObjects.size() > 0) {
            Intent intent = new Intent(getBaseContext(), StoreDetailsActivity.class);
            intent.putExtra(ARG_STORE_NUMBER, storesMap.get(beyondarObjects.get(0)).getId());
            startActivity(intent);
        }
    }

    //Genera las imagenes de los objetos, usa el mismo método que en ARActivity
    private void replaceImagesByStaticViews(World world) {

        String path = getTmpPath();

        for (BeyondarObjectList beyondarList : world.getBeyondarObjectLists()) {
            for (BeyondarObject beyondarObject : beyondarList) {

                // Para crear la vista utilizamos el xml "ar_object_view"
                View view = getLayoutInflater().inflate(R.layout.ar_object_view, null);
                // Modificamos el icono
                ImageView imageView = (ImageView) view.findViewById(R.id.geoObjectImage);
                // The icon comes from the category loaded for this object's store; a null icon
                // yields a null bitmap, leaving the image view empty.
                imageView.setImageBitmap(getImageForAr(categoriesMap.get(beyondarObject).getIcon()));
                // Modificamos el texto
                TextView textView = (TextView) view.findViewById(R.id.geoObjectName);
                textView.setText(beyondarObject.getName());

                try {
                    // The object id, unique per store, gives the file name.
                    String uniqueFileName = "store " + beyondarObject.getId() + ".png";
                    ImageUtils.storeView(view, path, uniqueFileName);

                    beyondarObject.setImageUri(path + uniqueFileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String getTmpPath() {
        return this.getFilesDir().getAbsoluteFile() + "/tmp/norrerex/";
    }

    private void cleanTempFolder() {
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

    //Obtener la imagen categoria
    private Bitmap getImageForAr(byte[] inImage) {
        // Categories without an icon return null instead of failing in decodeByteArray.
        if (inImage != null) {
            return BitmapFactory.decodeByteArray(inImage, 0, inImage.length);
        } else {
            return null;
        }
    }

    private void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Standard navigation with the app name as title and an Up arrow handled in
        // onOptionsItemSelected.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getString(R.string.app_name));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up deletes the rendered PNGs before leaving; the switch has no break and falls
                // through to the default handling.
                cleanTempFolder();
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    //Estas lineas nos permiten pedir el acceso a la ubicación
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code does not say whether location was turned on, so both results recheck the
        // setting and either finish or re-enable the location manager.
        if (requestCode == REQ_LOCATION_ACCESS) {
            if (resultCode == Activity.RESULT_OK) {
                if (!isLocationEnabled(ARActivityAll.this)) {
                    finish();
                } else {
                    BeyondarLocationManager.enable();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (!isLocationEnabled(ARActivityAll.this)) {
                    finish();
                } else {
                    BeyondarLocationManager.enable();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With location off, the dialog offers the system settings, returning through
        // onActivityResult, or leaving the activity.
        if (!isLocationEnabled(ARActivityAll.this)) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ARActivityAll.this);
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
                    ARActivityAll.this.finish();
                }
            });
            alertDialog.show();
        } else {
            BeyondarLocationManager.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops location updates while paused; onResume enables them again.
        BeyondarLocationManager.disable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The PNGs are deleted on every destroy, so a recreated instance renders its own copies
        // after its load finishes.
        cleanTempFolder();
        if (this.TaskAsincrono != null && this.TaskAsincrono.getStatus() != AsyncTask.Status.FINISHED) {
            // Cancelling keeps onPostExecute from filling the world and maps of a destroyed
            // activity; onCancelled closes the database.
            this.TaskAsincrono.cancel(true);
        }
        BeyondarLocationManager.removeWorldLocationUpdate(mWorld);
    }

    public class TaskAsincrono extends AsyncTask<Void, Void, Boolean> {

        private NorrerexDB db;

        @Override
        protected void onPreExecute() {
            this.db = new NorrerexDB(getApplicationContext());
            // Collections are replaced before loading so each run starts from empty lists and
            // maps.
            storesList = new ArrayList<Store>();
            categoriesList = new ArrayList<Category>();
            storesMap = new HashMap<BeyondarObject, Store>();
            categoriesMap = new HashMap<BeyondarObject, Category>();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Each store's category is read separately, in store order, so index i stays aligned;
            // stores sharing a category fetch it once per store.
            storesList = db.getStores();

            for (int i = 0; i < storesList.size(); i++) {
                categoriesList.add(db.getCategoryById(storesList.get(i).getCategory()));
            }
            return true;
        }

        @Override
        protected void onCancelled() {
            this.db.close();
        }

        @Override
        protected void onPostExecute(Boolean out) {

            if (isCancelled()) {
                this.db.close();
            } else {
                // Sentencias para la creacion de BeyondarObjects

                for (int i = 0; i < storesList.size(); i++) {
                    // The int index becomes the object id, giving ids 0 to n-1 that also name the
                    // PNG files.
                    GeoObject go = new GeoObject(i);
                    go.setGeoPosition(storesList.get(i).getLat(), storesList.get(i).getLon());
                    go.setName(storesList.get(i).getName());

                    // Both maps get the same key, so a tap and the renderer find the matching
                    // store and category for one object.
                    storesMap.put(go, storesList.get(i));
                    categoriesMap.put(go, categoriesList.get(i));

                    mWorld.addBeyondarObject(go);
                }

                // Configuracion del mapa tipo radar
                mRadarPlugin = new RadarWorldPlugin(getApplicationContext());
                mRadarPlugin.setRadarView(mRadarView);
                // The radar and the renderer both start at 3000 m; this screen has no seek bar to
                // change that range.
                mRadarPlugin.setMaxDistance(3000);

                mRadarPlugin.setListColor(0, Color.RED);
                mRadarPlugin.setListDotRadius(0, 3);

                mWorld.addPlugin(mRadarPlugin);

                mBeyondarFragment.setWorld(mWorld);

                // Let's reduce the distances a little
                mBeyondarFragment.setPullCloserDistance(20);
                mBeyondarFragment.setPushAwayDistance(20);

                mBeyondarFragment.setMaxDistanceToRender(3000);
                mBeyondarFragment.setDistanceFactor(3000);

                // Images are rendered once here with icon and name only; no distance label is
                // drawn on this screen.
                replaceImagesByStaticViews(mWorld);

                // The database closes only after the stores and categories have been used to build
                // the scene.
                this.db.close();
            }
        }
    }
}
