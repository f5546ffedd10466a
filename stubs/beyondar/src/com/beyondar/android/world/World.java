// Stand-in for the BeyondAR library (AR renderer on camera and sensors), kept to the members this app calls.
package com.beyondar.android.world;

import android.content.Context;
import android.location.Location;

import com.beyondar.android.plugin.radar.RadarWorldPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * The objects to show and the user's position. All objects go into one list.
 */
public class World {

    private final Context context;
    private final List<BeyondarObjectList> beyondarObjectLists = new ArrayList<BeyondarObjectList>();
    private final List<RadarWorldPlugin> plugins = new ArrayList<RadarWorldPlugin>();
    private int defaultImage;
    private double latitude;
    private double longitude;

    public World(Context context) {
        this.context = context;
    }

    public void setDefaultImage(int defaultImage) {
        this.defaultImage = defaultImage;
    }

    public void addBeyondarObject(BeyondarObject beyondarObject) {
        if (beyondarObjectLists.isEmpty()) {
            beyondarObjectLists.add(new BeyondarObjectList());
        }
        beyondarObjectLists.get(0).add(beyondarObject);
    }

    public List<BeyondarObjectList> getBeyondarObjectLists() {
        return beyondarObjectLists;
    }

    public void setLocation(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void addPlugin(RadarWorldPlugin plugin) {
        plugins.add(plugin);
    }

    /**
     * Test hook: the plugins added to this world.
     */
    public List<RadarWorldPlugin> getPlugins() {
        return plugins;
    }
}
