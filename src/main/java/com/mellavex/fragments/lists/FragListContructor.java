/*
 * Lists one project's daily contractor entries for one report date, and lets the user check them.
 * The project id, date and stored token come from the fragment's arguments. onCreateView first
 * binds the views and reads those arguments. It then wires the host activity's screenshot and
 * check buttons and starts the fetch. A successful fetch appends an empty placeholder entry,
 * installs the adapter and decides whether the check button should show. Verifying one entry from
 * its detail dialog, or all entries with the check button, reloads the list from the server when
 * it succeeds.
 */
package com.mellavex.fragments.lists;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.adapter.AdpContractorList;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.Contructor;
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

public class FragListContructor extends Fragment{
    private Activity mActivity;
    private ListView mListViewContructors;
    private FloatingActionButton mFabAddContractor;
    private AccessLevel mAccessLevel;
    /**
     * Holds the server's entries plus one trailing placeholder added in setData. Each reload
     * replaces the whole list.
     */
    private ArrayList<Contructor> mListContructors;
    private TextView mTextViewEmptyList;
    /**
     * The arguments bundle, read by every request and passed to the adapter and the add screen.
     * The add button writes editMode into this same bundle.
     */
    private Bundle mArgs;
    private LinearLayout mLinearTitles;
    /**
     * Belongs to the host activity's layout, not to this fragment's view, so its listener is set
     * again each time the view is created.
     */
    private ImageButton mImageButtonCheck;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_contractor_list, container, false);
        // Must run first, because it sets mActivity, mArgs and mAccessLevel, which every later
        // step reads.
        initializeFields(view);
        if (mAccessLevel != null) {
            // Only user type 1 keeps the add button. With no access level the button stays
            // visible.
            if (mAccessLevel.getUserType() != 1) {
                mFabAddContractor.setVisibility(View.GONE);
            }
        }

        ((ActivityMain) mActivity).mImageButtonScreenShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renders the column headers to a bitmap, which is then joined with a rendering of
                // the list rows. A null result is reported as having no data to save.
                Bitmap bitmapTitles = MethodHelper.convertViewToBitmap(view.findViewById(R.id.linear_titles));

                Bitmap bmpList = MethodHelper.getListViewAsBitmap(bitmapTitles,mListViewContructors, mActivity.getApplicationContext());
                if (bmpList != null) {
                    // The image goes under the daily reports path, named with the contractor
                    // string.
                    boolean saved = MethodHelper.saveBitmapInStorage(bmpList, ValueKeeper.DAILY_REPORTS_PATH, getResources().getString(R.string.contructor), mActivity);
                    if (saved) {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.report_has_been_saved), Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_in_saving_report), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.no_data_to_save_report), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The request is asynchronous, so the listeners set below are in place before any response
        // arrives.
        getCountructorsListByProjectId();
        mFabAddContractor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the next screen as creating a new entry. Because the shared bundle is
                // changed, the flag stays in mArgs afterwards.
                mArgs.putBoolean("editMode", false);
                ((ActivityMain) mActivity).createFragment(1, mArgs);
            }
        });

        mListViewContructors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                boolean isVerified = true;
                // The entry counts as verified for this user once its verify level has reached
                // the user's type, or for user type 4, and the dialog then offers no verify
                // action. Example: type 2 opening an entry with verify 1 gets false.
                if (mListContructors.get(position).getVerify() >= mAccessLevel.getUserType()
                        || mAccessLevel.getUserType() == 4) {
                    isVerified = true;
                } else {
                    isVerified = false;
                }
                // The dialog gets the entry and the verified flag, and calls the Runnable when the
                // user chooses to verify.
                Dialogs.showDetail(mListContructors.get(position), mActivity, isVerified, new Runnable() {
                    @Override
                    public void run() {
                        // Reads the list when the Runnable runs, not when the row was tapped, so
                        // the position indexes whatever list is current then.
                        verifyContructorById(mListContructors.get(position).getId());
                    }
                });
            }
        });
        mImageButtonCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyContructors();
            }
        });
        // Runs last so that every view bound above gets the typeface.
        FontHelper.applyTypefaceToAll(view, FontHelper.getTypeFace(mActivity));
        return view;
    }

    private void initializeFields(View view) {
        mActivity = getActivity();
        mListViewContructors = (ListView) view.findViewById(R.id.list_view_contractors);
        mFabAddContractor = (FloatingActionButton) view.findViewById(R.id.fab_add_contractor);
        mTextViewEmptyList = (TextView) view.findViewById(R.id.text_view_empty_list);
        mLinearTitles = (LinearLayout) view.findViewById(R.id.linear_titles);
        mImageButtonCheck = (ImageButton) mActivity.findViewById(R.id.imageButton_check);

        TextView textViewTitle = (TextView) mActivity.findViewById(R.id.text_view_title);
        textViewTitle.setText(mActivity.getString(R.string.contractors_list));

        mArgs = getArguments();

        // The access level arrives as a Serializable under "accessLevel". Later null checks on it
        // are only made for the add button.
        mAccessLevel = (AccessLevel) mArgs.getSerializable("accessLevel");
        String company1 = getString(R.string.company);
        String project1 = getString(R.string.project);
        String report = getString(R.string.contractor_report);
        String company = mArgs.getString("companyName");
        String project = mArgs.getString("projectName");
        String reportsDate = mArgs.getString("reportDate");
        // The title is three lines, each labelled: company, project, and the report label followed
        // by the date added below.
        String reportTitle = company1 +" "+ company +" \n " + project1 +" "+ project +" \n "+ report+" ";
        // On a Persian-language phone the Gregorian report date is converted to the Persian
        // calendar before it is added.
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
            reportsDate = MethodHelper.convertGregDateToPersian(reportsDate);
            reportTitle+=reportsDate;
        }else{
            reportTitle += reportsDate;

        }
        TextView textViewTitle1 = (TextView) mActivity.findViewById(R.id.text_view_title);
        textViewTitle1.setText(reportTitle);

        // A transparent drawable, so no footer colour shows when the list is overscrolled.
        mListViewContructors.setOverscrollFooter(new ColorDrawable(0));
    }

    private void getCountructorsListByProjectId() {
        // Stays on screen until onResponse hides it.
        MessageBox.showLoading(mActivity, "", "", false);
        final String projectId = mArgs.getString("projectId");
        String date = mArgs.getString("reportDate");
        String token = ValueKeeper.getToken(mActivity);
        ApiUtils.getAPIService().getContructorByProjectId(projectId, date, token).enqueue(new Callback<ArrayList<Contructor>>() {
            @Override
            public void onResponse(Call<ArrayList<Contructor>> call, Response<ArrayList<Contructor>> response) {
                MessageBox.hideLoading(mActivity, true);
                // There are three outcomes: success shows the list, a 404 shows the empty view,
                // and any other code keeps the headers visible and passes the response to the
                // shared failure handler.
                if (response.isSuccessful()) {
                    mLinearTitles.setVisibility(View.VISIBLE);
                    mListContructors = response.body();
                    ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.VISIBLE);
                    setData();
                } else if (response.code() != 404) {
                    mLinearTitles.setVisibility(View.VISIBLE);
                    MethodHelper.handleFailed(mActivity, response);
                } else {
                    showEmptyList();

                }
            }

            @Override
            public void onFailure(Call<ArrayList<Contructor>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Hides the headers and the list, leaving only the empty-list message.
     */
    private void showEmptyList() {
        mTextViewEmptyList.setVisibility(View.VISIBLE);
        mLinearTitles.setVisibility(View.GONE);
        mListViewContructors.setVisibility(View.GONE);
    }

    private void setData() {
        // Appends one blank entry after the real ones, so 3 server entries give 4 adapter rows.
        mListContructors.add(mListContructors.size(), new Contructor());
        AdpContractorList adpContractorList = new AdpContractorList(mActivity, mListContructors, mArgs);
        mListViewContructors.setAdapter(adpContractorList);
        checkForConfirm();

    }

    private void checkForConfirm() {
        int type = mAccessLevel.getUserType();
        // User type 4 never gets the check button. Its visibility is left as it was.
        if (!(type == 4)) {
            // the last entry is the placeholder added in setData
            for (int i = 0; i < mListContructors.size() - 1; i++) {
                // The first entry below the user's type shows the button and stops the loop. If
                // every entry reaches the type, the last pass leaves the button INVISIBLE.
                // Example: type 2 with verify levels [2, 1] makes it visible at i = 1. With no
                // real entries the loop never runs.
                if (mListContructors.get(i).getVerify() < type) {
                    mImageButtonCheck.setVisibility(View.VISIBLE);
                    break;
                } else {
                    mImageButtonCheck.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void verifyContructors() {
        String projectId = mArgs.getString("projectId");
        String date = mArgs.getString("reportDate");
        String token = ValueKeeper.getToken(mActivity);
        // Confirms every entry of the project on the report date in one request.
        ApiUtils.getAPIService().verifyAllContructors(projectId, date, token).enqueue(new Callback<ArrayList<Contructor>>() {
            @Override
            public void onResponse(Call<ArrayList<Contructor>> call, Response<ArrayList<Contructor>> response) {
                // Responses that arrive after the fragment has left the screen are dropped, so no
                // reload or toast runs against it.
                if (isVisible()) {
                    if (response.isSuccessful()) {
                        // Reloads from the server instead of editing the list locally, so verify
                        // levels and the check button reflect the server state.
                        getCountructorsListByProjectId();
                        MethodHelper.showToast(mActivity, mActivity.getString(R.string.contractors_confirmed), Toast.LENGTH_LONG);
                    } else {
                        MethodHelper.handleFailed(mActivity, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Contructor>> call, Throwable t) {
                if (isVisible()) {
                    MethodHelper.handleError(mActivity, t);
                }

            }
        });
    }

    /**
     * Verifies one entry by its id within the project. No date is sent.
     */
    private void verifyContructorById(@NonNull String id) {
        String projectId = mArgs.getString("projectId");
        String token = ValueKeeper.getToken(mActivity);
        ApiUtils.getAPIService().verifyContructorById(id, projectId, token).enqueue(new Callback<Contructor>() {
            @Override
            public void onResponse(Call<Contructor> call, Response<Contructor> response) {
                if (isVisible()) {
                    if (response.isSuccessful()) {
                        getCountructorsListByProjectId();
                        MethodHelper.showToast(mActivity, mActivity.getString(R.string.contractor_confirmed), Toast.LENGTH_LONG);
                    } else {
                        MethodHelper.handleFailed(mActivity, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<Contructor> call, Throwable t) {
                if (isVisible()) {
                    MethodHelper.handleError(mActivity, t);
                }
            }
        });
    }
}
