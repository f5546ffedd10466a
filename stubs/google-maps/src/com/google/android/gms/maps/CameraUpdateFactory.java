// Stand-in for the Google Maps Android library, kept to the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, Float.NaN);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    /**
     * Targets the centre of the bounds; nothing is drawn, so the padding and the zoom stay as they
     * are.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Unlike the library, which zooms to fit the padded bounds, this only recentres.
        return new CameraUpdate(bounds.getCenter(), Float.NaN);
    }
}
