/*
 * Binds a list of operation licences to rows showing subject and number, and offers edit and
 * delete icons that depend on the AccessLevel stored in a Bundle shared with the caller. getView
 * reads the user type from that Bundle for each row to decide which icons appear and, for user
 * type 4, how the row is coloured by its verify value. Edit writes the licence into the Bundle and
 * calls createFragment with 40. Delete asks for confirmation, then deleteLicense removes the
 * licence on the server and afterwards from the list.
 */
package com.mellavex.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.OperationLicense;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdpLicenseList extends BaseAdapter {
    private Activity mActivity;
    /**
     * Kept by reference, so removals in deleteLicense also change the caller's list.
     */
    private ArrayList<OperationLicense> mLicenses;
    /**
     * Must hold an AccessLevel under "accessLevel" before any row is bound; keys written by the
     * click handlers stay in it afterwards.
     */
    private Bundle mArgs;
    private int mUserType;

    public AdpLicenseList(Activity activity, ArrayList<OperationLicense> licenses, Bundle args) {
        this.mActivity = activity;
        this.mLicenses = licenses;
        this.mArgs = args;
    }

    @Override
    public int getCount() {
        return mLicenses.size();
    }

    @Override
    public Object getItem(int i) {
        return mLicenses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        // The recycled view is ignored and a new row is inflated on every call, so visibility and
        // colours set below never carry over from another licence.
        view = LayoutInflater.from(mActivity).inflate(R.layout.adp_license_item, null);
        holder.subject = view.findViewById(R.id.subject);
        holder.number = view.findViewById(R.id.number);
        holder.edit = view.findViewById(R.id.image_view_edit);
        holder.background = view.findViewById(R.id.linear_item);
        holder.delete = view.findViewById(R.id.delete);
        view.setTag(holder);

        holder.subject.setText(mLicenses.get(position).getSubject());
        holder.number.setText(mLicenses.get(position).getNumber());


        // The value is cast and dereferenced directly, so a Bundle without this key makes getView
        // throw.
        mUserType = ((AccessLevel)mArgs.getSerializable("accessLevel")).getUserType();


        // Edit appears only when verify is one below the user type: user type 2 sees it on verify
        // 1, and user type 3 on verify 2.
        if (mUserType != 4 && mLicenses.get(position).getVerify() == (mUserType - 1))
            holder.edit.setVisibility(View.VISIBLE);

        // Delete appears for every user type except 4, and only while verify is 0.
        if (mUserType != 4 && mLicenses.get(position).getVerify() == 0)
            holder.delete.setVisibility(View.VISIBLE);

        // Only verify values 1, 2 and 3 recolour the row; any other value keeps the layout's
        // colours.
        if (mUserType == 4) {
            switch (mLicenses.get(position).getVerify()) {
                case 1:
                    holder.background.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
                    holder.subject.setTextColor(mActivity.getResources().getColor(R.color.black));
                    holder.number.setTextColor(mActivity.getResources().getColor(R.color.black));
                    break;
                case 2:
                    holder.background.setBackgroundColor(mActivity.getResources().getColor(R.color.light_red));
                    holder.subject.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                    holder.number.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                    break;
                case 3:
                    holder.background.setBackgroundColor(mActivity.getResources().getColor(R.color.light_green));
                    holder.subject.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                    holder.number.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                    break;
            }
        }

        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The opened screen reads the licence from this same Bundle, and editMode stays
                // true in it after the click.
                mArgs.putBoolean("editMode", true);
                mArgs.putSerializable("license", mLicenses.get(position));
                ((ActivityMain)mActivity).createFragment(40, mArgs);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The licence is fetched by position only when the user confirms, not when the row
                // was bound.
                MessageBox.show(mActivity, "", mActivity.getResources().
                                getString(R.string.are_you_sure_to_delete_this_license), MessageBox.MessageBoxButtons.yesNo,
                        new Runnable() {
                            @Override
                            public void run() {
                                deleteLicense(mLicenses.get(position));
                            }
                        }, null, null);
            }
        });

        FontHelper.applyTypefaceToAll(view, mActivity);
        return view;
    }


    /**
     * Sends the delete asynchronously with the licence id plus the project id and token from
     * ValueKeeper; the list changes only after a success status.
     */
    private void deleteLicense(OperationLicense license) {
        ApiUtils.getAPIService().deleteLicense(license.getId(), ValueKeeper.getProjectId(mActivity), ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, mActivity.getResources().getString(R.string.license_has_been_deleted), Toast.LENGTH_LONG);
                    // ArrayList.remove(Object) matches by equals and removes only the first
                    // matching element.
                    mLicenses.remove(license);
                    // The licence list has no trailing placeholder, so the screen is popped only
                    // when no licence remains.
                    if (mLicenses.isEmpty())
                    ((ActivityMain)mActivity).getSupportFragmentManager().popBackStack();
                    else
                        notifyDataSetChanged();
                } else {
                    // Non-success HTTP statuses end here, while transport errors such as a lost
                    // connection reach onFailure instead.
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    private class ViewHolder {
        private TextView subject;
        private TextView number;
        private ImageView edit;
        private LinearLayout background;
        private ImageView delete;
    }
}
