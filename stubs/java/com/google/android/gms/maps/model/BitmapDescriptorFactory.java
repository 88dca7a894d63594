/*
 * Stand-in for Play services' BitmapDescriptorFactory (the Play services app is not on any machine here).
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
