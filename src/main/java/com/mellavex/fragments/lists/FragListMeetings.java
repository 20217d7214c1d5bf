/*
 * Shows the meeting sessions recorded for one project and report date, fetched from the API, and
 * lets the user confirm them singly or all at once. onCreateView fills the fields in
 * initializeFields, wires the activity's screenshot and check buttons and the list's click
 * handler, and then starts getSessions. A successful fetch stores the body, appends a blank
 * Seasion, builds the adapter and runs checkForConfirm to decide on the bulk check button. After
 * either confirm call succeeds, getSessions runs again, so the list and buttons follow the
 * server's state. The flow mirrors the materials list, but this view has no column title row.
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

import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.adapter.AdpMeetingList;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.Seasion;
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

/**
 * Expects arguments holding projectId, reportDate, companyName, projectName and an AccessLevel
 * under "accessLevel", and casts its host activity to ActivityMain.
 */
public class FragListMeetings extends Fragment {

    private ListView mListViewMeetings;
    /**
     * Replaced by the response body on each successful fetch. setData then appends a blank Seasion
     * as the last entry.
     */
    private ArrayList<Seasion> mMeetingsList;
    private Activity mActivity;
    private Bundle args;

    private FloatingActionButton mFabAddMeeting;
    private TextView mTextViewEmptyList;
    /**
     * Belongs to the activity layout, so it is found through mActivity rather than this fragment's
     * view.
     */
    private ImageButton mImageButtonCheck;
    private AccessLevel accessLevel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_meetings_list, container, false);
        // Must run before the code below, which reads accessLevel, args and the views it assigns.
        initializeFields(view);

        // Only user type 1 keeps the add-meeting button.
        if (accessLevel != null) {
            if (accessLevel.getUserType() != 1) {
                mFabAddMeeting.setVisibility(View.GONE);
            }
        }

        ((ActivityMain) mActivity).mImageButtonScreenShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MethodHelper.convertViewToBitmap(MethodHelper.getReportTitleAsTextView(mActivity));
                // A null header is passed, so only the list rows are drawn, with no title row
                // above them.
                Bitmap listView = MethodHelper.getListViewAsBitmap(null, mListViewMeetings, mActivity.getApplicationContext());
                if (listView != null) {
                    if (MethodHelper.saveBitmapInStorage(listView, ValueKeeper.DAILY_REPORTS_PATH, getResources().getString(R.string.meeting), mActivity)) {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.report_has_been_saved), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_in_saving_report), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.no_data_to_save_report), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Asynchronous: rows appear when onResponse calls setData.
        getSessions();

        mListViewMeetings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

                boolean isVerified;
                // The session counts as verified, and no check button is offered, when its verify
                // level is at least the user's type, or when the user type is 4.
                if ((mMeetingsList).get(position).getVerify() >= accessLevel.getUserType() || accessLevel.getUserType() == 4) {
                    isVerified = true;
                } else {
                    isVerified = false;
                }

                // The runnable confirms the clicked session by id through verifySessionById.
                Dialogs.showDetail(mMeetingsList.get(position),
                        mActivity, isVerified, new Runnable() {
                            @Override
                            public void run() {
                                verifySessionById(mMeetingsList.get(position).getId());
                            }
                        });
            }
        });

        mFabAddMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared bundle goes on to the new fragment, carrying project and date details
                // with editMode false.
                args.putBoolean("editMode", false);
                ((ActivityMain) mActivity).createFragment(21, args);
            }
        });

        mImageButtonCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyMeetings();
            }
        });
        FontHelper.applyTypefaceToAll(view, FontHelper.getTypeFace(mActivity));
        return view;
    }

    /**
     * A 404 response shows the empty state. Other failures go to handleFailed, and unlike the
     * materials list there are no titles to reveal. handleError hides the loading dialog in onFailure.
     */
    private void getSessions() {
        MessageBox.showLoading(mActivity, "", "", false);

        Call<ArrayList<Seasion>> call = ApiUtils.getAPIService().getSessionsByProjectId(args.getString("projectId"), args.getString("reportDate"), ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<ArrayList<Seasion>>() {
            @Override
            public void onResponse(Call<ArrayList<Seasion>> call, Response<ArrayList<Seasion>> response) {
                // Hidden for any HTTP response before checking success. onFailure leaves it to
                // handleError.
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    mMeetingsList = response.body();
                    ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.VISIBLE);
                    setData();
                } else {
                    if (response.code() != 404) {
                        MethodHelper.handleFailed(mActivity, response);
                    } else {
                        showEmptyList();
                    }
                }

            }

            @Override
            public void onFailure(Call<ArrayList<Seasion>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * The blank Seasion added here is excluded by the loop bound in checkForConfirm. The adapter
     * also receives args.
     */
    private void setData() {
        mMeetingsList.add(new Seasion());
        mListViewMeetings.setAdapter(new AdpMeetingList(mActivity, mMeetingsList, args));
        checkForConfirm();
    }

    /**
     * With user type 2 and verify levels 2, 1: i=0 sets the button invisible, and i=1 finds 1
     * below 2, sets it visible and stops. With user type 4 the button is left untouched.
     */
    private void checkForConfirm() {
        if (accessLevel.getUserType() != 4) {
            // Stops before the appended blank session. If that blank is the only entry, the loop
            // is skipped and visibility is unchanged.
            for (int i = 0; i < mMeetingsList.size() - 1; i++) {
                if (mMeetingsList.get(i).getVerify() < accessLevel.getUserType()) {
                    mImageButtonCheck.setVisibility(View.VISIBLE);
                    break;
                } else {
                    mImageButtonCheck.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Used only for a 404. Only the list is hidden, since this layout has no title row to hide.
     */
    private void showEmptyList() {
        mListViewMeetings.setVisibility(View.GONE);
        mTextViewEmptyList.setVisibility(View.VISIBLE);
    }


    /**
     * Confirms one session by id within the project, then refetches all sessions and shows a toast
     * on success.
     */
    private void verifySessionById(final String id) {
        Call<Seasion> call = com.mellavex.tools.RetroFit.ApiUtils.getAPIService().verifySessionById(id, args.getString("projectId"), ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<Seasion>() {
            @Override
            public void onResponse(Call<Seasion> call, Response<Seasion> response) {
                if (response.isSuccessful()) {
                    getSessions();
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.session_confirmed), Toast.LENGTH_LONG);
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<Seasion> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Gathers the activity, views, argument bundle and access level, and writes the report title
     * into the activity's title view.
     */
    private void initializeFields(View view) {
        mActivity = getActivity();
        // Gives the list a non-null empty value before the first response arrives.
        mMeetingsList = new ArrayList<>();
        mImageButtonCheck = (ImageButton) mActivity.findViewById(R.id.imageButton_check);
        mListViewMeetings = (ListView) view.findViewById(R.id.listView_meetings);
        mTextViewEmptyList = (TextView) view.findViewById(R.id.text_view_empty_list);
        mFabAddMeeting = (FloatingActionButton) view.findViewById(R.id.fab_add_meeting);
        args = this.getArguments();
        // Read here so that the null check in onCreateView and the later checks of the user type
        // see it.
        accessLevel = (AccessLevel) args.getSerializable("accessLevel");


        // A three-line title: company, project, then the session report label followed by the
        // date.
        String head = getString(R.string.company) + " " + args.getString("companyName") + "\n"
                + getString(R.string.project) + " " + args.getString("projectName") + " \n"
                + getString(R.string.session_report) + " ";


        // With the phone language "fa" the date is shown converted to the Persian calendar.
        // Otherwise it is shown as passed.
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
            head += MethodHelper.convertGregDateToPersian(args.getString("reportDate"));
        else
            head += args.getString("reportDate");


        TextView textView = (TextView) mActivity.findViewById(R.id.text_view_report_title);
        textView.setText(head);

        // A transparent drawable leaves the overscroll area below the list blank.
        mListViewMeetings.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
    }


    /**
     * Confirms every session for the project and report date in one call from the activity's check
     * button. Success reloads the list.
     */
    private void verifyMeetings() {
        Call<ArrayList<Seasion>> call = com.mellavex.tools.RetroFit.ApiUtils.getAPIService().verifyAllSeasions(args.getString("projectId"), args.getString("reportDate"), ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<ArrayList<Seasion>>() {
            @Override
            public void onResponse(Call<ArrayList<Seasion>> call, Response<ArrayList<Seasion>> response) {
                if (response.isSuccessful()) {
                    getSessions();
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.sessions_confirmed), Toast.LENGTH_LONG);
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Seasion>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }
}
