/*
 * Builds a new row for every position, showing each Progress's plan and actual text. From the user
 * type under "accessLevel" in args and the verify value, it decides whether the edit and delete
 * icons appear or the row is coloured. Edit writes the progress into the shared args Bundle and
 * asks ActivityMain for fragment 34. Delete confirms through MessageBox before calling the API.
 * Because there is no placeholder, the back stack is popped only once the list is completely
 * empty.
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

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.Progress;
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

/**
 * Rows of the progress list (plan and actual). This list has no placeholder entry.
 */
public class AdpProgressList extends BaseAdapter
{
    private Activity mActivity;
    /**
     * The caller's own list, since the reference is only assigned; deleteProgress removes entries
     * from it.
     */
    private ArrayList<Progress> mProgresses;
    /**
     * Shared Bundle that edit clicks add "editMode" and "progress" to before handing it on, so
     * those keys stay in it.
     */
    private Bundle args;
    private int userType;

    public AdpProgressList(Activity mActivity, ArrayList<Progress> progresses, Bundle args)
    {
        this.mActivity = mActivity;
        this.mProgresses = progresses;
        this.args = args;
    }

    @Override
    public int getCount()
    {
        return mProgresses.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mProgresses.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call and convertView is not reused, so no visibility or
        // colour carries over from another row.
        View row = LayoutInflater.from(mActivity).inflate(R.layout.adp_progress_list_item, null);

        TextView textViewPlan = row.findViewById(R.id.text_view_plan);
        TextView textViewActual = row.findViewById(R.id.text_view_actual);
        ImageView mImageViewEdit = row.findViewById(R.id.image_view_edit);
        ImageView mImageViewDelete = row.findViewById(R.id.delete);
        LinearLayout linearLayout = row.findViewById(R.id.linear_item);

        // Every position is filled, including the last one, unlike the other lists.
        Progress progress = mProgresses.get(position);
        textViewPlan.setText(progress.getPlan());
        textViewActual.setText(progress.getActual());
        // args must hold an AccessLevel under "accessLevel"; if it is absent, getUserType is
        // called on null and throws.
        userType = ((AccessLevel) args.getSerializable("accessLevel")).getUserType();

        if (userType != 4)
        {
            // Edit appears when verify is one below the user type, e.g. user type 2 on verify 1.
            // Delete appears only on verify 0.
            if (progress.getVerify() == (userType - 1))
                mImageViewEdit.setVisibility(View.VISIBLE);
            if (progress.getVerify() == 0)
                mImageViewDelete.setVisibility(View.VISIBLE);
        }
        else
        {
            // 0 means no colour was picked; the switch leaves it 0 for verify values other than 1
            // to 3.
            int background = 0, text = 0;
            switch (progress.getVerify())
            {
                case 1:
                    background = R.color.white;
                    text = R.color.black;
                    break;
                case 2:
                    background = R.color.light_red;
                    text = R.color.text_gray;
                    break;
                case 3:
                    background = R.color.light_green;
                    text = R.color.text_gray;
                    break;
            }
            // Without a picked colour the row keeps its layout colours, and both text views share
            // one text colour.
            if (background != 0)
            {
                linearLayout.setBackgroundColor(mActivity.getResources().getColor(background));
                textViewPlan.setTextColor(mActivity.getResources().getColor(text));
                textViewActual.setTextColor(mActivity.getResources().getColor(text));
            }
        }

        // Looks the progress up by position at click time.
        mImageViewEdit.setOnClickListener((View v) ->
        {
            args.putBoolean("editMode", true);
            args.putSerializable("progress", mProgresses.get(position));
            ((ActivityMain) mActivity).createFragment(34, args);
        });

        mImageViewDelete.setOnClickListener((View v) ->
                MessageBox.show(mActivity, "", mActivity.getResources().getString(R.string.are_you_sure), MessageBox.MessageBoxButtons.yesNo, () -> deleteProgress(mProgresses.get(position)), null, null));

        FontHelper.applyTypefaceToAll(row, mActivity);

        return row;
    }

    private void deleteProgress(final Progress progress)
    {
        // The project id comes from ValueKeeper, not from args.
        Call<ResponseBody> call = ApiUtils.getAPIService().deleteProgress(progress.getId(), ValueKeeper.getProjectId(mActivity), ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                if (response.isSuccessful())
                {
                    // remove(Object) drops the first entry equal to this progress.
                    mProgresses.remove(progress);
                    // Empty rather than size 1, because this list has no placeholder.
                    if (mProgresses.isEmpty())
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
                // On failure the list stays as it was.
                MethodHelper.handleError(mActivity, t);
            }
        });
    }
}
