/*
 * Supplies the TableFixHeaderAdapter with cell views and sizes. Every kind of cell, sections
 * included, is a new BasicCellViewGroup, the column widths follow the header list, and all rows
 * share one height. isSection always returns false, so no row is treated as a section.
 */
package com.mellavex.DRP.reports;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import miguelbcr.ui.tableFixHeadesWrapper.TableFixHeaderAdapter;

/**
 * The report table: a fixed header row, a first column of row numbers, and one cell per shown
 * column. Every cell is a BasicCellViewGroup.
 */
public class BasicTableFixHeaderAdapter extends TableFixHeaderAdapter<String, BasicCellViewGroup, String,
        BasicCellViewGroup, List<String>, BasicCellViewGroup, BasicCellViewGroup, BasicCellViewGroup> {

    // BasicCellViewGroup gives its text a height of 200 pixels
    private static final int ROW_HEIGHT = 200;

    private final Context mContext;
    /**
     * Column titles; only their count is used here, read again each time getHeaderWidths runs.
     */
    private final List<String> header;

    public BasicTableFixHeaderAdapter(Context context, List<String> header) {
        super(context);
        mContext = context;
        this.header = header;
    }

    @Override
    public BasicCellViewGroup inflateFirstHeader() {
        return new BasicCellViewGroup(mContext);
    }

    @Override
    public BasicCellViewGroup inflateHeader() {
        return new BasicCellViewGroup(mContext);
    }

    @Override
    public BasicCellViewGroup inflateFirstBody() {
        return new BasicCellViewGroup(mContext);
    }

    @Override
    public BasicCellViewGroup inflateBody() {
        return new BasicCellViewGroup(mContext);
    }

    @Override
    public BasicCellViewGroup inflateSection() {
        return new BasicCellViewGroup(mContext);
    }

    @Override
    public List<Integer> getHeaderWidths() {
        // density turns the dp values below into pixels.
        float density = mContext.getResources().getDisplayMetrics().density;
        List<Integer> widths = new ArrayList<>();
        // The first width is for the row-number column (60 dp), followed by 120 dp for each header
        // entry. Example: density 2 with 3 headers gives [120, 240, 240, 240].
        widths.add((int) (60 * density));
        for (int i = 0; i < header.size(); i++)
            widths.add((int) (120 * density));
        return widths;
    }

    @Override
    public int getHeaderHeight() {
        // Unlike the widths, the heights are plain pixels and are not multiplied by density.
        return ROW_HEIGHT;
    }

    @Override
    public int getSectionHeight() {
        return ROW_HEIGHT;
    }

    @Override
    public int getBodyHeight() {
        return ROW_HEIGHT;
    }

    @Override
    public boolean isSection(List<List<String>> items, int row) {
        return false;
    }
}
