// Stand-in for MPAndroidChart's PieDataSet: the entries of a pie with their colours and value typeface.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.List;

public class PieDataSet {

    private final List<PieEntry> entries;
    private int[] colors = {Color.rgb(64, 89, 128)};
    private Typeface valueTypeface;

    /**
     * The label is dropped here, while MPAndroidChart's PieDataSet keeps it as the set label.
     */
    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }
}
