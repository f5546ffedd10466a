// Stand-in for the BeyondAR library (AR renderer on camera and sensors), kept to the members this app calls.
package com.beyondar.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beyondar.android.view.OnClickBeyondarObjectListener;
import com.beyondar.android.world.World;

/**
 * Shows a plain dark area where the camera and the AR objects would be, and keeps the settings
 * the app hands it.
 */
public class BeyondarFragmentSupport extends Fragment {

    private int sensorDelay;
    private World world;
    private float pullCloserDistance;
    private float pushAwayDistance;
    private float maxDistanceToRender;
    private float distanceFactor;
    private OnClickBeyondarObjectListener onClickBeyondarObjectListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xFF202428);
        return view;
    }

    public void setSensorDelay(int sensorDelay) {
        this.sensorDelay = sensorDelay;
    }

    public void setWorld(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }

    public void setPullCloserDistance(float distance) {
        this.pullCloserDistance = distance;
    }

    public void setPushAwayDistance(float distance) {
        this.pushAwayDistance = distance;
    }

    public void setMaxDistanceToRender(float distance) {
        this.maxDistanceToRender = distance;
    }

    public void setDistanceFactor(float factor) {
        this.distanceFactor = factor;
    }

    public void setOnClickBeyondarObjectListener(OnClickBeyondarObjectListener listener) {
        this.onClickBeyondarObjectListener = listener;
    }
}
