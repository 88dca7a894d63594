/*
 * Stand-in for Play services' Marker (the Play services app is not on any machine here): a small
 * label in the map's frame, tinted by its icon's hue; remove() takes it off the map.
 */
package com.google.android.gms.maps.model;

import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

public class Marker {
    private final FrameLayout frame;
    private final List<Marker> markers;
    private final TextView view;
    private final LatLng position;
    private float hue;
    private Object tag;

    public Marker(FrameLayout frame, MarkerOptions options, List<Marker> markers) {
        this.frame = frame;
        this.markers = markers;
        this.position = options.position;
        view = new TextView(frame.getContext());
        view.setText(options.title);
        view.setTextColor(Color.BLACK);
        view.setPadding(8, 4, 8, 4);
        setIcon(BitmapDescriptorFactory.defaultMarker(0));
        frame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public TextView getView() {
        return view;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return view.getText().toString();
    }

    public float getHue() {
        return hue;
    }

    public void setIcon(BitmapDescriptor icon) {
        hue = icon.hue;
        view.setBackgroundColor(Color.HSVToColor(new float[]{hue, 0.6f, 1f}));
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        frame.removeView(view);
        markers.remove(this);
    }
}
