/*
 * Builds one bar data set from a list of MyChartData, with one bar per item at x positions 0, 1, 2
 * and so on, and puts it into the BarChart found on the given activity.
 */
package com.ixrinia.android.custom;

import android.app.Activity;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the BarChart at a view id with one labelled bar per MyChartData, and shows it.
 */
public class MyChart {
    private final BarChart chart;
    private final List<MyChartData> data;
    private String xHeading = "", yHeading = "";

    public MyChart(Activity activity, int viewId, List<MyChartData> data) {
        this.chart = activity.findViewById(viewId);
        this.data = data;
    }

    public void setHeadings(String xHeading, String yHeading) {
        this.xHeading = xHeading;
        this.yHeading = yHeading;
    }

    public void populateChartData() {
        List<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < data.size(); i++)
            entries.add(new BarEntry(i, data.get(i).getNumber(), data.get(i).getLabel()));
        // The x heading serves only as the chart's accessibility description; the y heading names
        // the data set.
        chart.setContentDescription(xHeading);
        chart.setData(new BarData(new BarDataSet(entries, yHeading)));
        // The chart is made visible here, so it can start hidden in the layout until data arrives.
        chart.setVisibility(View.VISIBLE);
        chart.invalidate();
    }
}
