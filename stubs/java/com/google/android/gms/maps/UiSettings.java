/*
 * Stand-in for Play services' map UiSettings (the Play services app is not on any machine here):
 * it keeps the switches it is given.
 */
package com.google.android.gms.maps;

public class UiSettings {
    boolean mapToolbarEnabled = true, myLocationButtonEnabled;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
