// Stand-in for the Google Maps Android library, kept to the members this app calls.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a plain light area where the map would be.
 */
public class MapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xFFE8E4D8);
        return view;
    }

    public GoogleMap getMap() {
        if (map == null) {
            // Never null here, while the library's getMap can return null before the map is ready.
            map = new GoogleMap(getActivity());
        }
        return map;
    }
}
