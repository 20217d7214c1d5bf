/*
 * Lists finance records in a ListView and lets the user edit or delete them, depending on their
 * access level. getView builds each row from the FinanceInfo at that position. It reads the user
 * type from the "accessLevel" entry of the shared Bundle to choose between edit and delete icons
 * or verify colours. Tapping edit writes the record and an edit flag into that same Bundle and
 * hands it to ActivityMain.createFragment. Tapping delete asks for confirmation, then
 * deleteFinanceInfo sends the request and, on success, updates the local list. The list's final
 * element is always treated as a hidden placeholder, and both row display and the back-stack pop
 * after deletion rely on that.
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
import com.mellavex.models.FinanceInfo;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Callback;

public class AdpFinanceInfoList extends BaseAdapter {
    /**
     * Used to inflate rows, resolve colours and strings, read stored project values, and as the
     * ActivityMain that opens fragments and owns the back stack.
     */
    private Activity mActivity;
    /**
     * Held by reference, not copied, so deleteFinanceInfo removes items from the caller's own
     * list; its last element is the placeholder row.
     */
    private ArrayList<FinanceInfo> mListFinanceInfo;
    /**
     * Shared Bundle: it must carry an AccessLevel under "accessLevel", and the edit click writes
     * "editMode" and "financeInfo" into it before passing it on.
     */
    private Bundle args;
    /**
     * Reassigned from the Bundle on every non-placeholder getView call, so it always reflects the
     * most recent row drawn.
     */
    private int userType;

    public AdpFinanceInfoList(ArrayList<FinanceInfo> listRequests, Activity activity, Bundle _args) {
        this.mListFinanceInfo = listRequests;
        mActivity = activity;
        this.args = _args;
    }

    @Override
    public int getCount() {
        // Includes the placeholder, so a list holding only the placeholder still reports one row.
        return mListFinanceInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return mListFinanceInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when an earlier record is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder and a fresh inflated row are made on every call; convertView is ignored,
        // so no state carries over from a recycled row.
        final ViewHolder holder = new ViewHolder();
        View container = LayoutInflater.from(mActivity).inflate(R.layout.adp_finance_info_list_item, null);
        holder.mTextViewStartDate = (TextView) container.findViewById(R.id.text_view_start_date);
        holder.mTextViewEndDate = (TextView) container.findViewById(R.id.text_view_end_date);
        holder.mTextViewCostType = (TextView) container.findViewById(R.id.text_view_cost_type);
        holder.mTextViewCounterParty = (TextView) container.findViewById(R.id.text_view_counter_party);
        holder.mImageViewEdit = (ImageView) container.findViewById(R.id.imageView_edit);
        holder.mLinearItem = container.findViewById(R.id.linear_item);
        holder.delete = container.findViewById(R.id.delete);
        // The tag is set, but nothing in this class reads it back.
        container.setTag(holder);
        // the last entry of the list is only a placeholder and stays hidden
        if (position == mListFinanceInfo.size() - 1) {
            container.setVisibility(View.INVISIBLE);
        } else {
            // Both dates go through getPersianTime, which expects an ISO-like "date T time" string
            // from the server.
            holder.mTextViewStartDate.setText(getPersianTime(mListFinanceInfo.get(position).getStartDate()));
            holder.mTextViewEndDate.setText(getPersianTime(mListFinanceInfo.get(position).getEndDate()));
            holder.mTextViewCostType.setText(mListFinanceInfo.get(position).getCostTypeName());
            holder.mTextViewCounterParty.setText(mListFinanceInfo.get(position).getCounterPartyName());

            // Casts the "accessLevel" Bundle entry to AccessLevel; a missing entry or a different
            // type fails here when the first real row is drawn.
            userType = ((AccessLevel) args.getSerializable("accessLevel")).getUserType();
            // For any user type except 4, edit appears only when the record's verify value is one
            // below the user type. For example, user type 2 gets the edit icon on records with
            // verify 1 but not on those with verify 0 or 2.
            if (userType != 4) {
                if (mListFinanceInfo.get(position).getVerify() == userType - 1) {
                    holder.mImageViewEdit.setVisibility(View.VISIBLE);
                }
            }
            // Delete appears only for records still at verify 0; otherwise the icon keeps the
            // visibility set in the layout.
            if (userType != 4) {
                if (mListFinanceInfo.get(position).getVerify() == 0) {
                    holder.delete.setVisibility(View.VISIBLE);
                }
            }
            // User type 4 gets neither icon set visible here; instead the row is coloured by
            // verify: 1 white with black text, 2 light red with gray text, 3 light green with gray
            // text, and 0 or any other value leaves the layout's colours.
            if (userType == 4) {
                switch (mListFinanceInfo.get(position).getVerify()) {
                    case 0:
                        break;
                    case 1:
                        holder.mLinearItem.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
                        holder.mTextViewCostType.setTextColor(mActivity.getResources().getColor(R.color.black));
                        holder.mTextViewCounterParty.setTextColor(mActivity.getResources().getColor(R.color.black));
                        holder.mTextViewEndDate.setTextColor(mActivity.getResources().getColor(R.color.black));
                        holder.mTextViewStartDate.setTextColor(mActivity.getResources().getColor(R.color.black));
                        break;
                    case 2:
                        holder.mLinearItem.setBackgroundColor(mActivity.getResources().getColor(R.color.light_red));
                        holder.mTextViewCostType.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewCounterParty.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewEndDate.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewStartDate.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        break;
                    case 3:
                        holder.mLinearItem.setBackgroundColor(mActivity.getResources().getColor(R.color.light_green));
                        holder.mTextViewCostType.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewCounterParty.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewEndDate.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewStartDate.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        break;
                }

            }
        }
        // Listeners are attached to every row, the hidden placeholder included; position is
        // captured as final so the click acts on the record this row was built for.
        holder.mImageViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes into the Bundle given to the constructor, so these keys stay in it for
                // later rows and later fragment opens.
                AdpFinanceInfoList.this.args.putBoolean("editMode", true);
                args.putSerializable("financeInfo", mListFinanceInfo.get(position));
                ((ActivityMain) mActivity).createFragment(17, args);
            }
        });
        // MessageBox.show receives a Runnable that performs the delete, along with yes/no buttons;
        // the record is looked up by position only when the Runnable runs.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageBox.show(mActivity, "", mActivity.getResources().getString(R.string.are_you_sure_to_delete_this_finance_info),
                        MessageBox.MessageBoxButtons.yesNo, new Runnable() {
                            @Override
                            public void run() {
                                deleteFinanceInfo(mListFinanceInfo.get(position));
                            }
                        }, null, null);
            }
        });
        // Runs after all text is set so the custom typeface covers every text view in the row.
        FontHelper.applyTypefaceToAll(container, mActivity);
        return container;
    }

    /**
     * Takes the part before "T", splits it on "-", and expects year, month and day as the first
     * three parts. For example, "yyyy-MM-ddTHH:mm:ss" gives parts yyyy, MM and dd. With phone
     * language "fa" they are converted to the Persian calendar; otherwise they are rejoined with
     * dashes, which drops the time.
     */
    private String getPersianTime(String gDate) {
        String date = gDate.split("T")[0];
        String[] a = date.split("-");
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
            date = MethodHelper.convertGregDateToPersian(a[0], a[1], a[2]);
        else
            date = a[0] + "-" + a[1] + "-" + a[2];
        return date;
    }

    /**
     * Sends the delete call with the record id, the stored project id and the stored token.
     * Retrofit's enqueue runs it off the main thread and delivers the callback on Android's main
     * thread, so the list and adapter are changed there.
     */
    private void deleteFinanceInfo(final FinanceInfo currentFinanceInfo) {
        retrofit2.Call<ResponseBody> deleteResponse = ApiUtils.getAPIService().deleteProjectFinanceInfo(currentFinanceInfo.getId(), ValueKeeper.getProjectId(mActivity), ValueKeeper.getToken(mActivity));
        deleteResponse.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, mActivity.getResources().getString(R.string.finance_info_has_been_deleted), Toast.LENGTH_LONG);
                    // Removes the first element equal to the captured record object, not the
                    // element at a position, so the result does not depend on positions shifting
                    // while the request was in flight.
                    mListFinanceInfo.remove(currentFinanceInfo);
                    // After removal, a size of 1 means only the placeholder is left. For example,
                    // two records plus the placeholder become two after one delete, so the list
                    // refreshes; after the second delete the size is 1, so the screen pops back.
                    if (mListFinanceInfo.size() == 1)
                        ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                    else
                        notifyDataSetChanged();
                } else {
                    // A non-2xx response leaves the list untouched and hands the response to the
                    // shared failure handler.
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                // Network or conversion errors also leave the list unchanged.
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Groups the row's views so both click listeners and the colouring code reach them without
     * repeated lookups.
     */
    private class ViewHolder {
        private TextView mTextViewStartDate;
        private TextView mTextViewEndDate;
        private TextView mTextViewCostType;
        private TextView mTextViewCounterParty;
        private ImageView mImageViewEdit;
        private LinearLayout mLinearItem;
        private ImageView delete;
    }
}
