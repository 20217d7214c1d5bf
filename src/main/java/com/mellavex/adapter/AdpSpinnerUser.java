/*
 * Feeds a spinner of access levels, inflating each row from adp_users_spinner and labelling it
 * with the level's full name. The closed spinner hides the checkbox and shows gray text. The open
 * list hides the arrow, ticks each checkbox from the item's checked flag and writes later ticks
 * back to that same AccessLevel object. The list passed in therefore also holds the selection
 * state the caller reads afterwards. Row 0 is a hint row in the primary colour with no checkbox.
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
import com.mellavex.models.AccessLevel;
import com.mellavex.tools.FontHelper;

import java.util.ArrayList;

public class AdpSpinnerUser extends BaseAdapter {
    private Context mContext;
    /**
     * Shared with the caller: checkbox changes in the drop-down set the checked flag on these
     * objects in place.
     */
    private ArrayList<AccessLevel> mAccessLevelList;


    public AdpSpinnerUser(Context mContext, ArrayList<AccessLevel> mAccessLevelList) {
        this.mContext = mContext;
        this.mAccessLevelList = mAccessLevelList;
    }

    @Override
    public int getCount() {
        return mAccessLevelList.size();
    }

    @Override
    public Object getItem(int i) {
        return mAccessLevelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Inflated with a null parent, so the root's XML layout params are not applied, and a new
        // view is built on each call.
        View getluserView = LayoutInflater.from(mContext).inflate(R.layout.adp_users_spinner, null);
        TextView txt = getluserView.findViewById(R.id.text_view_name);
        CheckBox checkBox = getluserView.findViewById(R.id.checkBox_add_user);
        checkBox.setVisibility(View.INVISIBLE);
        txt.setText(mAccessLevelList.get(i).getFullName());

        txt.setTextColor(mContext.getResources().getColor(R.color.text_gray));

        FontHelper.applyTypefaceToAll(getluserView, mContext);
        return getluserView;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {

        View getluserView = LayoutInflater.from(mContext).inflate(R.layout.adp_users_spinner, null);
        TextView txt = getluserView.findViewById(R.id.text_view_name);
        CheckBox checkBox = getluserView.findViewById(R.id.checkBox_add_user);
        ImageView image = getluserView.findViewById(R.id.image_view_arrow);
        image.setVisibility(View.INVISIBLE);
        // Only a true flag is applied; a false flag leaves the checkbox in whatever state the
        // freshly inflated layout gives it.
        if (mAccessLevelList.get(i).getChecked()) {
            checkBox.setChecked(true);
        }
        txt.setText(mAccessLevelList.get(i).getFullName());

        if (i == 0) {
            txt.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            checkBox.setVisibility(View.INVISIBLE);
        } else
            txt.setTextColor(mContext.getResources().getColor(R.color.black));

        // Registered after the stored flag is restored, so that restore does not fire the
        // listener. Each later tick stores the new state on item i, for example ticking row 2 sets
        // entry 2's checked flag to true.
        checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            mAccessLevelList.get(i).setChecked(b);

        });

        FontHelper.applyTypefaceToAll(getluserView, mContext);
        return getluserView;
    }

}
