/*
 * Shows a list of project users, one row per entry, with the user's full name, user type, and edit
 * and delete icons. Editing puts the row's user and an edit flag into the shared args bundle and
 * asks the hosting ActivityMain to open fragment 23. Deleting asks for confirmation, calls the
 * remote API to remove the user and, on success, opens fragment 24 with the same bundle and pops
 * the back stack. Row views are recycled through a holder stored in the view's tag. Both actions
 * cast the activity to ActivityMain, so it must be one.
 */
package com.mellavex.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.models.AccessLevel;
import com.mellavex.tools.Dialogs;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdpUsersList extends BaseAdapter {

    private ArrayList<AccessLevel> mUsersList;
    private Activity mActivity;
    private Bundle args;

    public AdpUsersList(ArrayList<AccessLevel> mUsersList, Activity mActivity, Bundle args) {

        this.mUsersList = mUsersList;
        this.mActivity = mActivity;
        this.args = args;
    }

    @Override
    public int getCount() {

        // A null list counts as empty, so the list shows no rows instead of failing.
        return mUsersList != null ? mUsersList.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        return mUsersList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so a row's id changes whenever the list contents shift.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        final viewHolder holder;


        // Only a fresh view is inflated and searched for its children; a recycled view brings its
        // holder back through the tag set below.
        if (convertView == null) {

            convertView = View.inflate(mActivity, R.layout.adp_user_list_item, null);

            holder = new viewHolder();

            holder.username = convertView.findViewById(R.id.text_view_user_name);
            holder.userType = convertView.findViewById(R.id.text_view_user_type);
            holder.edit = convertView.findViewById(R.id.image_view_edit);
            holder.delete = convertView.findViewById(R.id.image_view_delete);

            convertView.setTag(holder);

        } else {

            holder = (viewHolder) convertView.getTag();
        }

        holder.username.setText(mUsersList.get(position).getFullName());
        holder.userType.setText(String.valueOf(mUsersList.get(position).getUserType()));

        // Listeners are set again on every bind because a recycled view would otherwise keep the
        // listener for the position it showed before.
        holder.edit.setOnClickListener(view -> {

            // args is one Bundle shared by every row and changed in place, so the last edited user
            // stays in it and also goes to fragment 24 after a delete.
            args.putBoolean("editMode", true);
            args.putSerializable("user", mUsersList.get(position));
            ((ActivityMain) mActivity).createFragment(23, args);
        });

        // The confirm action, run on the yes button, is what starts the removal; nothing is sent
        // before the user agrees.
        holder.delete.setOnClickListener(view -> Dialogs.showDialog(mActivity,
                mActivity.getString(R.string.are_you_sure), mActivity.getString(R.string.yes), mActivity.getString(R.string.no), () -> {

            removeUserFromProject(mUsersList.get(position).getId());
        }, null, true).show());

        FontHelper.applyTypefaceToAll(convertView, mActivity);

        return convertView;
    }

    private void removeUserFromProject(String userId) {
        // The loading indicator shown here is hidden at the start of onResponse, before the result
        // is checked.
        MessageBox.showLoading(mActivity, "", "", false);

        Call<AccessLevel> addUserCall = ApiUtils.getAPIService().removeUserFromProject(userId, ValueKeeper.getToken(mActivity));
        addUserCall.enqueue(new Callback<AccessLevel>() {
            @Override
            public void onResponse(Call<AccessLevel> call, Response<AccessLevel> response) {

                MessageBox.hideLoading(mActivity, true);

                // Only a successful HTTP status counts as deleted; other statuses go to
                // handleFailed, while network or parsing errors reach onFailure.
                if (response.isSuccessful()) {
                    // After the toast, fragment 24 is opened with args and the back stack is
                    // popped once.
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.user_deleted_successfully),1);
                    ((ActivityMain) mActivity).createFragment(24, args);
                    ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();

                } else {

                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<AccessLevel> call, Throwable t) {

                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    private class viewHolder {

        private TextView username;
        private TextView userType;
        private ImageView edit;
        private ImageView delete;
    }
}
