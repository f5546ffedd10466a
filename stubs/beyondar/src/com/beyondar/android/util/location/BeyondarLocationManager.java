// Stand-in for the BeyondAR library (AR renderer on camera and sensors), kept to the members this app calls.
package com.beyondar.android.util.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.beyondar.android.world.World;

import java.util.ArrayList;
import java.util.List;

/**
 * While enabled, hands each GPS fix to the registered worlds (as their location) and then to the
 * registered listeners.
 */
public final class BeyondarLocationManager {

    private static final List<World> worlds = new ArrayList<World>();
    private static final List<LocationListener> listeners = new ArrayList<LocationListener>();
    private static LocationManager locationManager;
    private static LocationManager enabledOn;
    private static final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            for (World world : new ArrayList<World>(worlds)) {
                world.setLocation(location);
            }
            for (LocationListener listener : new ArrayList<LocationListener>(listeners)) {
                listener.onLocationChanged(location);
            }
        }
    };

    private BeyondarLocationManager() {
    }

    public static void setLocationManager(LocationManager manager) {
        locationManager = manager;
    }

    public static void addWorldLocationUpdate(World world) {
        if (!worlds.contains(world)) {
            worlds.add(world);
        }
    }

    public static void removeWorldLocationUpdate(World world) {
        worlds.remove(world);
    }

    public static void addLocationListener(LocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeLocationListener(LocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Registers for GPS fixes on the location manager last set, dropping an earlier registration.
     */
    public static void enable() {
        disable();
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener, Looper.getMainLooper());
        enabledOn = locationManager;
    }

    public static void disable() {
        if (enabledOn != null) {
            enabledOn.removeUpdates(gpsListener);
            enabledOn = null;
        }
    }
}
