/*
 * Binds a list of materials to rows showing name, amount with unit, counterparty and an enter or
 * exit label. The last list element is treated as a placeholder that is never displayed. The user
 * type from the AccessLevel in the shared Bundle decides whether edit and delete icons appear and,
 * for user type 4, how a row is coloured by its verify value. Edit puts the material into the
 * Bundle and calls createFragment with 15. Delete asks for confirmation, calls the server, then
 * drops the material from the list and closes the screen once only the placeholder remains.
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
import com.mellavex.models.Material;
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

public class AdpMaterialsList extends BaseAdapter {
    private Activity mActivity;
    /**
     * Real materials sit at positions 0 to size - 2 and the final element is a placeholder, so the
     * list needs at least one element; it is shared by reference with the caller.
     */
    private ArrayList<Material> mMaterialsList;
    private Bundle args;
    /**
     * Rewritten on every bound non-placeholder row from the same Bundle.
     */
    private int userType;

    public AdpMaterialsList(Activity activity, ArrayList<Material> materialArrayList, Bundle bundle) {
        this.mActivity = activity;
        this.mMaterialsList = materialArrayList;
        this.args = bundle;
    }

    @Override
    public int getCount() {
        return mMaterialsList.size();
    }

    @Override
    public Object getItem(int i) {
        return mMaterialsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i ;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        // A new row is inflated on every call and the recycled view is ignored, so visibility and
        // colours set below start fresh for each material.
        view = LayoutInflater.from(mActivity).inflate(R.layout.adp_materials_list_item, null);
        holder.mTextViewMaterialName = view.findViewById(R.id.text_view_material_name);
        holder.mTextViewMaterialAmount = view.findViewById(R.id.text_view_material_amount);
        holder.mTextViewCounterParty = view.findViewById(R.id.text_view_counter_party);
        holder.mTextVIewEnterExit = view.findViewById(R.id.text_view_enter_exit);
        holder.mImageViewEdit = view.findViewById(R.id.image_view_edit);
        holder.mLinearItem = view.findViewById(R.id.linear_item);
        holder.delete = view.findViewById(R.id.delete);
        view.setTag(holder);
        // With three elements, positions 0 and 1 show materials and position 2 is left blank.
        if (position != mMaterialsList.size() - 1) {
            holder.mTextViewMaterialName.setText(mMaterialsList.get(position).getMaterialsName());
            // Amount and unit are joined with one space, so amount 12 with unit "kg" shows "12
            // kg".
            holder.mTextViewMaterialAmount.setText(mMaterialsList.get(position).getAmount() + " " + mMaterialsList.get(position).getUnit());
            holder.mTextViewCounterParty.setText(mMaterialsList.get(position).getContructorName());


            // True shows the enter label and false the exit label.
            if (mMaterialsList.get(position).getExitAndEnter())
                holder.mTextVIewEnterExit.setText(mActivity.getResources().getString(R.string.enter));
            else
                holder.mTextVIewEnterExit.setText(mActivity.getResources().getString(R.string.exit));


            // Cast and dereferenced directly, so a Bundle without "accessLevel" makes getView
            // throw for every non-placeholder row.
            userType = ((AccessLevel)args.getSerializable("accessLevel")).getUserType();


            // Edit appears only when verify equals the user type minus one; user type 2 sees it on
            // verify 1, user type 3 on verify 2.
            if (userType != 4 && mMaterialsList.get(position).getVerify() == (userType - 1))
                holder.mImageViewEdit.setVisibility(View.VISIBLE);

            // Delete appears for every user type except 4, and only while verify is 0.
            if (userType != 4 && mMaterialsList.get(position).getVerify() == 0)
                holder.delete.setVisibility(View.VISIBLE);

            // Only verify values 1, 2 and 3 recolour the row's background and its four labels;
            // other values keep the layout's colours.
            if (userType == 4) {
                switch (mMaterialsList.get(position).getVerify()) {
                    case 1:
                        holder.mLinearItem.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
                        holder.mTextVIewEnterExit.setTextColor(mActivity.getResources().getColor(R.color.black));
                        holder.mTextViewCounterParty.setTextColor(mActivity.getResources().getColor(R.color.black));
                        holder.mTextViewMaterialAmount.setTextColor(mActivity.getResources().getColor(R.color.black));
                        holder.mTextViewMaterialName.setTextColor(mActivity.getResources().getColor(R.color.black));
                        break;
                    case 2:
                        holder.mLinearItem.setBackgroundColor(mActivity.getResources().getColor(R.color.light_red));
                        holder.mTextVIewEnterExit.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewCounterParty.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewMaterialAmount.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewMaterialName.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        break;
                    case 3:
                        holder.mLinearItem.setBackgroundColor(mActivity.getResources().getColor(R.color.light_green));
                        holder.mTextVIewEnterExit.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewCounterParty.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewMaterialAmount.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewMaterialName.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        break;
                }
            }
        } else
            view.setVisibility(View.INVISIBLE);

        holder.mImageViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both keys are written into the shared Bundle, where the opened screen reads
                // them; they stay there after the click.
                args.putBoolean("editMode", true);
                args.putSerializable("material", mMaterialsList.get(position));
                ((ActivityMain)mActivity).createFragment(15, args);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The material is fetched by position only when the user confirms the prompt.
                MessageBox.show(mActivity, "", mActivity.getResources().
                                getString(R.string.are_you_sure_to_delete_this_material), MessageBox.MessageBoxButtons.yesNo,
                        new Runnable() {
                            @Override
                            public void run() {
                                deleteMaterial(mMaterialsList.get(position));
                            }
                        }, null, null);
            }
        });

        FontHelper.applyTypefaceToAll(view, mActivity);
        return view;
    }

    /**
     * Sends the delete asynchronously with the material id plus the project id and token from
     * ValueKeeper; the list changes only after a success status.
     */
    private void deleteMaterial(Material material) {
        ApiUtils.getAPIService().deleteMaterials(material.getId(), ValueKeeper.getProjectId(mActivity), ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, mActivity.getResources().getString(R.string.material_has_been_deleted), Toast.LENGTH_LONG);
                    // Removal matches by equals and removes only the first matching element.
                    mMaterialsList.remove(material);
                    // A size of 1 means only the placeholder is left: deleting the single material
                    // from a two-element list pops the screen, while larger lists are redrawn.
                    if (mMaterialsList.size() == 1)
                        ((ActivityMain)mActivity).getSupportFragmentManager().popBackStack();
                    else
                        notifyDataSetChanged();
                } else {
                    // Non-success HTTP statuses end here, while transport errors such as a lost
                    // connection go to onFailure and handleError.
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
        private TextView mTextViewMaterialName, mTextViewMaterialAmount, mTextViewCounterParty,
                mTextViewServingLocation, mTextVIewEnterExit;
        private ImageView mImageViewEdit, delete;
        private LinearLayout mLinearItem;
    }
}
