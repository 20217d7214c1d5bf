/*
 * Builds a new row for every position and decides, from the user type under "accessLevel" in args
 * and the problem's verify value, whether the edit and delete icons appear or the row is coloured.
 * Edit writes the problem into the shared args Bundle and asks ActivityMain for fragment 28.
 * Delete asks for confirmation through MessageBox and then calls the API. After a successful
 * delete the problem is removed from the caller's list, and the adapter either pops the back stack
 * or refreshes.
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
import com.mellavex.models.Problem;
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
 * Rows of the problems list. The last entry is the list's empty placeholder and stays hidden.
 */
public class AdpProblemsList extends BaseAdapter
{
    private Activity mActivity;
    /**
     * The caller's own list, since the reference is only assigned; deleteProblem removes entries
     * from it.
     */
    private ArrayList<Problem> mProblems;
    /**
     * Shared Bundle that edit clicks add "editMode" and "problem" to before handing it on, so
     * those keys stay in it.
     */
    private Bundle args;
    private int userType;

    public AdpProblemsList(Activity mActivity, ArrayList<Problem> problems, Bundle args)
    {
        this.mActivity = mActivity;
        this.mProblems = problems;
        this.args = args;
    }

    @Override
    public int getCount()
    {
        return mProblems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mProblems.get(position);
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
        View row = LayoutInflater.from(mActivity).inflate(R.layout.adp_problems_list_item, null);

        TextView textViewName = row.findViewById(R.id.text_view_name);
        ImageView mImageViewEdit = row.findViewById(R.id.image_view_edit);
        ImageView mImageViewDelete = row.findViewById(R.id.delete);
        LinearLayout linearLayout = row.findViewById(R.id.linear_item);

        // INVISIBLE rather than GONE keeps the placeholder's space in the list.
        if (position == mProblems.size() - 1)
        {
            row.setVisibility(View.INVISIBLE);
        }
        else
        {
            Problem problem = mProblems.get(position);
            textViewName.setText(problem.getName());
            // args must hold an AccessLevel under "accessLevel"; if it is absent, getUserType is
            // called on null and throws.
            userType = ((AccessLevel) args.getSerializable("accessLevel")).getUserType();

            if (userType != 4)
            {
                // Edit appears when verify is one below the user type, e.g. user type 3 on verify
                // 2. Delete appears only on verify 0.
                if (problem.getVerify() == (userType - 1))
                    mImageViewEdit.setVisibility(View.VISIBLE);
                if (problem.getVerify() == 0)
                    mImageViewDelete.setVisibility(View.VISIBLE);
            }
            else
                switch (problem.getVerify())
                {
                    case 1:
                        linearLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
                        textViewName.setTextColor(mActivity.getResources().getColor(R.color.black));
                        break;
                    case 2:
                        linearLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.light_red));
                        textViewName.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        break;
                    case 3:
                        linearLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.light_green));
                        textViewName.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        break;
                }
        }

        // Listeners are set on every row, the placeholder included, and look the problem up by
        // position at click time.
        mImageViewEdit.setOnClickListener((View v) ->
        {
            args.putBoolean("editMode", true);
            args.putSerializable("problem", mProblems.get(position));
            ((ActivityMain) mActivity).createFragment(28, args);
        });

        mImageViewDelete.setOnClickListener((View v) ->
                MessageBox.show(mActivity, "", mActivity.getResources().getString(R.string.are_you_sure), MessageBox.MessageBoxButtons.yesNo, () -> deleteProblem(mProblems.get(position)), null, null));

        FontHelper.applyTypefaceToAll(row, mActivity);

        return row;
    }

    private void deleteProblem(final Problem problem)
    {
        // The project id comes from ValueKeeper, not from args.
        Call<ResponseBody> call = ApiUtils.getAPIService().deleteProblem(problem.getId(), ValueKeeper.getProjectId(mActivity), ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                if (response.isSuccessful())
                {
                    // remove(Object) drops the first entry equal to this problem.
                    mProblems.remove(problem);
                    // only the placeholder is left
                    if (mProblems.size() == 1)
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
