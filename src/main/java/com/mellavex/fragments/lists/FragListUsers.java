/*
 * Shows the users of one project and their access flags in a searchable list, with a screenshot
 * export and a button to add a user. initializeFields runs first: it reads the project id and
 * titles from the arguments and builds the adapter over mUsersListCopy. onCreateView then wires
 * the search box, screenshot button, item clicks and add button, and calls getUsers. getUsers
 * parses each JSON object of the response into an AccessLevel, adds it to both mUsersList and
 * mUsersListCopy, and then attaches the adapter. Searching rebuilds mUsersListCopy from
 * mUsersList, and item clicks index mUsersListCopy, so click positions match the filtered rows.
 */
package com.mellavex.fragments.lists;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.adapter.AdpUsersList;
import com.mellavex.models.AccessLevel;
import com.mellavex.tools.Dialogs;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.LogHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;
import com.rey.material.widget.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragListUsers extends Fragment {

    private Activity mActivity;
    private TextView mTextViewEmptyList;
    private EditText mEditTextSearch;
    private ListView mListViewUsers;
    private FloatingActionButton mFabUsers;
    private String mProjectId;
    private Bundle mArgs;
    /**
     * mUsersList keeps every user from the last response, while mUsersListCopy is the subset
     * currently shown; it is the same list instance given to the adapter, so it is cleared and
     * refilled in place rather than replaced.
     */
    private ArrayList<AccessLevel> mUsersList = new ArrayList<>(), mUsersListCopy = new ArrayList<>();
    private AdpUsersList mAdapter;
    private LinearLayout mLinearTitles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_users_list, container, false);
        initializeFields(view);
        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke rebuilds the shown list from the full list with a case-sensitive
                // substring match, so "Ali" matches "Alice" but not "alice". An empty query keeps
                // every user whose name is non-null, and users with a null name are always dropped
                // while filtering.
                mUsersListCopy.clear();
                for (AccessLevel user : mUsersList) {
                    if (user != null && user.getFullName() != null && user.getFullName().contains(s.toString())) {
                        mUsersListCopy.add(user);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ((ActivityMain) mActivity).mImageButtonScreenShot.setOnClickListener(v -> {
            // The header row is rendered to a bitmap and combined with the list rows; a null
            // result is treated as nothing to save, otherwise the image is stored under the daily
            // reports path with the users label as its name.
            Bitmap headerBitmap = MethodHelper.convertViewToBitmap(view.findViewById(R.id.linear_titles));
            Bitmap concatBitmap = MethodHelper.getListViewAsBitmap(headerBitmap, mListViewUsers, mActivity.getApplicationContext());
            if (concatBitmap != null) {
                if (MethodHelper.saveBitmapInStorage(concatBitmap, ValueKeeper.DAILY_REPORTS_PATH, getResources().getString(R.string.users), mActivity))
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.report_has_been_saved), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_in_saving_report), Toast.LENGTH_SHORT).show();
            } else Toast.makeText(mActivity, mActivity.getResources().getString(R.string.no_data_to_save_report), Toast.LENGTH_SHORT).show();
        });
        // Runs after initializeFields because the request needs mProjectId, and the callback's
        // setData needs mAdapter already built.
        getUsers();

        // position indexes mUsersListCopy, the filtered list the adapter shows, so after a search
        // a click opens the user in that row, not the one at that index of the full list.
        mListViewUsers.setOnItemClickListener((parent, view1, position, id) ->
                Dialogs.showDetail(mUsersListCopy.get(position), mActivity));
        mFabUsers.setOnClickListener(v -> {
            // mArgs is the fragment's own arguments Bundle, also handed to the adapter, so
            // editMode is written into that shared object before it is passed on.
            mArgs.putBoolean("editMode", false);
            ((ActivityMain) mActivity).createFragment(23, mArgs);
        });
        FontHelper.applyTypefaceToAll(view, mActivity);
        return view;
    }

    private void getUsers() {
        MessageBox.showLoading(mActivity, "", "", false);
        ApiUtils.getAPIService().getAccessLevelByProjectId(mProjectId, ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                MessageBox.hideLoading(mActivity, true);
                // Both lists are cleared before parsing so a repeated call does not duplicate
                // users; after a non-success response they stay empty.
                mUsersList.clear();
                mUsersListCopy.clear();
                if (response.isSuccessful()) {
                    mLinearTitles.setVisibility(View.VISIBLE);
                    try {
                        // Every element must carry all the keys read below with the right types;
                        // getString, getInt and getBoolean throw JSONException otherwise, which
                        // ends the loop, and users parsed before the bad element stay in both
                        // lists.
                        JSONArray array = new JSONArray(response.body().string());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            AccessLevel user = new AccessLevel();
                            user.setId(object.getString("id"));
                            user.setUserType(object.getInt("userType"));
                            user.setWeatherAccess(object.getBoolean("weatherAccess"));
                            user.setContructorAccess(object.getBoolean("contructorAccess"));
                            user.setToolAccess(object.getBoolean("toolAccess"));
                            user.setStaffAccess(object.getBoolean("staffAccess"));
                            user.setSessionAccess(object.getBoolean("sessionAccess"));
                            user.setReminderAccess(object.getBoolean("reminderAccess"));
                            user.setProjectsFinanceInfoAccess(object.getBoolean("projectsFinanceInfoAccess"));
                            user.setProblemAccess(object.getBoolean("problemAccess"));
                            user.setDailyWorkerAccess(object.getBoolean("dailyWorkerAccess"));
                            user.setMaterialAccess(object.getBoolean("materialAccess"));
                            user.setPictureAccess(object.getBoolean("pictureAccess"));
                            user.setFundPaymentAccess(object.getBoolean("fundPaymentAccess"));
                            user.setAllowToAddUser(object.getBoolean("allowToAddUser"));
                            user.setProjectId(object.getString("projectId"));
                            user.setProjectName(object.getString("projectName"));
                            user.setFullName(object.getString("fullName"));
                            user.setReadMessageAccess(object.getBoolean("readMessageAccess"));
                            user.setWriteMessageAccess(object.getBoolean("writeMessageAccess"));
                            user.setProgressAccess(object.getBoolean("progressAccess"));
                            user.setLetterAccess(object.getBoolean("letterAccess"));
                            user.setEffectiveActionAccess(object.getBoolean("effectiveActionsAccess"));
                            user.setOperationLicense(object.getBoolean("operationLicense"));
                            mUsersList.add(user);
                            mUsersListCopy.add(user);
                        }
                    } catch (JSONException | IOException e) {
                        Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
                        MethodHelper.showToast(mActivity, mActivity.getResources().getString(R.string.error_in_getting_data), Toast.LENGTH_SHORT);
                    }
                    ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.VISIBLE);
                    // The adapter is attached only after a successful response, so until then the
                    // list shows no rows.
                    setData();
                } else {
                    try {
                        // A 404 is treated as a project with no users and switches to the
                        // empty-list text; any other error code keeps the titles visible and
                        // passes the response to handleFailed.
                        if (response.code() != 404) {
                            mLinearTitles.setVisibility(View.VISIBLE);
                            MethodHelper.handleFailed(mActivity, response);
                        } else showEmptyList();
                    } catch (Exception e) {
                        LogHelper.showErrorLog(LogHelper.getTag(), e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Hides both the list and its header row so that only the empty-list message remains.
     */
    private void showEmptyList() {
        mListViewUsers.setVisibility(View.GONE);
        mLinearTitles.setVisibility(View.GONE);
        mTextViewEmptyList.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter already holds mUsersListCopy, so attaching it is enough to display the parsed
     * rows.
     */
    private void setData() {
        mListViewUsers.setAdapter(mAdapter);
    }

    private void initializeFields(View view) {
        mActivity = getActivity();
        mEditTextSearch = view.findViewById(R.id.edit_text_search);
        mListViewUsers = view.findViewById(R.id.list_view_users);
        mFabUsers = view.findViewById(R.id.fab_add_user);
        mLinearTitles = view.findViewById(R.id.linear_titles);
        mTextViewEmptyList = view.findViewById(R.id.text_view_empty_list);
        // The arguments must be non-null and carry projectId; a null Bundle throws
        // NullPointerException on the next line.
        mArgs = getArguments();
        mProjectId = mArgs.getString("projectId");
        ((TextView) mActivity.findViewById(R.id.text_view_page_title)).setText(String.format("%s %s\n%s %s",
                getString(R.string.company), mArgs.getString("companyName"), getString(R.string.project), mArgs.getString("projectName")));
        // A transparent footer keeps the overscroll area at the end of the list from drawing a
        // visible strip.
        mListViewUsers.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        mActivity.findViewById(R.id.imageButton_check).setVisibility(View.GONE);
        mAdapter = new AdpUsersList(mUsersListCopy, mActivity, mArgs);
    }

}
