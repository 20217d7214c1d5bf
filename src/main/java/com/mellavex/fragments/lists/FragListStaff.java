/*
 * Shows the staff of one project for one report date, fetched through the Retrofit API service and
 * listed with AdpStaffList. onCreateView first calls initializeFields, which reads the fragment
 * arguments and sets the toolbar title. It then wires the activity's screenshot and check buttons
 * and the add button, starts the list request and hooks item clicks to a detail dialog. A
 * successful fetch stores the body in mWorkerList, appends one blank Staff and sets the adapter,
 * after which checkForConfirm decides whether the check button shows. Single or bulk verification
 * re-runs the fetch on success, so the rows and check button are rebuilt from the server; the
 * argument Bundle is shared by the fetch, the adapter and the add screen.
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
import com.mellavex.adapter.AdpStaffList;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.Staff;
import com.mellavex.tools.Dialogs;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.APIService;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.Utils;
import com.mellavex.tools.ValueKeeper;
import com.rey.material.widget.FloatingActionButton;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragListStaff extends Fragment {
    private ImageButton mImageButtonCheck;
    /**
     * Read from the "accessLevel" argument; its user type decides whether the add button stays,
     * whether the check button is shown and whether a row's dialog counts as verified.
     */
    private AccessLevel accessLevel;
    private LinearLayout mLinearTitles;
    /**
     * Kept by reference, so the putBoolean in the add handler writes into the same Bundle the
     * adapter was given.
     */
    private Bundle args;
    /**
     * Holds the fetched rows plus one trailing blank Staff appended in setData; it stays null
     * until the first successful response.
     */
    private ArrayList<Staff> mWorkerList;
    private TextView mTextViewEmptyList;
    private ListView mListViewStaff;
    private FloatingActionButton mFabAddNewStaff;
    private Activity mActivity;

    public FragListStaff() {
    }


    /**
     * initializeFields must run first, because every listener set below reads the mActivity, args
     * and accessLevel that it assigns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_staff_list, container, false);
        initializeFields(view);
        // Only user type 1 keeps the add button; a null accessLevel leaves it visible as well.
        if (accessLevel != null && accessLevel.getUserType() != 1)
            mFabAddNewStaff.setVisibility(View.GONE);
        ((ActivityMain) mActivity).mImageButtonScreenShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView title = MethodHelper.getReportTitleAsTextView(mActivity);
                Bitmap bitmapTitle = MethodHelper.convertViewToBitmap(title);

                LinearLayout linearLisTitle = (LinearLayout) view.findViewById(R.id.linear_titles);

                Bitmap bitmapListTitle = MethodHelper.convertViewToBitmap(linearLisTitle);

                // The header bitmap and the list view are passed together, so the saved image
                // includes the column titles.
                Bitmap bitmapList = MethodHelper.getListViewAsBitmap(bitmapListTitle, mListViewStaff,
                        mActivity.getApplicationContext());
                // A null bitmap is reported as having no data to save, not as a save error.
                if (bitmapList != null) {
                    boolean isSaved = MethodHelper.saveBitmapInStorage(bitmapList, ValueKeeper.DAILY_REPORTS_PATH,
                            getResources().getString(R.string.staff), mActivity);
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
        // The request is asynchronous, so rows and the check button only change once the callback
        // runs after onCreateView has returned.
        getStaffsList();
        mListViewStaff.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Example: user type 2 on a row with verify 1 gives false; verify 2 or 3, or user
                // type 4, gives true.
                boolean isVerified = mWorkerList.get(position).getVerify() >= accessLevel.getUserType() || accessLevel.getUserType() == 4;
                Dialogs.showDetail(mWorkerList.get(position), mActivity, isVerified, new Runnable() {
                    @Override
                    public void run() {
                        // position is read again when the dialog's runnable fires, so it indexes
                        // whatever list mWorkerList holds at that moment.
                        verifyStaffById(mWorkerList.get(position).getId());
                    }
                });
            }

        });
        mFabAddNewStaff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets editMode false on the shared args before opening screen 14, so the adapter,
                // holding the same Bundle, sees the change too.
                args.putBoolean("editMode", false);
                ((ActivityMain) mActivity).createFragment(14, args);
            }
        });
        // The check button was found on the activity, not in this layout; tapping it verifies
        // every row for this project and date in one request.
        mImageButtonCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyStaffs();
            }
        });
        FontHelper.applyTypefaceToAll(view, FontHelper.getTypeFace(mActivity));
        return view;
    }

    /**
     * getArguments is dereferenced without a check, so a fragment created without arguments fails
     * here with a NullPointerException.
     */
    private void initializeFields(View view) {
        mActivity = getActivity();
        mImageButtonCheck=(ImageButton)mActivity.findViewById(R.id.imageButton_check);
        mListViewStaff = (ListView) view.findViewById(R.id.list_view_staffs);
        mFabAddNewStaff = (FloatingActionButton) view.findViewById(R.id.fab_add_staff);
        mLinearTitles = (LinearLayout) view.findViewById(R.id.linear_titles);
        mTextViewEmptyList = (TextView) view.findViewById(R.id.text_view_empty_list);
        // This text is overwritten further down by the composed report title, so only the later
        // setText stays visible.
        TextView textViewtoolbar = mActivity.findViewById(R.id
                .textview_toolbar_title);
        textViewtoolbar.setText(mActivity.getResources().getString(R.string.staff_list));

        args = getArguments();
        accessLevel = (AccessLevel) args.getSerializable("accessLevel");
        mListViewStaff.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        String title = getString(R.string.staff_report);
        String reportDate = "";
        // For the "fa" phone language the reportDate argument is shown as a Persian calendar date;
        // otherwise the raw string is used unchanged.
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
            reportDate = reportDate + MethodHelper.convertGregDateToPersian(args.getString("reportDate"));
        else
            reportDate = reportDate + args.getString("reportDate");

        String text = Utils.getTitle(args.getString("companyName"), args.getString("projectName"), title, reportDate);
        TextView textViewTitle = (TextView) mActivity.findViewById(R.id.textview_toolbar_title);
        textViewTitle.setText(text);
    }

    /**
     * Fetches staff for the projectId and reportDate arguments with the stored token; a 404 is
     * treated as an empty list, not an error.
     */
    private void getStaffsList() {
        MessageBox.showLoading(mActivity, "", "", false);
        APIService mAPIService = ApiUtils.getAPIService();
        Call<ArrayList<Staff>> call = mAPIService.getStaffByProjectId
                (args.getString("projectId"), args.getString("reportDate"),
                        ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<ArrayList<Staff>>() {
            @Override
            public void onResponse(Call<ArrayList<Staff>> call, Response<ArrayList<Staff>> response) {
                // The loading dialog is hidden before the added check, so it never stays on
                // screen after the fragment has left.
                MessageBox.hideLoading(mActivity, true);
                // The response may arrive after the user has left; it is handled only while the
                // fragment is added.
                if (FragListStaff.this.isAdded()) {
                    if (response.isSuccessful()) {
                        mLinearTitles.setVisibility(View.VISIBLE);
                        // The body replaces the list outright, so a refresh after verification
                        // also drops the blank row added by the previous setData.
                        mWorkerList = response.body();
                        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.VISIBLE);
                        setData();
                    } else if (response.code() == 404) {
                        // A 404 hides the headers and the list and shows the empty-list text
                        // instead.
                        showEmptyList();
                    } else {
                        // Other HTTP errors keep the headers visible and leave any earlier adapter
                        // in place.
                        mLinearTitles.setVisibility(View.VISIBLE);
                        MethodHelper.handleFailed(mActivity, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Staff>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    private void showEmptyList() {
        mLinearTitles.setVisibility(View.GONE);
        mListViewStaff.setVisibility(View.GONE);
        mTextViewEmptyList.setVisibility(View.VISIBLE);
    }

    /**
     * Appending the blank Staff before building the adapter gives it n+1 rows for n fetched ones;
     * checkForConfirm relies on that trailing entry.
     */
    private void setData() {
        Staff item = new Staff();
        mWorkerList.add(item);
        mListViewStaff.setAdapter(new AdpStaffList(mActivity, mWorkerList, args));
        checkForConfirm();
    }

    private void checkForConfirm() {
        // Type 4 never changes the check button here, and onItemClick always gives it
        // isVerified.
        if (accessLevel.getUserType() != 4) {
            // the last entry is the empty item added in setData, so it is skipped
            for (int i = 0; i < mWorkerList.size() - 1; i++) {
                // The button ends VISIBLE as soon as one fetched row has verify below the user
                // type, otherwise INVISIBLE; with no fetched rows the loop never runs and the
                // button keeps its earlier state. Example: type 2, verify values 2 then 1: the
                // first row sets INVISIBLE, the second sets VISIBLE and breaks.
                if (mWorkerList.get(i).getVerify() < accessLevel.getUserType()) {
                    mImageButtonCheck.setVisibility(View.VISIBLE);
                    break;
                }else mImageButtonCheck.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Verifies one staff row by id within the project; on success the whole list is fetched again,
     * which also recomputes the check button.
     */
    private void verifyStaffById(String id) {
        APIService mAPIService = ApiUtils.getAPIService();
        Call<Staff> call = mAPIService.verifyStaffById(id,
                args.getString("projectId"), ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<Staff>() {
            @Override
            public void onResponse(Call<Staff> call, Response<Staff> response) {
                if (FragListStaff.this.isAdded()) {
                    if (response.isSuccessful()) {
                        getStaffsList();
                        MethodHelper.showToast(mActivity, mActivity.getString(R.string.staff_confirmed), Toast.LENGTH_LONG);
                    } else
                        MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<Staff> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Verifies all staff for projectId and reportDate in one call; the returned list is ignored
     * and the follow-up fetch supplies the data.
     */
    private void verifyStaffs() {
        APIService mAPIService = ApiUtils.getAPIService();
        Call<ArrayList<Staff>> call = mAPIService.
                verifyAllStaffs(args.getString("projectId")
                        , args.getString("reportDate"), ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<ArrayList<Staff>>() {
            @Override
            public void onResponse(Call<ArrayList<Staff>> call, Response<ArrayList<Staff>> response) {
                if (FragListStaff.this.isAdded()) {
                    if (response.isSuccessful()) {
                        getStaffsList();
                        MethodHelper.showToast(mActivity, mActivity.getString(R.string.staffs_confirmed), Toast.LENGTH_LONG);
                    } else
                        MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Staff>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

}
