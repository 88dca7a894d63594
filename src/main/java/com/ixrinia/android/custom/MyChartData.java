package com.ixrinia.android.custom;

/**
 * One bar of a MyChart: its label and its value as the server sent it.
 */
public class MyChartData {
    private final String label;
    private final String value;

    public MyChartData(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The value as a number; an empty or non-numeric value counts as 0.
     */
    public float getNumber() {
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
