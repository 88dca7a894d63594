/*
 * Stand-in for Play services' GoogleMap (the Play services app is not on any machine here). It
 * keeps its markers, camera and settings, shows each marker in its place in the map's frame as a
 * small label tinted by the marker's hue, and a tap on that label is the info-window tap.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final FrameLayout frame;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private boolean myLocationEnabled;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(FrameLayout frame) {
        this.frame = frame;
        frame.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                placeMarkers();
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(frame, options, markers);
        marker.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        markers.add(marker);
        placeMarkers();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        if (!Float.isNaN(update.zoom)) zoom = update.zoom;
        placeMarkers();
    }

    /**
     * This stub jumps to the target at once, with no animation over time. Play services animates
     * the camera.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public float getCameraZoom() {
        return zoom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * This stub only stores the flag. Play services throws SecurityException when no location
     * permission is granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    private void placeMarkers() {
        double pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
        for (Marker marker : markers) {
            View view = marker.getView();
            view.setTranslationX((float) (frame.getWidth() / 2 + (marker.getPosition().longitude - target.longitude) * pixelsPerDegree));
            view.setTranslationY((float) (frame.getHeight() / 2 - (marker.getPosition().latitude - target.latitude) * pixelsPerDegree));
        }
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
