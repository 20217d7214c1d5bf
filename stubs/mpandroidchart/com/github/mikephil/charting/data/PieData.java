// Stand-in for MPAndroidChart's PieData: the pie's data set and the style of its value labels.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

public class PieData {

    private final PieDataSet dataSet;
    private float valueTextSize = 13f;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setValueTypeface(Typeface typeface) {
        dataSet.setValueTypeface(typeface);
    }

    /** Size in dp. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }
}
