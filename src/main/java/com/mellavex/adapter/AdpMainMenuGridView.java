/*
 * Builds the main menu grid from a title array and a parallel icon array, and routes each tap to
 * ActivityMain through createFragment. A tap first checks, in order, that a Bundle exists, that
 * its project id is non-empty and that days of credit remain, and it writes the current date into
 * the Bundle under "reportDate". The item at position 4 is further gated on the AccessLevel
 * allowing users to be added.
 */
package com.mellavex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.DRP.purchase.PurchaseActivity;
import com.mellavex.models.AccessLevel;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MethodHelper;

public class AdpMainMenuGridView extends BaseAdapter {
    private Activity mActivity;
    private String[] mTitles;
    private TypedArray mIcons;
    private Bundle mArgs;
    public static final int MONTHLY = 100;
    public static final int YEARLY = 101;


    public AdpMainMenuGridView(Activity activity, Bundle bundle) {
        this.mActivity = activity;
        // The item count comes from the titles, so the icon array needs an entry for each title; a
        // missing icon falls back to the getResourceId default of 0.
        mTitles = activity.getResources().getStringArray(R.array.main_menu_titles);
        mIcons = activity.getResources().obtainTypedArray(R.array.main_menu_icons);
        this.mArgs = bundle;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public Object getItem(int i) {
        return mTitles[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        // A recycled view reuses the holder stored in its tag, so child views are looked up only
        // on first inflation.
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.adp_main_menu_item, null);
            holder.imageViewIcon = view.findViewById(R.id.image_view_icon);
            holder.textViewTitle = view.findViewById(R.id.text_view_title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.imageViewIcon.setImageResource(mIcons.getResourceId(i, 0));
        holder.textViewTitle.setText(mTitles[i]);
        if (i == 0) {
            holder.textViewTitle.setText(holder.textViewTitle.getText().toString());
        }
        int finalI = i;
        // The listener is set again on each bind, replacing the one left from whatever position a
        // recycled view showed before.
        view.setOnClickListener( v -> {
            // A null Bundle means no company and project were chosen yet, so the tap only shows a
            // message.
            if (mArgs == null) {

                MethodHelper.showToast(mActivity, mActivity.getString(R.string.select_company_and_project_from_menu), Toast.LENGTH_SHORT);

            } else {
                // The date is written before the checks below, so it reaches the Bundle even when
                // a check stops the tap.
                mArgs.putString("reportDate", MethodHelper.getCurrentDate());

                if (mArgs.getString("projectId").length() == 0) {
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.project_is_not_selected), Toast.LENGTH_SHORT);
                } else if (mArgs.getInt("daysLeft") <= 0) {
                    new AlertDialog.Builder(mActivity).setMessage(R.string.your_company_has_not_credit)
                            .setPositiveButton(R.string.ok, (dialog, which) -> {
                                mActivity.startActivity(new Intent(mActivity, PurchaseActivity.class));
                            }).show();
                } else {
                    // Positions 0 to 5 map to fixed createFragment codes; any later position does
                    // nothing.
                    switch (finalI) {
                        case 0:
                            ((ActivityMain) mActivity).createFragment(8, mArgs);
                            break;
                        case 1:
                            ((ActivityMain) mActivity).createFragment(30, mArgs);
                            break;
                        case 2:
                            ((ActivityMain) mActivity).createFragment(38, mArgs);
                            break;
                        case 3:
                            ((ActivityMain) mActivity).createFragment(31, mArgs);
                            break;
                        case 4:
                            AccessLevel accessLevel = (AccessLevel) mArgs.getSerializable("accessLevel");
                            // A missing AccessLevel is handled like one without the add-user
                            // right.
                            if (accessLevel != null && accessLevel.getAllowToAddUser())
                                ((ActivityMain) mActivity).createFragment(24, mArgs);
                            else
                                MethodHelper.showToast(mActivity, mActivity.getResources().getString(R.string.you_are_not_authorized), Toast.LENGTH_SHORT);
                            break;
                        case 5:
                            ((ActivityMain) mActivity).createFragment(25, mArgs);
                            break;


                    }
                }
            }
        });

        FontHelper.applyTypefaceToAll(view, mActivity);
        return view;
    }

    public class ViewHolder {
        private TextView textViewTitle;
        private ImageView imageViewIcon;
    }

}
