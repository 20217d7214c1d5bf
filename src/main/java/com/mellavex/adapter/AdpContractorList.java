/*
 * Lists project contractors with their name and activity type and lets users edit or delete them.
 * The last entry in the list is always drawn invisible. getView decides from the user type in the
 * "accessLevel" argument whether edit and delete are shown, or, for user type 4, colours the row
 * by verification level. Edit passes the contractor to ActivityMain.createFragment with the shared
 * Bundle. Delete asks for confirmation, calls the API, and pops the back stack once only the
 * hidden entry is left.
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
import com.mellavex.models.Contructor;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdpContractorList extends BaseAdapter {

    private Activity mActivity;
    private ArrayList<Contructor> mContructorsList;

    /**
     * The same Bundle is passed on to the edit fragment and changed in place, so "editMode" and
     * "contractor" stay in it for later uses of mArgs.
     */
    private Bundle mArgs;

    private int mUserType;

    public AdpContractorList(Activity activity,ArrayList<Contructor> list,Bundle args){

        mActivity = activity;
        mContructorsList = list;
        mArgs = args;

    }
    @Override
    public int getCount() {
        return mContructorsList.size();
    }

    @Override
    public Object getItem(int i) {
        return mContructorsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ViewHolder holder = new ViewHolder();

            // A new row is inflated on every call and the passed-in view is never reused, so each
            // row starts from the layout's default visibility and colours.
            view = LayoutInflater.from(mActivity).inflate(R.layout.adp_contructor_list_item,null);

            holder.contructorName = (TextView)view.findViewById(R.id.text_view_contractor_name);
            holder.activityType = (TextView)view.findViewById(R.id.text_view_activity_type);
            holder.edit = (ImageView)view.findViewById(R.id.image_view_edit);
            holder.itemView = (LinearLayout)view.findViewById(R.id.linear_container);
            holder.delete = (ImageView)view.findViewById(R.id.delete);

            view.setTag(holder);


            // The last entry is never shown: its row is left empty and made invisible below,
            // though it still takes up space.
            if (position != mContructorsList.size()-1){

                holder.contructorName.setText(mContructorsList.get(position).getContructorName());
                holder.activityType.setText(mContructorsList.get(position).getActivityTypeName());

                // Reads the user type from the "accessLevel" AccessLevel in the arguments on every
                // bind.
                mUserType = ((AccessLevel)mArgs.getSerializable("accessLevel")).getUserType();


                    // अगर यूजर अडमिन नहीं है तो कांट्रेक्टर को एडिट करने का अधिकार सिर्फ उस scale वाले को है जिस स्केल का वो कॉट्रेक्टर है
                    if(mUserType != 4) {

                        // Prevention of editing contractor by other user's wich have not appropriate access level
                        if (
                                mContructorsList.get(position).getVerify() ==
                                        (mUserType - 1)
                        ) {

                            // Edit appears only when the contractor's verify level is one below
                            // the user's type; for example, type 3 sees edit for verify 2, but not
                            // for verify 1 or 3.
                            holder.edit.setVisibility(View.VISIBLE);

                        }

                        // Allow deleting of unverified contructors
                        if(mContructorsList.get(position).getVerify() == 0){

                            // Delete appears for any user other than type 4 when verify is 0,
                            // whether or not edit is shown.
                            holder.delete.setVisibility(View.VISIBLE);

                        }

                    }

                    else   // admin: colour the row by verification level
                    {
                        // Verify levels 1, 2 and 3 give white, light red and light green rows; any
                        // other level keeps the layout's colours.
                        switch (mContructorsList.get(position).getVerify()){
                            case 1:
                                holder.itemView.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
                                holder.contructorName.setTextColor(mActivity.getResources().getColor(R.color.black));
                                holder.activityType.setTextColor(mActivity.getResources().getColor(R.color.black));
                                break;
                            case 2:
                                holder.itemView.setBackgroundColor(mActivity.getResources().getColor(R.color.light_red));
                                holder.contructorName.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                                holder.activityType.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                                break;
                            case 3:
                                holder.itemView.setBackgroundColor(mActivity.getResources().getColor(R.color.light_green));
                                holder.contructorName.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                                holder.activityType.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                                break;
                        }
                    }

            }
            else
            {

                view.setVisibility(View.INVISIBLE);

            }

        // The edit and delete listeners are set for every row, including the hidden last one, but
        // they only act where the icons are visible.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mArgs.putBoolean("editMode",true);
                // Puts the contractor at this position into the shared arguments just before
                // opening fragment 1, so the edit screen gets the row that was tapped.
                mArgs.putSerializable("contractor",(Serializable) mContructorsList.get(position));
                ((ActivityMain)mActivity).createFragment(1,mArgs);

            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MessageBox.show(
                        mActivity,
                        "",
                        mActivity.getResources().getString(R.string.are_you_sure_to_delete_this_contructor),
                        MessageBox.MessageBoxButtons.yesNo,
                        new Runnable() {
                            @Override
                            public void run() {
                                deleteContructor(mContructorsList.get(position));
                            }
                        },
                        null,
                        null
                );
            }
        });
        FontHelper.applyTypefaceToAll(view,this.mActivity);
        return view;
    }

    private void deleteContructor(Contructor contructor){

        // The delete request sends the contractor's id together with the project id and token
        // saved in ValueKeeper.
        String contructorId = contructor.getId();
        String project_id = ValueKeeper.getProjectId(mActivity);
        String token = ValueKeeper.getToken(mActivity);

        ApiUtils.getAPIService()
                .deleteContructor(
                        contructorId,
                        project_id,
                        token
                )
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        if(response.isSuccessful()){

                            MethodHelper.showToast(
                                    mActivity,
                                    mActivity.getResources().getString(R.string.contructor_has_been_deleted),
                                    Toast.LENGTH_LONG
                            );

                            // Removes the exact object passed in rather than removing by position,
                            // so a list that changed while the request was running still loses the
                            // right entry.
                            mContructorsList.remove(contructor);

                            // A size of 1 means only the hidden last entry remains, so the screen
                            // is closed by popping the back stack instead of showing an empty
                            // list.
                            if(mContructorsList.size() == 1)

                                ((ActivityMain)mActivity).getSupportFragmentManager().popBackStack();

                            else
                                notifyDataSetChanged();
                        }

                        else
                            MethodHelper.handleFailed(mActivity,response);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        MethodHelper.handleError(mActivity,t);
                    }
                });
    }

    private class ViewHolder{

        private LinearLayout itemView;
        private TextView contructorName;
        private TextView activityType;
        private ImageView edit;
        private ImageView delete;

    }
}
