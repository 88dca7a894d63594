/*
 * Stand-in for the bar chart library's BarChart, which no registry here serves: plain bars, as
 * high as their values against the largest, each with its label under it, and the data set's
 * label at the top.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    private final Paint barPaint = new Paint(), textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.rgb(0x43, 0x5f, 0x9c));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data, this stub draws nothing. MPAndroidChart's Chart draws its no-data text
        // instead.
        if (data == null || data.getEntries().isEmpty()) return;
        canvas.drawText(data.getLabel(), getWidth() / 2f, textPaint.getTextSize(), textPaint);
        float max = 0;
        for (BarEntry entry : data.getEntries()) max = Math.max(max, entry.getY());
        float slot = getWidth() / (float) data.getEntries().size(), bottom = getHeight() - textPaint.getTextSize() * 2;
        float height = bottom - textPaint.getTextSize() * 2;
        for (BarEntry entry : data.getEntries()) {
            float left = entry.getX() * slot, top = max > 0 ? bottom - height * entry.getY() / max : bottom;
            canvas.drawRect(left + slot / 4, top, left + slot * 3 / 4, bottom, barPaint);
            canvas.drawText(String.valueOf(entry.getData()), left + slot / 2, getHeight() - textPaint.getTextSize() / 2, textPaint);
        }
    }
}
