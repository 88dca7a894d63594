/*
 * Stand-in for Play services' CameraUpdate (the Play services app is not on any machine here):
 * the target to centre on and the zoom, NaN where the zoom stays as it is.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
