/*
 * Stand-in for the bar chart library's BarDataSet, which no registry here serves.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {
    final List<BarEntry> entries;
    final String label;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }
}
