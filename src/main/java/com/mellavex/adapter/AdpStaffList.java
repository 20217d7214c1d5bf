/*
 * Lists a project's staff records, inflating one row per entry and treating the last list entry as
 * an invisible placeholder. The actions a row offers depend on the user type read from the shared
 * args Bundle. For types other than 4, the edit icon appears when a record's verify value is one
 * below the user type, and the delete icon when it is 0. For type 4 the row is instead tinted by
 * its verify value. Edit stores the record in args and passes it to ActivityMain.createFragment
 * with id 14. Delete asks for confirmation through MessageBox, calls the deleteStaff API, then
 * either redraws the list or pops the back stack.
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
import com.mellavex.models.Staff;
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

public class AdpStaffList extends BaseAdapter {
    /**
     * Must be an ActivityMain, because the edit and delete handlers cast it to open a fragment and
     * to pop the back stack.
     */
    private Activity mActivity;
    private ArrayList<Staff> mStaffList;
    /**
     * Shared with the caller and changed here: it must hold an AccessLevel under "accessLevel",
     * and edit clicks add "editMode" and "worker" to it.
     */
    private Bundle args;
    /**
     * Reassigned from args each time a visible row is bound, and only read within that same
     * getView call.
     */
    private int userType;


    private class ViewHolder {
        private TextView mTextViewStaffName;
        private TextView mTextViewPresentationStatus;
        private TextView mTextViewEnterTime;
        private TextView mTextViewExitTime;
        private ImageView mImageViewEdit;
        private LinearLayout mLinearItem;
        private ImageView delete;
    }

    public AdpStaffList(Activity mActivity, ArrayList<Staff> mStaffList, Bundle args) {
        this.mActivity = mActivity;
        this.mStaffList = mStaffList;
        this.args = args;
    }

    @Override
    public int getCount() {
        return mStaffList.size();
    }

    @Override
    public Object getItem(int i) {
        return mStaffList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder = new ViewHolder();
        // A fresh row is inflated on each call and replaces the recycled view, so each row starts
        // from the layout's default visibility and colours.
        view = LayoutInflater.from(mActivity).inflate(R.layout.adp_staff_list_item, null);

        holder.mTextViewStaffName = view.findViewById(R.id.text_view_staff_name);
        holder.mTextViewPresentationStatus = view.findViewById(R.id.textView_staff_presence_status);
        holder.mTextViewEnterTime = view.findViewById(R.id.text_view_staff_enter_time);
        holder.mTextViewExitTime = view.findViewById(R.id.text_view_staff_exit_time);
        holder.mImageViewEdit = view.findViewById(R.id.image_view_edit);
        holder.mLinearItem = view.findViewById(R.id.linear_item);
        holder.delete = view.findViewById(R.id.delete);
        view.setTag(holder);

        // the last row is kept as an invisible placeholder
        if (i != mStaffList.size() - 1) {
            holder.mTextViewStaffName.setText(mStaffList.get(i).getStaffName());
            holder.mTextViewPresentationStatus.setText(getPresenceState(mStaffList.get(i).getPresentationStatus()));
            // Enter and exit times are optional; a null time leaves the layout's text in place.
            if (mStaffList.get(i).getEnterTime() != null)
                holder.mTextViewEnterTime.setText(MethodHelper.getTime(mStaffList.get(i).getEnterTime()));
            if (mStaffList.get(i).getExitTime() != null)
                holder.mTextViewExitTime.setText(MethodHelper.getTime(mStaffList.get(i).getExitTime()));


            // Precondition: args must carry an AccessLevel under "accessLevel", because the value
            // is cast and dereferenced without a check.
            userType = ((AccessLevel) args.getSerializable("accessLevel")).getUserType();
            if (userType != 4) {
                // Edit is offered only when the record sits one verify step below the user. For
                // example, user type 2 sees edit on verify 1, and user type 1 sees it on verify 0.
                if (mStaffList.get(i).getVerify() == userType - 1) {
                    holder.mImageViewEdit.setVisibility(View.VISIBLE);
                }
            }
            if (userType != 4) {
                // Delete is offered only for records with verify 0, and only for user types other
                // than 4.
                if (mStaffList.get(i).getVerify() == 0) {
                    holder.delete.setVisibility(View.VISIBLE);
                }
            }
            if (userType == 4) {
                // Type 4 users get no icons from this code. Instead the row is tinted: verify 3 is
                // light green, verify 1 is white with black text, and verify 2 is light red. Any
                // other value keeps the layout's colours.
                switch (mStaffList.get(i).getVerify()) {
                    case 3:
                        holder.mLinearItem.setBackgroundColor(mActivity.getResources().getColor(R.color.light_green));
                        holder.mTextViewEnterTime.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewExitTime.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewPresentationStatus.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewStaffName.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        break;
                    case 1:
                        holder.mLinearItem.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
                        holder.mTextViewEnterTime.setTextColor(mActivity.getResources().getColor(R.color.black));
                        holder.mTextViewExitTime.setTextColor(mActivity.getResources().getColor(R.color.black));
                        holder.mTextViewPresentationStatus.setTextColor(mActivity.getResources().getColor(R.color.black));
                        holder.mTextViewStaffName.setTextColor(mActivity.getResources().getColor(R.color.black));
                        break;

                    case 2:
                        holder.mLinearItem.setBackgroundColor(mActivity.getResources().getColor(R.color.light_red));
                        holder.mTextViewEnterTime.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewExitTime.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewPresentationStatus.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewStaffName.setTextColor(mActivity.getResources().getColor(R.color.text_gray));

                        break;


                }

            }

        } else
            view.setVisibility(View.INVISIBLE);


        // The listener is also attached on the placeholder row. It captures position i and reads
        // mStaffList only when clicked, so it acts on whatever entry is at i at that moment.
        holder.mImageViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // These keys are written into the shared Bundle, so they stay in args after the
                // fragment opens and are seen by later users of it.
                args.putBoolean("editMode", true);
                args.putSerializable("worker", mStaffList.get(i));
                ((ActivityMain) mActivity).createFragment(14, args);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion starts only from the Runnable passed as the yes action of this
                // confirmation.
                MessageBox.show(mActivity, "", mActivity.getResources().getString(R.string.are_you_sure_to_delete_this_staff), MessageBox.MessageBoxButtons.yesNo, new Runnable() {
                    @Override
                    public void run() {
                        deleteStaff(mStaffList.get(i));
                    }
                }, null, null);
            }
        });

        FontHelper.applyTypefaceToAll(view, mActivity);
        return view;
    }

    /**
     * Maps a presence code to its label: 1 present, 2 absent, 3 mission, 4 leave. Any other code
     * gives an empty string. The Integer is unboxed by the switch.
     */
    private String getPresenceState(Integer i) {
        switch (i) {
            case 1:
                return mActivity.getString(R.string.present);
            case 2:
                return mActivity.getString(R.string.absent);
            case 3:
                return mActivity.getString(R.string.mission);

            case 4:
                return mActivity.getString(R.string.leave);


        }
        return "";
    }

    private void deleteStaff(final Staff staff) {
        // Sends the staff id with the stored project id and token. The callback covers both an
        // HTTP reply and a transport failure.
        ApiUtils.getAPIService().deleteStaff(staff.getId(), ValueKeeper.getProjectId(mActivity), ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, mActivity.getResources().getString(R.string.staff_has_been_deleted), Toast.LENGTH_LONG);
                    // Removes the confirmed Staff object by equals rather than by index, and the
                    // placeholder stays at the end.
                    mStaffList.remove(staff);
                    // only the placeholder row is left
                    if (mStaffList.size() == 1) {
                        ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                    } else {
                        // Worked case: 2 staff plus the placeholder gives size 3, and one delete
                        // leaves size 2, so the list is redrawn. A second delete leaves size 1 and
                        // the screen is popped instead. After the redraw, getView works out the
                        // new placeholder position from the new size.
                        notifyDataSetChanged();
                    }
                } else MethodHelper.handleFailed(mActivity, response);

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network or conversion errors land here, and the list is left unchanged.
                MethodHelper.handleError(mActivity,t);
            }
        });

    }

}
