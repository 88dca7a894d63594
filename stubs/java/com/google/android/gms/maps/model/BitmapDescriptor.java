/*
 * Stand-in for Play services' BitmapDescriptor (the Play services app is not on any machine
 * here): a default marker's hue in degrees.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
