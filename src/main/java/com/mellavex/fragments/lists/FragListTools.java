/*
 * Lists the tools of one project for one report date, following the same flow as the staff list
 * but with Tool rows and AdpToolsList. initializeFields reads the arguments and builds the toolbar
 * title; onCreateView then wires the screenshot, add and check buttons, requests the list and
 * hooks item clicks to a detail dialog. A successful fetch replaces mListTools, appends a blank
 * Tool, sets the adapter and runs checkForConfirm. After each successful single or bulk
 * verification the list is fetched again, so rows and the check button reflect the latest
 * response.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.adapter.AdpToolsList;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.Tool;
import com.mellavex.tools.Dialogs;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.APIService;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;
import com.rey.material.widget.FloatingActionButton;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragListTools extends Fragment {
    private ImageButton mImageButtonCheck;
    private ListView mListViewTools;
    private Bundle args;
    /**
     * Fetched tools plus one trailing blank Tool appended in setData; null until a successful
     * response arrives.
     */
    private ArrayList<Tool> mListTools;
    private Activity mActivity;
    private LinearLayout mLinearTitles;
    private TextView mTextViewEmptyList;
    /**
     * From the "accessLevel" argument; user type 1 keeps the add button, and type 4 counts every
     * row as verified.
     */
    private AccessLevel accessLevel;
    private FloatingActionButton mFabAddTool;

    public FragListTools() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_tools_list, container, false);
        initializeFields(view);
        if (accessLevel != null && accessLevel.getUserType() != 1)
            mFabAddTool.setVisibility(View.GONE);
        ((ActivityMain) mActivity).mImageButtonScreenShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView title = MethodHelper.getReportTitleAsTextView(mActivity);
                Bitmap bitmapTitle = MethodHelper.convertViewToBitmap(title);

                LinearLayout linearLisTitle = (LinearLayout) view.findViewById(R.id.linear_titles);

                Bitmap bitmapListTitle = MethodHelper.convertViewToBitmap(linearLisTitle);

                Bitmap bitmapList = MethodHelper.getListViewAsBitmap(bitmapListTitle, mListViewTools,
                        mActivity.getApplicationContext());
                // A null bitmap shows the no-data toast; a false result from the save helper shows
                // the error toast.
                if (bitmapList != null) {
                    boolean isSaved = MethodHelper.saveBitmapInStorage(bitmapList, ValueKeeper.DAILY_REPORTS_PATH,
                            getResources().getString(R.string.tool), mActivity);
                    if (isSaved) {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.report_has_been_saved),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_in_saving_report),
                                Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.no_data_to_save_report),
                            Toast.LENGTH_SHORT).show();
            }
        });
        // Asynchronous, so the list appears only once the callback runs.
        getToolsListByProjectId();

        mListViewTools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Example: user type 3 on a row with verify 3 gives true; verify 1 gives false
                // unless the user type is 4.
                boolean isVerified = mListTools.get(position).getVerify() >= accessLevel.getUserType() || accessLevel.getUserType() == 4;
                Dialogs.showDetail(mListTools.get(position), mActivity, isVerified, new Runnable() {
                    @Override
                    public void run() {
                        // position is resolved when the runnable fires, against the current
                        // mListTools.
                        verifyToolById(mListTools.get(position).getId());
                    }
                });
            }
        });
        mFabAddTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes editMode false into the shared args before opening screen 3; the adapter
                // holds the same Bundle.
                args.putBoolean("editMode", false);
                ((ActivityMain) mActivity).createFragment(3, args);
            }
        });
        mImageButtonCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyTools();
            }
        });
        FontHelper.applyTypefaceToAll(view, FontHelper.getTypeFace(mActivity));
        return view;
    }

    /**
     * Fetches tools for the projectId and reportDate arguments with the stored token; a 404 means
     * an empty list.
     */
    private void getToolsListByProjectId() {
        MessageBox.showLoading(mActivity, "", "", false);
        APIService mAPIService = ApiUtils.getAPIService();
        Call<ArrayList<Tool>> call = mAPIService.getToolsByProjectId
                (args.getString("projectId"), args.getString("reportDate"),
                        ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<ArrayList<Tool>>() {
            @Override
            public void onResponse(Call<ArrayList<Tool>> call, Response<ArrayList<Tool>> response) {
                MessageBox.hideLoading(mActivity, true);
                // Unlike the staff list, this callback does not check isAdded, so it touches
                // views even when the fragment is gone.
                if (response.isSuccessful()) {
                    mLinearTitles.setVisibility(View.VISIBLE);
                    // Replaces the list wholesale, discarding the blank row from any earlier
                    // setData.
                    mListTools = response.body();
                    ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.VISIBLE);
                    setData();
                } else if (response.code() == 404) {
                    // A 404 hides headers and list and shows the empty-list text.
                    showEmptyList();
                } else {
                    // Other HTTP errors keep the headers and leave any previous adapter showing.
                    mLinearTitles.setVisibility(View.VISIBLE);
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Tool>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);

            }
        });
    }

    private void showEmptyList() {
        mLinearTitles.setVisibility(View.GONE);
        mListViewTools.setVisibility(View.GONE);
        mTextViewEmptyList.setVisibility(View.VISIBLE);
    }

    /**
     * Appending the blank Tool first gives the adapter n+1 rows for n fetched tools;
     * checkForConfirm skips that last one.
     */
    private void setData() {
        Tool item = new Tool();
        mListTools.add(item);

        mListViewTools.setAdapter(new AdpToolsList(mActivity, mListTools, args));
        checkForConfirm();
    }

    /**
     * User type 4 never changes the check button here.
     */
    private void checkForConfirm() {
        if (accessLevel.getUserType() != 4) {
            // the last entry is the empty item added in setData, so it is skipped
            for (int i = 0; i < mListTools.size() - 1; i++) {
                // The break skips the INVISIBLE call, so one row with verify below the user type
                // leaves the button VISIBLE. Example: type 2, verify values 3 then 1: INVISIBLE,
                // then VISIBLE; with no fetched rows the button keeps its earlier state.
                if (mListTools.get(i).getVerify() < accessLevel.getUserType()) {
                    mImageButtonCheck.setVisibility(View.VISIBLE);
                    break;
                }mImageButtonCheck.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Verifies one tool by id within the project and refetches the list on success.
     */
    private void verifyToolById(String id) {
        APIService mAPIService = ApiUtils.getAPIService();
        Call<Tool> call = mAPIService.verifyToolById(id,
                args.getString("projectId"), ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<Tool>() {
            @Override
            public void onResponse(Call<Tool> call, Response<Tool> response) {
                if (response.isSuccessful()) {
                    getToolsListByProjectId();
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.tool_confirmed), Toast.LENGTH_LONG);
                } else
                    MethodHelper.handleFailed(mActivity, response);
            }

            @Override
            public void onFailure(Call<Tool> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * getArguments is dereferenced directly, so this fragment needs arguments set before it is
     * shown.
     */
    private void initializeFields(View view) {
        mActivity = getActivity();
        mImageButtonCheck=(ImageButton)mActivity.findViewById(R.id.imageButton_check);
        mListViewTools = (ListView) view.findViewById(R.id.list_view_tools);
        mFabAddTool = (FloatingActionButton) view.findViewById(R.id.fab_add_tools);
        mTextViewEmptyList = (TextView) view.findViewById(R.id.text_view_empty_list);
        mLinearTitles = (LinearLayout) view.findViewById(R.id.linear_titles);
        // Overwritten below by the composed report title.
        TextView textViewtoolbar = (TextView) mActivity.findViewById(R.id
                .textview_toolbar_title);
        textViewtoolbar.setText(mActivity.getResources().getString(R.string.tools_list));

        args = getArguments();
        accessLevel = (AccessLevel) args.getSerializable("accessLevel");
        // Builds the title inline: company label and name, project label and name, then the
        // tools-report label followed by the date.
        String title = getString(R.string.company) + " " + args.getString("companyName") + "\n" +
                (getString(R.string.project) + " " + args.getString("projectName") + " \n" +
                        getString(R.string.tools_report) + " ");
        String reportDate = "";
        // For the "fa" phone language the date is shown as a Persian calendar date; otherwise the
        // argument string is used unchanged.
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
            reportDate = reportDate + MethodHelper.convertGregDateToPersian(args.getString("reportDate"));
        else
            reportDate = reportDate + args.getString("reportDate");
        title = title + reportDate;
        TextView textViewTitle = (TextView) mActivity.findViewById(R.id.textview_toolbar_title);
        textViewTitle.setText(title);
        // A transparent overscroll footer keeps no colored band below the last row.
        mListViewTools.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Verifies all tools for projectId and reportDate in one call; the returned list is ignored
     * and the follow-up fetch supplies the data.
     */
    private void verifyTools() {
        APIService mAPIService = ApiUtils.getAPIService();
        Call<ArrayList<Tool>> call = mAPIService.
                verifyAllTools(args.getString("projectId")
                        , args.getString("reportDate"), ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<ArrayList<Tool>>() {
            @Override
            public void onResponse(Call<ArrayList<Tool>> call, Response<ArrayList<Tool>> response) {
                if (response.isSuccessful()) {
                    getToolsListByProjectId();
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.tools_confirmed), Toast.LENGTH_LONG);
                } else
                    MethodHelper.handleFailed(mActivity, response);
            }

            @Override
            public void onFailure(Call<ArrayList<Tool>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

}
