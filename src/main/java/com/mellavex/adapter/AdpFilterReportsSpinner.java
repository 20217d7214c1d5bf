/*
 * Feeds a spinner of Name entries used as report filters. The closed spinner shows the selected
 * name in gray with no checkbox, while each drop-down row shows a checkbox tied to the entry's
 * checked flag. Ticking or clearing a box writes the flag back into the shared list and calls
 * filtersChanged on the hosting ActivityReportTest, so the context must be that activity. Position
 * 0 is drawn in the primary colour without a checkbox.
 */
package com.mellavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavex.DRP.R;
import com.mellavex.DRP.reports.ActivityReportTest;
import com.mellavex.models.Name;
import com.mellavex.tools.FontHelper;

import java.util.ArrayList;

public class AdpFilterReportsSpinner extends BaseAdapter
{
    private Context mContext;
    private ArrayList<Name> mNamesList;

    public AdpFilterReportsSpinner(Context context, ArrayList<Name> namesList) {
        this.mContext = context;
        this.mNamesList = namesList;
    }


    @Override
    public int getCount()
    {
        return mNamesList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mNamesList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = LayoutInflater.from(mContext).inflate(R.layout.adp_users_spinner, null);

        TextView textViewName = row.findViewById(R.id.text_view_name);
        CheckBox checkBoxAddUsers = row.findViewById(R.id.checkBox_add_user);

        // The closed view never shows a checkbox, only the name.
        checkBoxAddUsers.setVisibility(View.INVISIBLE);
        textViewName.setText(mNamesList.get(position).getValue());
        textViewName.setTextColor(mContext.getResources().getColor(R.color.text_gray));

        FontHelper.applyTypefaceToAll(row, mContext);

        return row;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent)
    {
        View row = LayoutInflater.from(mContext).inflate(R.layout.adp_users_spinner, null);

        TextView textViewName = row.findViewById(R.id.text_view_name);
        CheckBox checkBoxAddUsers = row.findViewById(R.id.checkBox_add_user);
        ImageView imageViewArrow = row.findViewById(R.id.image_view_arrow);

        // The arrow is hidden in drop-down rows, so only the closed view keeps it.
        imageViewArrow.setVisibility(View.INVISIBLE);

        // The box is ticked before the listener is attached, so restoring a saved state does not
        // call filtersChanged; unchecked entries rely on the new box's layout default.
        if (mNamesList.get(position).getChecked())
            checkBoxAddUsers.setChecked(true);
        textViewName.setText(mNamesList.get(position).getValue());
        // Position 0 gets the primary colour and no visible checkbox, so it cannot be toggled from
        // the list.
        if (position == 0)
        {
            textViewName.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            checkBoxAddUsers.setVisibility(View.INVISIBLE);
        }
        else
            textViewName.setTextColor(mContext.getResources().getColor(R.color.black));


        // Casts mContext to ActivityReportTest, so any other context throws ClassCastException on
        // the first toggle.
        checkBoxAddUsers.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            mNamesList.get(position).setChecked(isChecked);
            ((ActivityReportTest) mContext).filtersChanged();
        });

        FontHelper.applyTypefaceToAll(row, mContext);

        return row;
    }
}
