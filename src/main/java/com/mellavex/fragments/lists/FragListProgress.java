/*
 * Shows the progress entries of one project on one report date, with adding, confirming one entry
 * and confirming all of them. onCreateView calls initializeFields to read the argument bundle and
 * find the views, then getProgressList, whose successful response becomes mProgresses and is
 * passed to setData for the adapter and to checkForConfirm for the activity's check button. A row
 * click opens a detail dialog whose confirm action calls verifyProgressById, and the check button
 * calls verifyProgresses; both fetch the list again on success. No padding entry is appended here,
 * and a column title row is shown or hidden along with the data.
 */
package com.mellavex.fragments.lists;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.adapter.AdpProgressList;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.Progress;
import com.mellavex.tools.Dialogs;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;
import com.rey.material.widget.FloatingActionButton;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragListProgress extends Fragment {

    private ListView mListView;
    private FloatingActionButton mFabAdd;
    /**
     * Null until the first successful load; each successful response replaces it.
     */
    private ArrayList<Progress> mProgresses;
    private Activity mActivity;
    private Bundle mArgs;
    private TextView mTextViewEmptyList;
    /**
     * Column title row: visible after a successful load or a non-404 error, hidden with the list
     * when the server answers 404.
     */
    private LinearLayout mLinearTitles;
    private AccessLevel mAccessLevel;
    private ImageButton mImageButtonCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_progress_list, container, false);
        // Must come first; the rest of onCreateView uses the fields it fills.
        initializeFields(view);
        if (mAccessLevel != null) {
            // Only user type 1 keeps the add button visible.
            if (mAccessLevel.getUserType() != 1) {
                mFabAdd.setVisibility(View.GONE);
            }
        }
        // The request is asynchronous; the listeners below are set before its response comes back.
        getProgressList();

        mListView.setOnItemClickListener((adapterView, view1, pos, l) -> {
            boolean isVerified = false;
            // Unlike the problems list, there are no null checks here, so a null verify value or a
            // null access level throws. An entry counts as verified for this user once its verify
            // level has reached the user's type, and always for type 4; the dialog then offers no
            // check button.
            if (mProgresses.get(pos).getVerify() >= mAccessLevel.getUserType() || mAccessLevel.getUserType() == 4) {
                isVerified = true;
            }
            // The confirm action handed to the dialog reads the entry's id from mProgresses at the
            // same position.
            Dialogs.showDetail(mProgresses.get(pos), mActivity, isVerified, () -> verifyProgressById(mProgresses.get(pos).getId()));
        });
        mFabAdd.setOnClickListener(v -> {
            // editMode is stored as false in the shared bundle, which goes to fragment 34 with the
            // project, date and access keys still in it.
            mArgs.putBoolean("editMode", false);
            ((ActivityMain) mActivity).createFragment(34, mArgs);
        });
        mImageButtonCheck.setOnClickListener(v -> verifyProgresses());
        FontHelper.applyTypefaceToAll(view, FontHelper.getTypeFace(mActivity));
        return view;
    }

    private void initializeFields(View view) {
        mActivity = getActivity();
        mImageButtonCheck = mActivity.findViewById(R.id.imageButton_check);
        mListView = view.findViewById(R.id.list_view);
        mFabAdd = view.findViewById(R.id.fab_add);
        mLinearTitles = view.findViewById(R.id.linear_titles);
        mTextViewEmptyList = view.findViewById(R.id.text_view_empty_list);
        mArgs = getArguments();
        String temp = getString(R.string.company) + " " + mArgs.getString("companyName") + "\n" +
                getString(R.string.project) + " " + mArgs.getString("projectName") + " \n" +
                getString(R.string.progress_report) + " ";
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
            temp = temp + MethodHelper.convertGregDateToPersian(mArgs.getString("reportDate"));
        } else {
            temp = temp + mArgs.getString("reportDate");
        }
        ((TextView) mActivity.findViewById(R.id.tool_title)).setText(temp);
        // Read only after the toolbar title is set, but still before onCreateView checks it.
        mAccessLevel = (AccessLevel) mArgs.getSerializable("accessLevel");
        mListView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
    }

    private void getProgressList() {
        MessageBox.showLoading(mActivity, "", "", false);
        ApiUtils.getAPIService().getProgressesByProjectId(mArgs.getString("projectId"), mArgs.getString("reportDate"), ValueKeeper.getToken(mActivity))
                .enqueue(new Callback<ArrayList<Progress>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Progress>> call, Response<ArrayList<Progress>> response) {
                        MessageBox.hideLoading(mActivity, true);
                        if (response.isSuccessful()) {
                            // The title row appears together with the data.
                            mLinearTitles.setVisibility(View.VISIBLE);
                            mProgresses = response.body();
                            ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.VISIBLE);
                            setData();
                        } else {
                            if (response.code() != 404) {
                                // Other error codes keep the title row visible while handleFailed
                                // reports the error; only 404 switches to the empty message.
                                mLinearTitles.setVisibility(View.VISIBLE);
                                MethodHelper.handleFailed(mActivity, response);
                            } else {
                                showEmptyList();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Progress>> call, Throwable t) {
                        MethodHelper.handleError(mActivity, t);
                    }
                });
    }

    private void showEmptyList() {
        // The title row is hidden along with the list so only the empty message remains.
        mLinearTitles.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mTextViewEmptyList.setVisibility(View.VISIBLE);
    }

    private void setData() {
        // The adapter gets the argument bundle as well as the list.
        mListView.setAdapter(new AdpProgressList(mActivity, mProgresses, mArgs));
        checkForConfirm();
    }

    /**
     * This list has no padding item, so every entry is checked. User type 4 never changes the
     * button.
     */
    private void checkForConfirm() {
        // Example with user type 3: levels [3, 2, 4] show the button at index 1 and stop, while
        // [3, 4] leave it invisible. An empty list runs no iterations, so the button keeps its
        // earlier state.
        if (!(mAccessLevel.getUserType() == 4)) {
            for (int i = 0; i < mProgresses.size(); i++) {
                if (mProgresses.get(i).getVerify() < mAccessLevel.getUserType()) {
                    mImageButtonCheck.setVisibility(View.VISIBLE);
                    break;
                } else {
                    mImageButtonCheck.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            return;
        }
    }

    /**
     * On success the list is fetched again, so the new verify level is drawn and the check button
     * is rechecked.
     */
    private void verifyProgressById(String id) {
        ApiUtils.getAPIService().verifyProgressById(id, mArgs.getString("projectId"), ValueKeeper.getToken(mActivity))
                .enqueue(new Callback<Progress>() {
                    @Override
                    public void onResponse(Call<Progress> call, Response<Progress> response) {
                        if (response.isSuccessful()) {
                            getProgressList();
                            MethodHelper.showToast(mActivity, mActivity.getString(R.string.progress_confirmed), Toast.LENGTH_LONG);
                        } else {
                            MethodHelper.handleFailed(mActivity, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<Progress> call, Throwable t) {
                        MethodHelper.handleError(mActivity, t);
                    }
                });
    }

    /**
     * Confirms every entry for this project and date; the success toast uses the same
     * progress_confirmed string as the single confirm.
     */
    private void verifyProgresses() {
        ApiUtils.getAPIService().verifyProgresses(mArgs.getString("projectId"), mArgs.getString("reportDate"), ValueKeeper.getToken(mActivity))
                .enqueue(new Callback<ArrayList<Progress>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Progress>> call, Response<ArrayList<Progress>> response) {
                        if (response.isSuccessful()) {
                            getProgressList();
                            MethodHelper.showToast(mActivity, mActivity.getString(R.string.progress_confirmed), Toast.LENGTH_LONG);
                        } else {
                            MethodHelper.handleFailed(mActivity, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Progress>> call, Throwable t) {
                        MethodHelper.handleError(mActivity, t);
                    }
                });
    }
}
