/*
 * A table cell view for the fixed-header table wrapper: a single TextView inflated from a stock
 * platform layout. Each binder method fills it for the corner cell, the column headers, the
 * row-number column, the body cells or the section rows. Body binding turns cells containing a URL
 * into a link that opens ActivityImagePreview and maps "true" and "false" to fixed labels. The
 * text color and click listener are reset before each bind, so a view that is bound again does not
 * keep a previous cell's link.
 */
package com.mellavex.DRP.reports;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mellavex.DRP.ActivityImagePreview;
import com.mellavex.DRP.R;
import com.mellavex.tools.FontHelper;

import java.util.List;

import miguelbcr.ui.tableFixHeadesWrapper.TableFixHeaderAdapter;

public class BasicCellViewGroup extends FrameLayout
        implements TableFixHeaderAdapter.FirstHeaderBinder<String>,
        TableFixHeaderAdapter.HeaderBinder<String>,
        TableFixHeaderAdapter.FirstBodyBinder<List<String>>,
        TableFixHeaderAdapter.BodyBinder<List<String>>,
        TableFixHeaderAdapter.SectionBinder<List<String>> {

    public TextView textView;
    private Context context;

    public BasicCellViewGroup(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(android.R.layout.test_list_item, this, true);

        textView = findViewById(android.R.id.text1);
        // Every cell gets a fixed height of 200 pixels.
        textView.setHeight(200);
    }

    @Override
    public void bindFirstHeader(String data) {
        this.textView.setText(data);
        this.textView.setTypeface(FontHelper.getTypeFace(this.context));
        this.textView.setGravity(Gravity.CENTER);
        this.textView.setTextColor(this.context.getResources().getColor(R.color.black));
        this.textView.setBackgroundColor(this.context.getResources().getColor(R.color.gray));
    }

    @Override
    public void bindHeader(String data, int column) {
        this.textView.setText(data);
        this.textView.setTypeface(FontHelper.getTypeFace(this.context));
        this.textView.setGravity(Gravity.CENTER);
        this.textView.setTextColor(this.context.getResources().getColor(R.color.black));
        this.textView.setBackgroundColor(this.context.getResources().getColor(R.color.gray));
    }

    @Override
    public void bindFirstBody(List<String> data, int row) {
        // Shows a 1-based row number, so row 0 shows 1; the row data is not used.
        this.textView.setText(String.valueOf(row + 1));
        this.textView.setTypeface(FontHelper.getTypeFace(this.context));
        this.textView.setGravity(Gravity.CENTER);
        this.textView.setTextColor(this.context.getResources().getColor(R.color.black));
    }

    @Override
    public void bindBody(List<String> data, int row, int column) {

        this.textView.setTextColor(this.context.getResources().getColor(R.color.black));
        // Clears any listener left from an earlier bind before deciding whether this cell is a
        // link.
        this.textView.setOnClickListener(null);
        // Any cell containing "http" is treated as a link. It shows the "has" label in the primary
        // dark color, and a tap opens ActivityImagePreview with https replaced by http in the
        // "url" extra.
        if (data.get(column).contains("http") || data.get(column).contains("https")) {
            this.textView.setText(context.getString(R.string.has));
            this.textView.setTextColor(this.context.getResources().getColor(R.color.colorPrimaryDark));
            this.textView.setOnClickListener(v -> context.startActivity(new Intent(context, ActivityImagePreview.class).putExtra("url", data.get(column).replace("https", "http"))));
        } else if (data.get(column).equals("true"))
            this.textView.setText("ورودی");
        else if (data.get(column).equals("false"))
            this.textView.setText("خروجی");
        else {
            this.textView.setText(data.get(column));
            this.textView.setTextColor(this.context.getResources().getColor(R.color.black));
            this.textView.setOnClickListener(null);
        }

        this.textView.setTypeface(FontHelper.getTypeFace(this.context));
        this.textView.setGravity(Gravity.CENTER);
    }

    @Override
    public void bindSection(List<String> data, int section, int column) {
        // Column 0 of a section row shows "Section:" plus the 1-based section number, and the
        // other columns stay blank.
        this.textView.setText(column == 0 ? "Section:" + (section + 1) : "");
        this.textView.setTypeface(FontHelper.getTypeFace(this.context));
        this.textView.setGravity(Gravity.CENTER);
    }
}
