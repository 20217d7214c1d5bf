// Stand-in for TableFixHeaders: shows an adapter's cells as a table whose first row and first column stay in place while the body scrolls.
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.inqbarna.tablefixheaders.adapters.TableAdapter;

public class TableFixHeaders extends LinearLayout {

    private TableAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            build();
        }
    };

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(TableAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        build();
    }

    // Layout: [corner | header row (scrolls sideways)] over a vertical scroll of
    // [first column | body (scrolls sideways)]; the header row follows the body's sideways scroll.
    private void build() {
        removeAllViews();
        if (adapter == null) return;
        Context context = getContext();
        int rows = adapter.getRowCount(), columns = adapter.getColumnCount();

        LinearLayout headerRow = row(-1, columns);
        LockedScroll headerScroll = new LockedScroll(context);
        headerScroll.setHorizontalScrollBarEnabled(false);
        headerScroll.addView(headerRow);
        LinearLayout top = new LinearLayout(context);
        top.addView(cell(-1, -1));
        top.addView(headerScroll, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout firstColumn = new LinearLayout(context);
        firstColumn.setOrientation(VERTICAL);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(VERTICAL);
        for (int r = 0; r < rows; r++) {
            firstColumn.addView(cell(r, -1));
            body.addView(row(r, columns));
        }
        LockedScroll bodyScroll = new LockedScroll(context);
        bodyScroll.addView(body);
        bodyScroll.follower = headerScroll;
        headerScroll.follower = bodyScroll;
        LinearLayout lower = new LinearLayout(context);
        lower.addView(firstColumn);
        lower.addView(bodyScroll, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ScrollView verticalScroll = new ScrollView(context);
        verticalScroll.addView(lower);
        addView(verticalScroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private LinearLayout row(int row, int columns) {
        LinearLayout layout = new LinearLayout(getContext());
        for (int c = 0; c < columns; c++) layout.addView(cell(row, c));
        return layout;
    }

    private View cell(int row, int column) {
        // Every cell is built up front and always gets null as convertView, and any data change
        // rebuilds the whole table. TableFixHeaders instead lays out only the cells in view and
        // hands recycled views back to getView as convertView.
        View view = adapter.getView(row, column, null, this);
        view.setLayoutParams(new LayoutParams(adapter.getWidth(column), adapter.getHeight(row)));
        return view;
    }

    // A sideways scroll that moves its follower to the same position.
    private static class LockedScroll extends HorizontalScrollView {
        LockedScroll follower;

        LockedScroll(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (follower != null && follower.getScrollX() != l) follower.scrollTo(l, 0);
        }
    }
}
