/*
 * Shows each effective action's trimmed text in a newly inflated row. It reveals edit and delete
 * icons, or verify-based colours, according to the user type read from the shared args Bundle. The
 * edit icon stores the action in that Bundle and asks ActivityMain for fragment 37. The delete
 * icon asks for confirmation and then calls deleteProblem, which deletes the action on the server
 * and then from the list. After that, the adapter refreshes, or it pops the back stack when one
 * entry remains.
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
import com.mellavex.models.EffectiveAction;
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

public class AdpEffectiveActionsList extends BaseAdapter
{
    private Activity mActivity;
    private ArrayList<EffectiveAction> mEffectiveActions;
    /**
     * Bundle shared with the caller: getView reads "accessLevel" from it, and the edit click
     * writes "editMode" and "effectiveAction" into it, changing the caller's Bundle.
     */
    private Bundle args;
    /**
     * Overwritten on every filled getView call, so it carries no per-row state.
     */
    private int userType;

    public AdpEffectiveActionsList(Activity mActivity, ArrayList<EffectiveAction> effectiveActions, Bundle args)
    {
        this.mActivity = mActivity;
        this.mEffectiveActions = effectiveActions;
        this.args = args;
    }
    @Override
    public int getCount()
    {
        return mEffectiveActions.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mEffectiveActions.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call, and convertView is not read.
        View row = LayoutInflater.from(mActivity).inflate(R.layout.adp_effective_actions_list_item, null);

        TextView textViewText = row.findViewById(R.id.text_view_text);
        ImageView mImageViewEditEffectiveAction = row.findViewById(R.id.image_view_edit);
        ImageView mImageViewDeleteAction = row.findViewById(R.id.delete);
        LinearLayout linearLayout = row.findViewById(R.id.linear_item);

        // The final position gets no text and no user-type handling, and it is not hidden here, so
        // it shows as inflated; its listeners are still attached below.
        if (position != mEffectiveActions.size() - 1)
        {
            // trim() drops surrounding whitespace before display; a null text would throw here.
            textViewText.setText(mEffectiveActions.get(position).getText().trim());
            // Needs an AccessLevel under "accessLevel"; without it the cast yields null and
            // getUserType throws.
            userType = ((AccessLevel) args.getSerializable("accessLevel")).getUserType();

            // Edit shows only when verify is one below the user type, e.g. user type 3 sees it on
            // verify 2.
            if (userType != 4)
                if (mEffectiveActions.get(position).getVerify() == (userType - 1))
                    mImageViewEditEffectiveAction.setVisibility(View.VISIBLE);

            // Delete shows for user types other than 4 only while verify is 0, whether or not edit
            // is also shown.
            if (userType != 4)
                if (mEffectiveActions.get(position).getVerify() == 0)
                    mImageViewDeleteAction.setVisibility(View.VISIBLE);

            // User type 4 gets colours for verify 1, 2 or 3 instead of icons, and other values
            // keep the layout colours.
            if (userType == 4)
                switch (mEffectiveActions.get(position).getVerify())
                {
                    case 1:
                        linearLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
                        textViewText.setTextColor(mActivity.getResources().getColor(R.color.black));
                        break;
                    case 2:
                        linearLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.light_red));
                        textViewText.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        break;
                    case 3:
                        linearLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.light_green));
                        textViewText.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        break;
                }
        }
        // Set for every position, including the final one; the action is read from the list when
        // the click happens.
        mImageViewEditEffectiveAction.setOnClickListener((View v) ->
        {
            // Reusing args leaves these keys in the Bundle for later fragments, and later clicks
            // overwrite them.
            args.putBoolean("editMode", true);
            args.putSerializable("effectiveAction", mEffectiveActions.get(position));
            ((ActivityMain) mActivity).createFragment(37, args);
        });

        mImageViewDeleteAction.setOnClickListener((View v) ->
        {
            // deleteProblem runs only through the Runnable passed to MessageBox.show with the
            // yesNo buttons.
            MessageBox.show(mActivity, "", mActivity.getResources().getString(R.string.are_you_sure_to_delete_this_effective_action), MessageBox.MessageBoxButtons.yesNo, () -> deleteProblem(mEffectiveActions.get(position)), null, null);
        });

        FontHelper.applyTypefaceToAll(row, mActivity);

        return row;
    }


    /**
     * Sends an asynchronous delete with the action id plus the stored project id and token, and
     * touches the list only on a success status.
     */
    private void deleteProblem(final EffectiveAction effectiveActions)
    {
        Call<ResponseBody> call = ApiUtils.getAPIService().deleteEffectiveAction(effectiveActions.getId(), ValueKeeper.getProjectId(mActivity), ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                if (response.isSuccessful())
                {
                    MethodHelper.showToast(mActivity, mActivity.getResources().getString(R.string.effective_action_has_been_deleted), Toast.LENGTH_LONG);
                    // Removal matches by equals and drops the first matching entry.
                    mEffectiveActions.remove(effectiveActions);
                    // One remaining entry means only the final position is left, so the back stack
                    // is popped instead of refreshing; e.g. 2 entries minus one deleted leaves 1.
                    if (mEffectiveActions.size() == 1)
                        ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                    else
                        notifyDataSetChanged();
                }
                else
                    MethodHelper.handleFailed(mActivity, response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                // Transport or conversion errors reach here and leave the list unchanged.
                MethodHelper.handleError(mActivity, t);
            }
        });
    }
}
