/*
 * Lists one project's letters for one report date and opens a detail dialog for a tapped row. It
 * sends confirmation requests either for one letter or for every letter of that date. onCreateView
 * relies on initializeFields for mActivity, mArgs and mAccessLevel. It then calls getLetters,
 * which stores the response in mLetters and calls setData to bind a new AdpLettersList and run
 * checkForConfirm. Both verify calls reload through getLetters on success, so the rows and the
 * activity's check button are recomputed from server data. A 404 switches the screen to the
 * empty-list message.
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
import com.mellavex.adapter.AdpLettersList;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.Letter;
import com.mellavex.tools.Dialogs;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;
import com.rey.material.widget.FloatingActionButton;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragListLetters extends Fragment {

    private ListView mListView;
    private LinearLayout mLinearTitles;
    private ImageButton mImageButtonCheck;
    private FloatingActionButton mFabAdd;
    private Bundle mArgs;
    private AccessLevel mAccessLevel;
    private Activity mActivity;
    private TextView mTextViewEmptyList;
    /**
     * Replaced wholesale by each successful response and null until the first one arrives. The
     * click listener and checkForConfirm index into it by position.
     */
    private ArrayList<Letter> mLetters;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_letters_list, container, false);
        initializeFields(v);

        // Only user type 1 keeps the add button. With a null access level the check short-circuits
        // and the button stays.
        if (mAccessLevel != null && mAccessLevel.getUserType() != 1) {
            mFabAdd.setVisibility(View.GONE);
        }

        getLetters();

        mListView.setOnItemClickListener((adapterView, view, i, l) -> {

            // The letter counts as verified once its verify level has reached this user's type, or
            // for user type 4 in every case, and the detail dialog then offers no check button.
            // For example, verify 2 and user type 3 is not verified, so the button shows.
            final boolean isVerified = mLetters.get(i).getVerify() >= mAccessLevel.getUserType() || mAccessLevel.getUserType() == 4;
            // The confirm callback reads mLetters only when it runs, so position i is resolved
            // against the list current at that moment, and only that one letter is verified.
            Dialogs.showDetail(mLetters.get(i), mActivity, isVerified, () -> verifyLetter(mLetters.get(i).getId()));
        });

        mFabAdd.setOnClickListener(view -> {
            // Writes into the fragment's own argument bundle, so editMode stays false in mArgs
            // after the next screen opens.
            mArgs.putBoolean("editMode", false);
            ((ActivityMain) mActivity).createFragment(35, mArgs);
        });

        // confirm All Letters
        mImageButtonCheck.setOnClickListener(view -> verifyLetters());

        FontHelper.applyTypefaceToAll(v, FontHelper.getTypeFace(mActivity));

        return v;
    }

    private void initializeFields(View v) {

        mActivity = getActivity();

        // Found in the host activity's layout rather than in v. checkForConfirm controls its
        // visibility.
        mImageButtonCheck = mActivity.findViewById(R.id.imageButton_check);
        mListView = v.findViewById(R.id.list_view);
        mFabAdd = v.findViewById(R.id.fab_add);
        mLinearTitles = v.findViewById(R.id.linear_titles);
        mTextViewEmptyList = v.findViewById(R.id.text_view_empty_list);

        // An arguments bundle is required: every getString below and the access-level read
        // dereference it.
        mArgs = getArguments();
        String showDateInReport;
        // Three-line activity-bar header: the company label and name, the project label and name,
        // then the letters_report label, with the date appended next.
        showDateInReport = getString(R.string.company) + " " + mArgs.getString("companyName") + "\n" +
                getString(R.string.project) + " " + mArgs.getString("projectName") + " \n" +
                getString(R.string.letters_report) + " ";
        // For phone language "fa", the Gregorian report date is shown in the Persian calendar.
        // Otherwise the raw string is appended.
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
            showDateInReport += MethodHelper.convertGregDateToPersian(mArgs.getString("reportDate"));

        } else {
            showDateInReport += mArgs.getString("reportDate");
        }

        TextView report = mActivity.findViewById(R.id.textView_activityBar_report);
        report.setText(showDateInReport);

        // Read at the end of setup; onCreateView's add-button check and the item-click rule both
        // depend on it being set here.
        mAccessLevel = (AccessLevel) mArgs.getSerializable("accessLevel");
        // Makes the drawable shown below the last row during overscroll transparent.
        mListView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
    }

    private void getLetters() {
        MessageBox.showLoading(mActivity, "", "", false);
        String token = ValueKeeper.getToken(mActivity);

        // Keyed by project id and report date from the arguments, with the saved token.
        Call<ArrayList<Letter>> call = ApiUtils.getAPIService().getLettersByProjectId(mArgs.getString("projectId"), mArgs.getString("reportDate"), token);
        call.enqueue(new Callback<ArrayList<Letter>>() {
            @Override
            public void onResponse(Call<ArrayList<Letter>> call, Response<ArrayList<Letter>> response) {
                // Hidden before any branch, so every response clears the loading dialog.
                MessageBox.hideLoading(mActivity,true);
                if (response.isSuccessful()) {
                    // On success, the column titles and the activity's screenshot button are shown
                    // before the rows are bound.
                    mLinearTitles.setVisibility(View.VISIBLE);
                    // The response body becomes the list directly, and setData wraps it in a new
                    // adapter.
                    mLetters = response.body();
                    ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.VISIBLE);
                    setData();
                } else {
                    // A 404 means no letters exist for the date: the empty message replaces the
                    // list. Other codes keep the titles visible and go to handleFailed.
                    if (response.code() == 404) {
                        showEmptyList();
                    } else {
                        mLinearTitles.setVisibility(View.VISIBLE);
                        MethodHelper.handleFailed(mActivity, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Letter>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    private void showEmptyList() {
        // Hides both the column titles and the list, leaving only the empty-list text.
        mLinearTitles.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mTextViewEmptyList.setVisibility(View.VISIBLE);
    }

    private void setData() {
        // A fresh adapter is built on every load instead of updating the previous one. It also
        // receives the argument bundle.
        AdpLettersList adapterLetters = new AdpLettersList(mActivity, mLetters, mArgs);
        mListView.setAdapter(adapterLetters);

        // Called after binding, so it evaluates the verify levels just loaded.
        checkForConfirm();
    }

    //function to check the letters has been confirmed or not
    private void checkForConfirm() {
        // User type 4 never changes the button's visibility here.
        if (mAccessLevel.getUserType() != 4) {
            for (int i = 0; i < mLetters.size(); i++) {

                // Shows the button at the first letter whose verify level is below the user's
                // type. With type 2 and levels [2, 2], each pass sets INVISIBLE.
                if (mLetters.get(i).getVerify() < mAccessLevel.getUserType()) {
                    mImageButtonCheck.setVisibility(View.VISIBLE);
                    break;
                } else {
                    mImageButtonCheck.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void verifyLetter(String letterId) {
        String projectId = mArgs.getString("projectId");
        String token = ValueKeeper.getToken(mActivity);

        // Verifies the single letter chosen in the detail dialog, scoped to this project.
        Call<ResponseBody> call = ApiUtils.getAPIService().verifyLettersById(letterId, projectId, token);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Reloading brings back the new verify levels, which both the rows and the
                    // check button depend on.
                    getLetters();
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.letter_confirmed), MethodHelper.SUCCESS);
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    private void verifyLetters() {
        Call<ResponseBody> call;
        String projectId = mArgs.getString("projectId");
        String date = mArgs.getString("reportDate");
        String token = ValueKeeper.getToken(mActivity);

        // One request confirms every letter of the project for the report date. The reply body is
        // not read.
        call = ApiUtils.getAPIService().verifyLetters(projectId, date, token);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // The reload refreshes the rows and reruns checkForConfirm, usually hiding the
                    // check button once all letters reach this user's level.
                    getLetters();
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.letters_confirmed), MethodHelper.SUCCESS);
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }
}
