/*
 * Lists funds payments in a ListView with per-row edit and delete actions, gated by the user's
 * access level. getView inflates a row for each position, fills the payer, cost type and
 * counter-party names, and reads the user type from the "accessLevel" entry of the shared Bundle.
 * That user type decides whether edit and delete icons appear or whether the row is tinted by its
 * verify state. Edit stores the payment and an edit flag in the same Bundle and opens a fragment
 * through ActivityMain. Delete confirms through MessageBox and then runs deleteFundsPayment, which
 * removes the payment only after the server accepts the request. The list always ends with a
 * hidden placeholder entry.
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
import com.mellavex.models.FundsPayment;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Callback;

public class AdpFundsPaymentsList extends BaseAdapter {
    /**
     * Doubles as the ActivityMain that opens the edit fragment and pops the back stack after the
     * last real payment is deleted.
     */
    private Activity mActivity;
    /**
     * The caller's list itself, with the placeholder as its last element; deletions here change it
     * directly.
     */
    private ArrayList<FundsPayment> mFundsPaymentList;
    /**
     * Must hold an AccessLevel under "accessLevel"; the edit click adds "editMode" and
     * "fundsPayment" to this same object.
     */
    private Bundle args;
    /**
     * Overwritten from the Bundle each time a non-placeholder row is drawn.
     */
    private int userType;

    public AdpFundsPaymentsList(Activity mActivity, ArrayList<FundsPayment> fundsPaymentArrayList, Bundle args) {
        this.mActivity = mActivity;
        this.mFundsPaymentList = fundsPaymentArrayList;
        this.args = args;
    }


    @Override
    public int getCount() {
        // Counts the placeholder too.
        return mFundsPaymentList.size();
    }

    @Override
    public Object getItem(int i) {
        return mFundsPaymentList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position serves as the id, so it is not stable across deletions.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // A new holder and a new row are built on every call, since the view argument is not
        // reused.
        final viewHolder holder = new viewHolder();
        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        // Inflated with a null parent, so the list view attaches the returned row itself.
        View container = layoutInflater.inflate(R.layout.adp_funds_payment_list_item, null );

        holder.mTextViewPayer = (TextView) container.findViewById(R.id.text_view_payer);
        holder.mTextViewCostType = (TextView) container.findViewById(R.id.text_view_cost_type);
        holder.mTextViewCounterParty = (TextView) container.findViewById(R.id.text_view_counter_party);
        holder.mImageButtonEdit = (ImageView) container.findViewById(R.id.imageButton_edit);
        holder.mLinearItem = container.findViewById(R.id.linear_item);
        holder.delete = container.findViewById(R.id.delete);
        container.setTag(holder);

        // the last entry of the list is only a placeholder and stays hidden
        if (position == mFundsPaymentList.size() -1) {
            container.setVisibility(View.INVISIBLE);
        } else {
            holder.mTextViewPayer.setText(mFundsPaymentList.get(position).getPayerName());
            holder.mTextViewCostType.setText(mFundsPaymentList.get(position).getCostTypeName());
            holder.mTextViewCounterParty.setText(mFundsPaymentList.get(position).getCounterPartyName());

            // Throws if "accessLevel" is absent or holds a different type, but only once a real
            // row is drawn, because the placeholder branch skips it.
            userType = ((AccessLevel)args.getSerializable("accessLevel")).getUserType();
            if (userType != 4) {
                // Shows edit when verify equals user type minus one. For example, user type 3 sees
                // edit on payments with verify 2 and on no others.
                if (mFundsPaymentList.get(position).getVerify() == userType - 1) {
                    holder.mImageButtonEdit.setVisibility(View.VISIBLE);
                }
            }
            if (userType != 4) {
                // Delete is offered only while verify is 0, for every user type other than 4.
                if (mFundsPaymentList.get(position).getVerify() == 0) {
                    holder.delete.setVisibility(View.VISIBLE);
                }

            }
            // For user type 4 no icons are made visible; verify 1, 2 and 3 recolour the row
            // background and all three text views, while 0 and other values keep the layout
            // defaults.
            if (userType == 4) {
                switch (mFundsPaymentList.get(position).getVerify()) {
                    case 0:
                        break;
                    case 1:
                        holder.mLinearItem.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
                        holder.mTextViewCostType.setTextColor(mActivity.getResources().getColor(R.color.black));
                        holder.mTextViewCounterParty.setTextColor(mActivity.getResources().getColor(R.color.black));
                        holder.mTextViewPayer.setTextColor(mActivity.getResources().getColor(R.color.black));
                        break;
                    case 2:
                        holder.mLinearItem.setBackgroundColor(mActivity.getResources().getColor(R.color.light_red));
                        holder.mTextViewCostType.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewCounterParty.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewPayer.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        break;
                    case 3:
                        holder.mLinearItem.setBackgroundColor(mActivity.getResources().getColor(R.color.light_green));
                        holder.mTextViewCostType.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewCounterParty.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewPayer.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        break;
                }
            }
        }


        // Attached even on the placeholder row; position is fixed when the row is built.
        holder.mImageButtonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Since the Bundle is shared, the edit flag and the selected payment stay in it
                // after the fragment is opened.
                args.putBoolean("editMode", true);
                args.putSerializable("fundsPayment", mFundsPaymentList.get(position));
                ((ActivityMain)mActivity).createFragment(16, args);
            }
        });

        // The Runnable given to MessageBox.show fetches the payment by position only when it runs,
        // then starts the delete.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageBox.show(mActivity, "", mActivity.getResources().getString(R.string.are_you_sure_to_delete_this_funds_payment),
                        MessageBox.MessageBoxButtons.yesNo, new Runnable() {
                            @Override
                            public void run() {
                                deleteFundsPayment(mFundsPaymentList.get(position));
                            }
                        }, null, null);
            }
        });

        // Applied last so every text view in the finished row gets the app typeface.
        FontHelper.applyTypefaceToAll(container, mActivity);
        return container;
    }

    /**
     * Sends the payment id, stored project id and token to the delete endpoint. The enqueue
     * callback arrives on the main thread, where the list and adapter can be changed.
     */
    private void deleteFundsPayment(final FundsPayment currentFundsPayment) {
        retrofit2.Call<ResponseBody> deleteResponse = ApiUtils.getAPIService().deleteFundsPayment(currentFundsPayment.getId(), ValueKeeper.getProjectId(mActivity), ValueKeeper.getToken(mActivity));
        deleteResponse.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, mActivity.getResources().getString(R.string.funds_payment_has_been_deleted), Toast.LENGTH_LONG);
                    // Removes the first element equal to the captured payment rather than going by
                    // index, so it targets the same object the user confirmed.
                    mFundsPaymentList.remove(currentFundsPayment);
                    // Size 1 here means only the placeholder remains, so the screen is popped
                    // instead of showing an empty list. For example, going from 2 to 1 pops, while
                    // going from 3 to 2 refreshes.
                    if (mFundsPaymentList.size() == 1)
                        ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                    else
                        notifyDataSetChanged();
                } else {
                    // A non-successful HTTP status keeps the payment in the list and defers to the
                    // shared failure handler.
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                // Transport errors are reported the same way and leave the list as it was.
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Holds the row's views for the listeners and recolouring code in getView.
     */
    private class viewHolder {
        private TextView mTextViewPayer;
        private TextView mTextViewCostType;
        private TextView mTextViewCounterParty;
        private ImageView mImageButtonEdit;
        private ImageView delete;
        private LinearLayout mLinearItem;
    }
}
