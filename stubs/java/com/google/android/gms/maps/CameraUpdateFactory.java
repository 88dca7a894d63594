/*
 * Stand-in for Play services' CameraUpdateFactory (the Play services app is not on any machine
 * here). Zoom z shows 256 * 2^z pixels per 360 degrees, as the web map tiles do.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    static final float MAX_ZOOM = 21;

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, Float.NaN);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position.target, position.zoom);
    }

    /**
     * Centres on the bounds at the largest zoom that fits them in width by height less the padding.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double pixelsPerDegree = Math.min((width - 2 * padding) / Math.max(lngSpan, 1e-9), (height - 2 * padding) / Math.max(latSpan, 1e-9));
        float zoom = (float) Math.min(MAX_ZOOM, Math.log(pixelsPerDegree * 360 / 256) / Math.log(2));
        return new CameraUpdate(bounds.getCenter(), zoom);
    }
}
