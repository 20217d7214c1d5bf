/*
 * Fetches the user's companies from the API each time the screen resumes, then hands them to
 * ActivityMain together with an access-level list and the remaining days of the stored company.
 * Two panels share the screen: the loading panel is shown while a request is in flight, and the
 * error panel, with a retry button, is shown when it fails. Each retry closure re-enqueues
 * getCompanies and switches back to the loading panel, so the cycle repeats until a response lets
 * startMain run.
 */
package com.mellavex.DRP.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mellavex.DRP.R;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.Company;
import com.mellavex.tools.BaseActivity;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.KTUtils;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityLoading extends BaseActivity {

    private Activity mActivity;
    private LinearLayout mLinearLoading;
    private LinearLayout mLinearError;
    private Button mButtonRetry;

    private ArrayList<Company> mCompanies = new ArrayList<>();
    private ArrayList<AccessLevel> mAccessLevels;
    /**
     * Days left for the stored company; stays 0 when no company is stored or when no company in
     * the response matches its id.
     */
    private int mDaysLeft;

    /**
     * Computed once in onCreate; a stored id made only of whitespace counts as not selected, e.g.
     * "  " trims to length 0.
     */
    private boolean isCompanySelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        initializeFields();
        isCompanySelected = ValueKeeper.getCompanyId(mActivity).trim().length() > 0;
        FontHelper.applyTypefaceToAll(getWindow().getDecorView(), mActivity);
    }

    private void initializeFields() {
        mActivity = this;
        mLinearLoading = findViewById(R.id.loading);
        mLinearError = findViewById(R.id.error);
        mButtonRetry = findViewById(R.id.button_retry);
        mAccessLevels = new ArrayList<>();
    }

    private void getCompanies() {
        Call<ArrayList<Company>> call = ApiUtils.getAPIService().getCompanies(ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<ArrayList<Company>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<Company>> call, @NonNull Response<ArrayList<Company>> response) {
                if (response.isSuccessful()) {
                    mCompanies = response.body();
                    // Passes the fresh list and the stored company id to the project-access
                    // refresh before the flags below are changed.
                    KTUtils.refreshProjectAccess(mActivity, mCompanies, ValueKeeper.getCompanyId(mActivity));
                    for (int i = 0; i < mCompanies.size(); i++) {
                        // Every returned company is flagged for full access, and the same pass
                        // picks the left-day count of the company whose id equals the stored id.
                        mCompanies.get(i).setFullAccess(true);
                        if (isCompanySelected && mCompanies.get(i).getId().equals(ValueKeeper.getCompanyId(mActivity))){
                            mDaysLeft = mCompanies.get(i).getLeftDay();
                        }
                    }
                    startMain();
                } else if (response.code() == 404) {
                    startMain();
                } else {
                    // Any other status shows the generic data error. The retry calls getCompanies
                    // before showing the loading panel, which works because enqueue returns at
                    // once and the response is delivered later.
                    showError(() -> {
                        getCompanies();
                        showLoading();
                    },
                            getResources().getString(R.string.error_in_getting_data), getResources().getString(R.string.retry));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<Company>> call, @NonNull Throwable t) {
                if (t != null) {
                    // The message depends on the cause wrapped in the throwable: an IOException
                    // cause gives the no-connection text, a TimeoutException cause gives the data
                    // error, and anything else, including a null cause, gives the generic error.
                    if (t.getCause() instanceof IOException) {
                        showError(() -> {
                            getCompanies();
                            showLoading();
                        }, getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.retry));
                    } else if (t.getCause() instanceof TimeoutException) {
                        showError(() -> {
                            getCompanies();
                            showLoading();
                        }, getResources().getString(R.string.error_in_getting_data), getResources().getString(R.string.retry));
                    } else {
                        showError(() -> {
                            getCompanies();
                            showLoading();
                        }, getResources().getString(R.string.error), getResources().getString(R.string.retry));
                    }
                }
            }
        });
    }

    private void startMain() {
        // NEW_TASK with CLEAR_TASK empties the back stack, so back from ActivityMain cannot return
        // here. The extra keys must match what ActivityMain reads, and the lists travel through
        // putExtra as Serializable ArrayLists.
        startActivity(new Intent(mActivity, ActivityMain.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("companiesList", mCompanies)
                .putExtra("accessLevelsList", mAccessLevels)
                .putExtra("daysLeft", mDaysLeft));
    }

    /**
     * Replaces the retry listener on every call, so only the latest runnable runs; the message
     * view is looked up by id each time instead of being cached.
     */
    private void showError(Runnable runnable, String error, String buttonText) {
        mLinearError.setVisibility(View.VISIBLE);
        mLinearLoading.setVisibility(View.INVISIBLE);
        ((TextView) findViewById(com.rey.material.R.id.message)).setText(error);
        mButtonRetry.setText(buttonText);
        mButtonRetry.setOnClickListener(view -> runnable.run());
    }

    private void showLoading() {
        mLinearError.setVisibility(View.INVISIBLE);
        mLinearLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mActivity is set in onCreate, so the request runs on the first resume and again on every
        // later return to this screen, each time overwriting the fetched state.
        if (mActivity != null)
            getCompanies();
    }
}
