/*
 * Shows the problems recorded for one project on one report date, and lets the user add a problem,
 * confirm one, or confirm them all. onCreateView first calls initializeFields to read the argument
 * bundle and find the views, then wires the listeners and starts getProblems. A successful
 * response replaces mListProblems and goes to setData, which appends a padding entry, sets the
 * adapter and lets checkForConfirm decide whether the activity's check button shows. Both confirm
 * calls run getProblems again on success, so the list, the padding entry and the check button are
 * rebuilt from the server's current data.
 */
package com.mellavex.fragments.lists;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.adapter.AdpProblemsList;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.Problem;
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

public class FragListProblems extends Fragment {

    private ListView mListViewProblems;
    private FloatingActionButton mFabAddProblem;
    /**
     * Replaced by the response body on each successful load; after setData it ends with one empty
     * Problem used only as padding, and list positions index straight into it because the adapter
     * is built on this same list.
     */
    private ArrayList<Problem> mListProblems;
    private Activity mActivity;
    /**
     * The fragment's argument bundle: project id, report date, names and access level are read
     * from it, and the add button writes editMode into it before handing it on.
     */
    private Bundle args;
    private TextView mTextViewEmptyList;
    /**
     * May be null when the arguments carry no access level; the checks in onCreateView and
     * checkForConfirm test for null before using it.
     */
    private AccessLevel accessLevel;
    /**
     * A view of the host activity rather than of this fragment's layout; checkForConfirm switches
     * it between visible and invisible.
     */
    private ImageButton mImageButtonCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_problems_list, container, false);
        // Must run first, since every later step uses mActivity, args, accessLevel and the views
        // it assigns.
        initializeFields(view);
        if (accessLevel != null) {
            // Only user type 1 keeps the add button; any other type hides it, and a null access
            // level leaves it as the layout has it.
            if (accessLevel.getUserType() != 1) {
                mFabAddProblem.setVisibility(View.GONE);
            }
        }
        ((ActivityMain) mActivity).mImageButtonScreenShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Renders the list view to a bitmap; a null result is reported as nothing to save.
                Bitmap bitmap = MethodHelper.getListViewAsBitmap(null, mListViewProblems, mActivity.getApplicationContext());
                if (bitmap != null) {
                    // The bitmap is stored under the daily reports path, named with the problems
                    // string, and the boolean result picks the toast.
                    if (MethodHelper.saveBitmapInStorage(bitmap, ValueKeeper.DAILY_REPORTS_PATH, getResources().getString(R.string.problems), mActivity)) {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.report_has_been_saved), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_in_saving_report), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.no_data_to_save_report), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The request is asynchronous, so the listeners below are in place before its response
        // arrives.
        getProblems();

        mListViewProblems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                Problem problem = mListProblems.get(pos);
                boolean isVerified = false;
                if (problem != null) {
                    // A problem counts as verified for this user once its verify level has
                    // reached the user's type, and the dialog then offers no check button. For
                    // example, verify 3 with user type 2 is verified, while verify 1 is not.
                    if (problem.getVerify() != null && (accessLevel != null && accessLevel.getUserType() != null) && problem.getVerify() >= accessLevel.getUserType()) {
                        isVerified = true;
                    }
                }
                // User type 4 always sees it as verified.
                if (accessLevel != null && accessLevel.getUserType() == 4) {
                    isVerified = true;
                }
                // The Runnable handed to the dialog confirms this problem by its id, read again
                // from mListProblems when it runs.
                Dialogs.showDetail(mListProblems.get(pos), mActivity, isVerified, new Runnable() {
                    @Override
                    public void run() {
                        verifyProblemById(mListProblems.get(pos).getId());
                    }
                });
            }
        });
        mFabAddProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // editMode is stored as false in the shared bundle, which then goes to fragment 28
                // with its project, date and access keys still in it.
                args.putBoolean("editMode", false);
                ((ActivityMain) mActivity).createFragment(28, args);
            }
        });
        mImageButtonCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirms all problems for this project and date in one request.
                verifyProblems();
            }
        });
        FontHelper.applyTypefaceToAll(view, FontHelper.getTypeFace(mActivity));
        return view;
    }

    private void getProblems() {
        // onResponse hides this dialog for every response; onFailure does not call hideLoading
        // itself.
        MessageBox.showLoading(mActivity, "", "", false);
        ApiUtils.getAPIService().getProblemsByProjectId(args.getString("projectId"), args.getString("reportDate"), ValueKeeper.getToken(mActivity))
                .enqueue(new Callback<ArrayList<Problem>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Problem>> call, Response<ArrayList<Problem>> response) {
                        MessageBox.hideLoading(mActivity, true);
                        if (response.isSuccessful()) {
                            // The body replaces the empty list made in initializeFields, and the
                            // screenshot button is shown only once data has arrived.
                            mListProblems = response.body();
                            ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.VISIBLE);
                            setData();
                        } else {
                            // A 404 is shown as the empty message instead of an error; every other
                            // failing code goes to handleFailed.
                            if (response.code() != 404) {
                                MethodHelper.handleFailed(mActivity, response);
                            } else {
                                showEmptyList();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Problem>> call, Throwable t) {
                        MethodHelper.handleError(mActivity, t);
                    }
                });
    }

    private void setData() {
        // this empty object will fixed bottom list extra padding space
        mListProblems.add(new Problem());
        // The args bundle is passed to the adapter too.
        mListViewProblems.setAdapter(new AdpProblemsList(mActivity, mListProblems, args));

        // we should always to check empty object that we added before (at last item index)
        checkForConfirm();
    }

    /**
     * The check button becomes visible as soon as a real entry has a verify level below the user's
     * type, and ends invisible only if all of them reach it; the loop stops at size - 1 so the
     * padding Problem is skipped. Example with user type 2: levels [2, 1] show it at index 1,
     * while [3, 2] leave it invisible. With only the padding entry the loop runs zero times and
     * the button keeps its earlier state; a null access level or type 4 also leaves it untouched.
     */
    private void checkForConfirm() {
        if (accessLevel != null && !(accessLevel.getUserType() == 4)) {
            for (int i = 0; i < mListProblems.size() - 1; i++) {
                if (mListProblems.get(i).getVerify() < accessLevel.getUserType()) {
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

    private void showEmptyList() {
        mListViewProblems.setVisibility(View.GONE);
        mTextViewEmptyList.setVisibility(View.VISIBLE);
    }

    private void initializeFields(View view) {
        mActivity = getActivity();
        mImageButtonCheck = mActivity.findViewById(R.id.imageButton_check);
        mListProblems = new ArrayList<>();
        mListViewProblems = view.findViewById(R.id.list_view_problems);
        mFabAddProblem = view.findViewById(R.id.fab_add_problem);
        mTextViewEmptyList = view.findViewById(R.id.text_view_empty_list);
        args = getArguments();
        // Bundle.getSerializable gives null for a missing key, which the null checks on
        // accessLevel allow for.
        accessLevel = (AccessLevel) args.getSerializable("accessLevel");
        // Toolbar title: company and project on separate lines, then the problem report label
        // followed by the date.
        String temp = getString(R.string.company) + " " + args.getString("companyName") + "\n" +
                getString(R.string.project) + " " + args.getString("projectName") + " \n" +
                getString(R.string.problem_report) + " ";
        // For a Persian phone language the report date is converted from Gregorian before being
        // appended.
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
            temp = temp + MethodHelper.convertGregDateToPersian(args.getString("reportDate"));
        } else {
            temp = temp + args.getString("reportDate");
        }
        ((TextView) mActivity.findViewById(R.id.tool_title)).setText(temp);
        // set nullDrawable object for bottom footer to fix last item fix padding
        mListViewProblems.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * On success the whole list is fetched again, which rebuilds the adapter and rechecks the
     * check button.
     */
    private void verifyProblemById(String id) {
        ApiUtils.getAPIService().verifyProblemById(id, args.getString("projectId"), ValueKeeper.getToken(mActivity))
                .enqueue(new Callback<Problem>() {
                    @Override
                    public void onResponse(Call<Problem> call, Response<Problem> response) {
                        if (response.isSuccessful()) {
                            getProblems();
                            MethodHelper.showToast(mActivity, mActivity.getString(R.string.problem_confirmed), Toast.LENGTH_LONG);
                        } else {
                            MethodHelper.handleFailed(mActivity, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<Problem> call, Throwable t) {
                        MethodHelper.handleError(mActivity, t);
                    }
                });
    }

    /**
     * Sends project id and report date so the server confirms every problem of that day; the list
     * is reloaded on success.
     */
    private void verifyProblems() {
        ApiUtils.getAPIService().verifyAllProblems(args.getString("projectId"), args.getString("reportDate"), ValueKeeper.getToken(mActivity))
                .enqueue(new Callback<ArrayList<Problem>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Problem>> call, Response<ArrayList<Problem>> response) {
                        if (response.isSuccessful()) {
                            getProblems();
                            MethodHelper.showToast(mActivity, mActivity.getString(R.string.problems_confirmed), Toast.LENGTH_LONG);
                        } else {
                            MethodHelper.handleFailed(mActivity, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Problem>> call, Throwable t) {
                        MethodHelper.handleError(mActivity, t);
                    }
                });
    }
}
