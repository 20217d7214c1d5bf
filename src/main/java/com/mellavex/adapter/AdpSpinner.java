/*
 * Supplies a spinner with plain text rows built in code from a list of strings, with no layout
 * inflation. The closed spinner shows the chosen string in gray with a down arrow on the left and
 * the caller's drawable on the right. The open list shows each string centred on white, with the
 * first entry in the primary colour. Both paths apply the FontHelper typeface to each row.
 */
package com.mellavex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellavex.DRP.R;
import com.mellavex.tools.FontHelper;

import java.util.List;

public class AdpSpinner extends BaseAdapter {
    private Context mContext;
    private List<String> mItems;
    /**
     * Drawn at the right edge of the closed spinner's text; passing null leaves that side empty.
     */
    private Drawable mDrawable;

    public AdpSpinner(Context mContext, List<String> mItems,Drawable drawable) {
        this.mContext = mContext;
        this.mItems = mItems;
        this.mDrawable=drawable;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mItems.get(i);

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A new TextView is built on each call, so the recycled view argument plays no part and no
        // state carries between rows.
        TextView txt = new TextView(mContext);
        txt.setGravity(Gravity.CENTER);
        txt.setText(mItems.get(i));
        txt.setPadding(25, 0, 15, 0);
        // Order is left, top, right, bottom: the fixed arrow goes on the left and mDrawable on the
        // right, each at its intrinsic size.
        txt.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_arrow_down_orange), null, mDrawable, null);

        txt.setTextColor(mContext.getResources().getColor(R.color.text_gray));
        txt.setTypeface(FontHelper.getTypeFace(mContext));
        return txt;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup parent) {
        TextView txt = new TextView(mContext);
        txt.setGravity(Gravity.CENTER);
        txt.setText(mItems.get(i));
        txt.setPadding(0, 25, 0, 25);


        // the first entry acts as the hint and is highlighted
        if (i == 0)
            txt.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        else txt.setTextColor(mContext.getResources().getColor(R.color.black));

        txt.setTypeface(FontHelper.getTypeFace(mContext));
        txt.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        return txt;
    }

}
