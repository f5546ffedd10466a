// Stand-in for the BeyondAR library (AR renderer on camera and sensors), kept to the members this app calls.
package com.beyondar.android.plugin.radar;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the radar settings the app hands it; the radar draws nothing.
 */
public class RadarWorldPlugin {

    private final Context context;
    private final Map<Integer, Integer> listColors = new HashMap<Integer, Integer>();
    private final Map<Integer, Float> listDotRadii = new HashMap<Integer, Float>();
    private RadarView radarView;
    private double maxDistance;

    public RadarWorldPlugin(Context context) {
        this.context = context;
    }

    public void setRadarView(RadarView radarView) {
        this.radarView = radarView;
    }

    public void setMaxDistance(double maxDistance) {
        this.maxDistance = maxDistance;
    }

    /**
     * Test hook: the radar's range in meters.
     */
    public double getMaxDistance() {
        return maxDistance;
    }

    public void setListColor(int listType, int color) {
        listColors.put(listType, color);
    }

    public void setListDotRadius(int listType, float radius) {
        listDotRadii.put(listType, radius);
    }
}
