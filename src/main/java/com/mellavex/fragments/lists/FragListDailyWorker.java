/*
 * Lists one project's daily worker entries for one report date, and lets the user check them. The
 * project id, date and stored token come from the fragment's arguments. After initializeFields
 * binds the views and reads those arguments, onCreateView wires the host activity's screenshot and
 * check buttons and starts the fetch. A successful load appends a blank placeholder worker,
 * installs the adapter and shows the check button if any entry still needs this user's
 * verification. Verifying a single worker from its detail dialog, or all of them with the check
 * button, reloads the list when the server accepts it.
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
import com.mellavex.adapter.AdpDailyWorker;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.DailyWorker;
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

public class FragListDailyWorker extends Fragment {
    private ListView mListViewDailyStaff;
    private FloatingActionButton mFabAddDailyStaff;
    /**
     * Shared arguments bundle. It supplies projectId, reportDate, the names and the access level,
     * and it is passed to the adapter and the add screen.
     */
    private Bundle args;
    private AccessLevel accessLevel;
    /**
     * Holds the server's workers plus the placeholder appended in setData. Each reload replaces
     * it.
     */
    private ArrayList<DailyWorker> mListDailyWorker;
    private TextView mTextViewEmptyList;
    private Activity mActivity;
    private LinearLayout mLinearTitles;
    /**
     * Belongs to the host activity's layout, so this fragment reassigns its click listener on
     * every view creation.
     */
    private ImageButton mImageButtonCheck;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_daily_worker_list, container, false);
        // Has to come first, because mActivity, args and accessLevel are all set there.
        initializeFields(view);
        if (accessLevel != null) {
            // Only user type 1 can add workers. A missing access level leaves the button shown.
            if (accessLevel.getUserType() != 1) {
                mFabAddDailyStaff.setVisibility(View.GONE);
            }
        }
        ((ActivityMain) mActivity).mImageButtonScreenShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodHelper.convertViewToBitmap(MethodHelper.getReportTitleAsTextView(mActivity));
                // Header row bitmap, which becomes the top of the image built from the list rows.
                // A null combined bitmap means there is nothing to save.
                Bitmap bitmapTitles = MethodHelper.convertViewToBitmap(view.findViewById(R.id.linear_titles));

                Bitmap bmpList = MethodHelper.getListViewAsBitmap(bitmapTitles, mListViewDailyStaff, mActivity.getApplicationContext());
                if (bmpList != null) {
                    // Saved under the daily reports path, named with the daily worker string.
                    boolean saved = MethodHelper.saveBitmapInStorage(bmpList, ValueKeeper.DAILY_REPORTS_PATH, getResources().getString(R.string.daily_worker), mActivity);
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

        // The fetch is asynchronous, so the listeners below are registered before its callback
        // runs.
        getDailyWorkersByProjectId();

        mListViewDailyStaff.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                boolean isVerified = true;
                // The entry counts as verified, and the verify action is hidden, once its verify
                // level has reached the user's type, or for type 4. Example: type 3 with verify 2
                // gets false.
                if (mListDailyWorker.get(position).getVerify() >= accessLevel.getUserType()
                        || accessLevel.getUserType() == 4) {
                    isVerified = true;
                } else {
                    isVerified = false;
                }
                // The Runnable runs only if the user confirms verification from the dialog.
                Dialogs.showDetail(mListDailyWorker.get(position), mActivity, isVerified, new Runnable() {
                    @Override
                    public void run() {
                        // The list is read when the Runnable runs, so after a reload the position
                        // refers to the new list.
                        verifyDailyWorkerById(mListDailyWorker.get(position).getId());
                    }
                });
            }
        });
        mFabAddDailyStaff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes into the shared bundle, so editMode stays false in args after the add
                // screen opens.
                args.putBoolean("editMode", false);
                ((ActivityMain) mActivity).createFragment(6, args);
            }
        });
        mImageButtonCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyDailyWorkers();
            }
        });

        // Applied after all views are bound, so every view gets the typeface.
        FontHelper.applyTypefaceToAll(view, FontHelper.getTypeFace(mActivity));
        return view;
    }

    private void getDailyWorkersByProjectId() {
        // Dismissed in onResponse.
        MessageBox.showLoading(mActivity, "", "", false);
        final String projectId = args.getString("projectId");
        String date = args.getString("reportDate");
        String token = ValueKeeper.getToken(mActivity);
        ApiUtils.getAPIService().getDailyWorkerByProjectId(projectId, date, token)
                .enqueue(new Callback<ArrayList<DailyWorker>>() {
                    @Override
                    public void onResponse(Call<ArrayList<DailyWorker>> call, Response<ArrayList<DailyWorker>> response) {
                        MessageBox.hideLoading(mActivity, true);
                        // A success fills the list. A 404 is treated as no workers for that date.
                        // Any other status keeps the headers and goes to the shared failure
                        // handler.
                        if (response.isSuccessful()) {
                            mLinearTitles.setVisibility(View.VISIBLE);
                            mListDailyWorker = response.body();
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
                    public void onFailure(Call<ArrayList<DailyWorker>> call, Throwable t) {
                        MethodHelper.handleError(mActivity, t);
                    }
                });
    }

    /**
     * Leaves only the empty message visible, hiding the headers and the list.
     */
    private void showEmptyList() {
        mTextViewEmptyList.setVisibility(View.VISIBLE);
        mLinearTitles.setVisibility(View.GONE);
        mListViewDailyStaff.setVisibility(View.GONE);
    }

    private void initializeFields(View view) {
        mActivity = getActivity();
        mListViewDailyStaff = (ListView) view.findViewById(R.id.list_view_daily_staff);
        mFabAddDailyStaff = (FloatingActionButton) view.findViewById(R.id.fab_add_daily_staff);
        mTextViewEmptyList = (TextView) view.findViewById(R.id.text_view_empty_list);
        mLinearTitles = (LinearLayout) view.findViewById(R.id.linear_titles);
        // Looked up in the activity because the button sits outside this fragment's layout.
        mImageButtonCheck = (ImageButton) mActivity.findViewById(R.id.imageButton_check);

        TextView textViewTitle = (TextView) mActivity.findViewById(R.id.text_view_title);
        textViewTitle.setText(mActivity.getResources().getString(R.string.daily_staff_list));
        args = getArguments();
        // Read as a Serializable under "accessLevel". checkForConfirm and the item click use it
        // without a null check.
        accessLevel = (AccessLevel) args.getSerializable("accessLevel");

        String company1 = getString(R.string.company);
        String project1 = getString(R.string.project);
        String report = getString(R.string.daily_worker_report);
        String company = args.getString("companyName");
        String project = args.getString("projectName");
        String reportsDate = args.getString("reportDate");
        // Builds "company label, name / project label, name / report label" on separate lines. The
        // date is added next.
        String reportTitle = company1 + " " + company + "\n" + project1 + " " + project + " \n" + report + " ";
        // For Persian phone language the date is first converted from the Gregorian to the Persian
        // calendar.
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
            reportsDate = MethodHelper.convertGregDateToPersian(reportsDate);
            reportTitle += reportsDate;
        } else {
            reportTitle += reportsDate;
        }
        TextView textViewTitle1 = (TextView) mActivity.findViewById(R.id.text_view_title);
        textViewTitle1.setText(reportTitle);
        // Transparent footer drawable, so overscrolling past the last row shows no colour.
        mListViewDailyStaff.setOverscrollFooter(new ColorDrawable(0));
    }

    private void setData() {
        // The blank worker becomes the adapter's final row. Example: 5 workers from the server
        // become 6 rows.
        mListDailyWorker.add(new DailyWorker());
        AdpDailyWorker adapter = new AdpDailyWorker(mActivity, mListDailyWorker, args);
        mListViewDailyStaff.setAdapter(adapter);
        checkForConfirm();
    }

    private void checkForConfirm() {
        int type = accessLevel.getUserType();

        // Type 4 is skipped entirely, so the check button keeps its current visibility.
        if (!(type == 4)) {
            // the last entry is the placeholder added in setData
            for (int i = 0; i < mListDailyWorker.size() - 1; i++) {
                // Shows the button at the first worker whose verify level is below the user's
                // type. If none is below it, the final pass sets INVISIBLE. Example: type 3 with
                // levels [3, 3] ends INVISIBLE, [3, 2] ends VISIBLE. No real workers means the
                // loop body never runs.
                if (mListDailyWorker.get(i).getVerify() < type) {
                    mImageButtonCheck.setVisibility(View.VISIBLE);
                    break;
                } else {
                    mImageButtonCheck.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void verifyDailyWorkerById(@NonNull String id) {
        String projectId = args.getString("projectId");
        String token = ValueKeeper.getToken(mActivity);
        // Verifies one worker by id within the project, without a date.
        ApiUtils.getAPIService().verifyDailyWorkerById(id, projectId, token).enqueue(new Callback<DailyWorker>() {
            @Override
            public void onResponse(Call<DailyWorker> call, Response<DailyWorker> response) {
                if (response.isSuccessful()) {
                    // Reloads from the server so the updated verify levels and the check button
                    // state come from the server response.
                    getDailyWorkersByProjectId();
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.daily_worker_confirmed), Toast.LENGTH_LONG);
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<DailyWorker> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    private void verifyDailyWorkers() {
        String projectId = args.getString("projectId");
        String date = args.getString("reportDate");
        String token = ValueKeeper.getToken(mActivity);
        // Confirms all workers of the project on the report date in one call.
        ApiUtils.getAPIService().verifyAllDailyWorkers(projectId, date, token).enqueue(new Callback<ArrayList<DailyWorker>>() {
            @Override
            public void onResponse(Call<ArrayList<DailyWorker>> call, Response<ArrayList<DailyWorker>> response) {
                // Unlike the fetch, these callbacks run no matter whether the fragment is still
                // visible.
                if (response.isSuccessful()) {
                    getDailyWorkersByProjectId();
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.daily_workers_confirmed), Toast.LENGTH_LONG);
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<DailyWorker>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }
}
