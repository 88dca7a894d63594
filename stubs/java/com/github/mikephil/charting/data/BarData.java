/*
 * Stand-in for the bar chart library's BarData, which no registry here serves.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {
    private final BarDataSet dataSet;

    public BarData(BarDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public List<BarEntry> getEntries() {
        return dataSet.entries;
    }

    public String getLabel() {
        return dataSet.label;
    }
}
