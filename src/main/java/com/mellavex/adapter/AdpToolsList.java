/*
 * Lists a project's tools, inflating one row per entry and treating the last list entry as an
 * invisible placeholder. Each row shows the tool name, activity type, contractor name and a
 * working or stopped label. As in the staff list, the user type from the shared args Bundle
 * decides the actions. For types other than 4, edit appears when verify is one below the user type
 * and delete when verify is 0. For type 4 the row is tinted by verify instead. Edit passes the
 * tool under "tools" to ActivityMain.createFragment with id 3. Delete asks for confirmation, calls
 * deleteTools, then redraws the list or pops the back stack.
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
import com.mellavex.models.Tool;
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

public class AdpToolsList extends BaseAdapter {
    /**
     * Must be an ActivityMain, because the handlers cast it to open a fragment and to pop the back
     * stack.
     */
    private Activity mActivity;
    private ArrayList<Tool> mToolsList;
    /**
     * Shared with the caller and changed here: it must hold an AccessLevel under "accessLevel",
     * and edit clicks add "editMode" and "tools".
     */
    private Bundle args;
    private int userType;


    private class viewHolder {
        private LinearLayout mLinearItem;
        private TextView mTextViewToolsName;
        private TextView mTextViewActivityType;
        private TextView mTextViewWorkingStatus;
        private ImageView mImageViewEdit;
        private TextView mTextViewCounterParty;
        private ImageView delete;

    }


    public AdpToolsList(Activity mActivity, ArrayList<Tool> mToolsList, Bundle args) {
        this.mActivity = mActivity;
        this.mToolsList = mToolsList;
        this.args = args;
    }

    @Override
    public int getCount() {
        return mToolsList.size();
    }

    @Override
    public Object getItem(int i) {
        return mToolsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        viewHolder holder = new viewHolder();
        // Each call inflates a new row and replaces the recycled view, so styling always starts
        // from the layout defaults.
        view = LayoutInflater.from(mActivity).inflate(R.layout.adp_tools_list_item, null);
        holder.mTextViewToolsName = view.findViewById(R.id.text_view_tools_name);
        holder.mTextViewActivityType = view.findViewById(R.id.text_view_tools_activity_type);
        holder.mTextViewWorkingStatus = view.findViewById(R.id.text_view_tools_working_status);
        holder.mTextViewCounterParty = view.findViewById(R.id.text_view_tools_counter_party);
        holder.mImageViewEdit = view.findViewById(R.id.image_view_edit);
        holder.mLinearItem = view.findViewById(R.id.linear_item);
        holder.delete = view.findViewById(R.id.delete);
        view.setTag(holder);

        // the last row is kept as an invisible placeholder
        if (i != mToolsList.size() - 1) {
            holder.mTextViewToolsName.setText(mToolsList.get(i).getToolsName());
            holder.mTextViewActivityType.setText(mToolsList.get(i).getActivityTypeName());
            // The counter-party column is filled from the tool's contractor name getter.
            holder.mTextViewCounterParty.setText(mToolsList.get(i).getContructorName());

            Tool temp = mToolsList.get(i);
            // Shows stopped only for an explicit 0. A null status or any other value shows
            // working, so 0 gives stopped while 1 or null gives working.
            if (temp != null && temp.getWorkingStatus() != null && temp.getWorkingStatus() == 0)
                holder.mTextViewWorkingStatus.setText(R.string.stopped);
            else
                holder.mTextViewWorkingStatus.setText(R.string.working);

            // Precondition: args must carry an AccessLevel under "accessLevel", because it is cast
            // and dereferenced without a check.
            userType = ((AccessLevel) args.getSerializable("accessLevel")).getUserType();
            if (userType != 4) {
                // Edit is shown only one verify step below the user, so user type 3 sees edit on
                // tools with verify 2.
                if (mToolsList.get(i).getVerify() == userType - 1) {
                    holder.mImageViewEdit.setVisibility(View.VISIBLE);
                }
            }
            if (userType != 4) {
                // Delete is shown only for tools with verify 0, and never to user type 4.
                if (mToolsList.get(i).getVerify() == 0) {
                    holder.delete.setVisibility(View.VISIBLE);
                }
            }

            if (userType == 4) {
                // For type 4, verify 3 tints the row light green, verify 1 white with black text,
                // and verify 2 light red. Other values keep the layout colours.
                switch (mToolsList.get(i).getVerify()) {
                    case 3:
                        holder.mLinearItem.setBackgroundColor(mActivity.getResources().getColor(R.color.light_green));

                        holder.mTextViewCounterParty.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewActivityType.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewToolsName.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewWorkingStatus.setTextColor(mActivity.getResources().getColor(R.color.text_gray));

                        break;
                    case 1:
                        holder.mLinearItem.setBackgroundColor(mActivity.getResources().getColor(R.color.white));

                        holder.mTextViewCounterParty.setTextColor(mActivity.getResources().getColor(R.color.black));
                        holder.mTextViewActivityType.setTextColor(mActivity.getResources().getColor(R.color.black));
                        holder.mTextViewToolsName.setTextColor(mActivity.getResources().getColor(R.color.black));
                        holder.mTextViewWorkingStatus.setTextColor(mActivity.getResources().getColor(R.color.black));
                        break;

                    case 2:
                        holder.mLinearItem.setBackgroundColor(mActivity.getResources().getColor(R.color.light_red));

                        holder.mTextViewCounterParty.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewActivityType.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewToolsName.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewWorkingStatus.setTextColor(mActivity.getResources().getColor(R.color.text_gray));

                        break;


                }

            }
        } else
            view.setVisibility(View.INVISIBLE);


        // The listener is also attached on the placeholder row. It reads mToolsList at position i
        // only when clicked.
        holder.mImageViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                args.putBoolean("editMode", true);
                // Stored in the shared Bundle, so "editMode" and "tools" stay in args for later
                // screens and clicks.
                args.putSerializable("tools", mToolsList.get(i));
                ((ActivityMain) mActivity).createFragment(3, args);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageBox.show(mActivity, "", mActivity.getResources().getString(R.string.are_you_sure_to_delete_this_tool), MessageBox.MessageBoxButtons.yesNo, new Runnable() {
                    @Override
                    public void run() {
                        // Only the yes action of the confirmation reaches the network call.
                        deleteTool(mToolsList.get(i));
                    }
                }, null, null);
            }
        });

        FontHelper.applyTypefaceToAll(view, mActivity);
        return view;
    }

    private void deleteTool(final Tool tool) {
        // Sends the tool id with the stored project id and token. HTTP errors and transport
        // failures take separate paths below.
        ApiUtils.getAPIService().deleteTools(tool.getId(), ValueKeeper.getProjectId(mActivity), ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, mActivity.getResources().getString(R.string.tools_has_been_deleted), Toast.LENGTH_LONG);
                    // Removes the confirmed Tool by equals rather than by index, leaving the
                    // placeholder as the last entry.
                    mToolsList.remove(tool);
                    // only the placeholder row is left
                    if (mToolsList.size() == 1) {
                        ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                    } else {
                        // For example, 3 tools plus the placeholder drop to size 4 after a delete,
                        // so the list is redrawn. Only a size of 1 pops the screen.
                        notifyDataSetChanged();
                    }
                } else MethodHelper.handleFailed(mActivity, response);

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport or parsing failures end here, and nothing is removed from the list.
                MethodHelper.handleError(mActivity,t);
            }
        });

    }
}
