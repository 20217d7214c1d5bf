package com.mellavex.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView meant to sit inside another list, where it must report its full height
 * instead of scrolling by itself.
 */
public class SecondLevelExpandableListView extends ExpandableListView {

    public SecondLevelExpandableListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Measure with a very large height limit so the nested list shows all its rows
        int expandSpec = View.MeasureSpec.makeMeasureSpec(999999,

                View.MeasureSpec.AT_MOST);
        // Only the height is overridden; the width spec from the parent is passed through
        // unchanged.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
