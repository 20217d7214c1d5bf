/*
 * Lists one project's operation licenses for one report date, shows a detail dialog for a tapped
 * row, and confirms licenses one at a time or all at once. initializeFields fills mActivity, mArgs
 * and mAccessLevel, which the rest of onCreateView and every request read. getLicenses stores the
 * server list in mLicenses, and setData binds a new AdpLicenseList and runs checkForConfirm to
 * toggle the activity's check button. Each successful confirmation calls getLicenses again, so the
 * screen is always redrawn from a fresh fetch rather than patched locally. A 404 replaces the
 * titles and list with the empty-list text.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.adapter.AdpLicenseList;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.OperationLicense;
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

public class FragListLicenses extends Fragment {

    private ListView mListView;
    private LinearLayout mLinearTitles;
    private ImageButton mImageButtonCheck;
    private FloatingActionButton mFabAdd;
    private Bundle mArgs;
    private AccessLevel mAccessLevel;
    private Activity mActivity;
    /**
     * Replaced on each successful load and null before the first. Row clicks and checkForConfirm
     * look it up by position.
     */
    private ArrayList<OperationLicense> mLicenses;
    private TextView mTextViewEmptyList;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_license_list, container, false);
        initializeFields(v);

        // Only user type 1 keeps the add button, and a null access level leaves it visible as
        // well.
        if (mAccessLevel != null && mAccessLevel.getUserType() != 1) {
            mFabAdd.setVisibility(View.GONE);
        }

        getLicenses();

        mListView.setOnItemClickListener((adapterView, view, i, l) -> {

            // The license counts as verified when its verify level is at least this user's type,
            // or for user type 4. Otherwise the detail dialog offers confirmation.
            final boolean isVerified = mLicenses.get(i).getVerify() >= mAccessLevel.getUserType() || mAccessLevel.getUserType() == 4;
            // The callback looks up mLicenses.get(i) when the user confirms, so it uses whatever
            // list is loaded then and verifies only that license's id.
            Dialogs.showDetail(mLicenses.get(i), mActivity, isVerified, () -> verifyLicense(mLicenses.get(i).getId()));
        });

        mFabAdd.setOnClickListener(view -> {
            // editMode false is written into this fragment's argument bundle itself, so the flag
            // persists in mArgs after the add screen opens.
            mArgs.putBoolean("editMode", false);
            ((ActivityMain) mActivity).createFragment(40, mArgs);
        });

        // confirm All Licenses
        mImageButtonCheck.setOnClickListener(view -> verifyLicenses());

        FontHelper.applyTypefaceToAll(v, FontHelper.getTypeFace(mActivity));

        return v;
    }

    private void initializeFields(View v) {

        mActivity = getActivity();

        // Comes from the host activity's layout, not v. Its visibility is set in checkForConfirm.
        mImageButtonCheck = mActivity.findViewById(R.id.imageButton_check);
        mListView = v.findViewById(R.id.list_view);
        mFabAdd = v.findViewById(R.id.fab_add);
        mLinearTitles = v.findViewById(R.id.linear_titles);
        mTextViewEmptyList = v.findViewById(R.id.text_view_empty_list);

        // Without arguments, mArgs is null and the header and access-level reads below throw.
        mArgs = getArguments();
        String showDateInReport;
        // Header lines: company label with companyName, project label with projectName, then the
        // licenses_report label, with the date added next.
        showDateInReport = getString(R.string.company) + " " + mArgs.getString("companyName") + "\n" +
                getString(R.string.project) + " " + mArgs.getString("projectName") + " \n" +
                getString(R.string.licenses_report) + " ";
        // A phone language of "fa" shows the date converted to the Persian calendar. Any other
        // language shows the stored string.
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
            showDateInReport += MethodHelper.convertGregDateToPersian(mArgs.getString("reportDate"));

        } else {
            showDateInReport += mArgs.getString("reportDate");
        }

        TextView report = mActivity.findViewById(R.id.textView_activityBar_report);
        report.setText(showDateInReport);

        // Set last in setup, before onCreateView reads it for the add button and the row-click
        // rule.
        mAccessLevel = (AccessLevel) mArgs.getSerializable("accessLevel");
        // A transparent drawable is used below the last row when the list is overscrolled.
        mListView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
    }

    private void getLicenses() {
        MessageBox.showLoading(mActivity, "", "", false);
        String token = ValueKeeper.getToken(mActivity);

        // Fetched by project id and report date from the arguments, authorised with the saved
        // token.
        Call<ArrayList<OperationLicense>> call = ApiUtils.getAPIService().getOperationLicenseByProjectId(mArgs.getString("projectId"), mArgs.getString("reportDate"), token);
        call.enqueue(new Callback<ArrayList<OperationLicense>>() {
            @Override
            public void onResponse(Call<ArrayList<OperationLicense>> call, Response<ArrayList<OperationLicense>> response) {
                // Hidden first, so the loading dialog closes whichever branch follows.
                MessageBox.hideLoading(mActivity,true);
                if (response.isSuccessful()) {
                    // On success, the titles and the activity's screenshot button become visible
                    // before setData binds the rows.
                    mLinearTitles.setVisibility(View.VISIBLE);
                    mLicenses = response.body();
                    ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.VISIBLE);
                    setData();
                } else {
                    // 404 is treated as an empty result and shows the empty-list text. Other
                    // failure codes keep the titles and report through handleFailed.
                    if (response.code() == 404) {
                        showEmptyList();
                    } else {
                        mLinearTitles.setVisibility(View.VISIBLE);
                        MethodHelper.handleFailed(mActivity, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<OperationLicense>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    private void showEmptyList() {
        // Hides titles and list so that only the empty-list text remains.
        mLinearTitles.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mTextViewEmptyList.setVisibility(View.VISIBLE);
    }

    private void setData() {
        // Each load gets a new adapter over the new list, with the argument bundle passed along.
        AdpLicenseList adpLicenseList = new AdpLicenseList(mActivity, mLicenses, mArgs);
        mListView.setAdapter(adpLicenseList);

        // Runs after binding, against the freshly loaded verify levels.
        checkForConfirm();
    }

    //function to check the licenses has been confirmed or not
    private void checkForConfirm() {
        // For user type 4 the check button is never touched here.
        if (mAccessLevel.getUserType() != 4) {
            for (int i = 0; i < mLicenses.size(); i++) {

                // The first license with a verify level under the user's type shows the button and
                // ends the loop. With type 3 and levels [3, 3], every pass sets INVISIBLE. An
                // empty list changes nothing.
                if (mLicenses.get(i).getVerify() < mAccessLevel.getUserType()) {
                    mImageButtonCheck.setVisibility(View.VISIBLE);
                    break;
                } else {
                    mImageButtonCheck.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void verifyLicense(String licenseId) {
        String projectId = mArgs.getString("projectId");
        String token = ValueKeeper.getToken(mActivity);

        // Confirms one license within this project. The returned license body is not read; the
        // list is reloaded instead.
        Call<OperationLicense> call = ApiUtils.getAPIService().VerifyLicenseById(licenseId, projectId, token);
        call.enqueue(new Callback<OperationLicense>() {
            @Override
            public void onResponse(Call<OperationLicense> call, Response<OperationLicense> response) {
                if (response.isSuccessful()) {
                    // The refetch supplies the updated verify levels for both the rows and the
                    // check button.
                    getLicenses();
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.license_confirmed), MethodHelper.SUCCESS);
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<OperationLicense> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    private void verifyLicenses() {

        String projectId = mArgs.getString("projectId");
        String date = mArgs.getString("reportDate");
        String token = ValueKeeper.getToken(mActivity);

        // Confirms every license of the project for the report date. The returned list is not
        // used, and getLicenses fetches it again with its loading dialog.
        Call<ArrayList<OperationLicense>> call = ApiUtils.getAPIService().VerifyLicenses(projectId, date, token);
        call.enqueue(new Callback<ArrayList<OperationLicense>>() {
            @Override
            public void onResponse(Call<ArrayList<OperationLicense>> call, Response<ArrayList<OperationLicense>> response) {
                if (response.isSuccessful()) {
                    // The reload reruns setData and checkForConfirm, so the check button reflects
                    // the new verify levels.
                    getLicenses();
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.licenses_confirmed), MethodHelper.SUCCESS);
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<OperationLicense>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }
}
