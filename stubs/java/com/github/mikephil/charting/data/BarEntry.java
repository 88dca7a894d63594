/*
 * Stand-in for the bar chart library's BarEntry, which no registry here serves: a bar's place, its
 * value and its label.
 */
package com.github.mikephil.charting.data;

public class BarEntry {
    private final float x, y;
    private final Object data;

    public BarEntry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}
