/*
 * Stand-in for Play services' OnMapReadyCallback (the Play services app is not on any machine here).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
