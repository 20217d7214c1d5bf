/*
 * Builds the main menu screen from the fragment arguments: the company and project names, the
 * remaining account days, the user's access level and a grid of menu entries. initializeFields
 * must run first, since onCreateView reads every value it stores. The company and project message
 * entries appear only when the stored id is non-blank and the access level grants read access;
 * each opens the message list with the matching write flag. onResume calls getMessagesCount on
 * every resume to refresh both unread badges, and tapping the project name fetches that project
 * and opens fragment 2 with it.
 */
package com.mellavex.fragments.menus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.DRP.messages.ActivityMessagesList;
import com.mellavex.adapter.AdpMainMenuGridView;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.Project;
import com.mellavex.tools.Constants;
import com.mellavex.tools.Dialogs;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragMenuMain extends Fragment {

    private Activity mActivity;
    private Bundle mArgs;
    private TextView mTextViewCompanyName, mTextViewProjectName, mTextViewAccountDays, mTextViewUserAccessLevel;
    private GridView mGridViewMenu;
    private String mCompanyName, mProjectName;
    /**
     * Kept at zero or above by initializeFields; zero triggers the expired-account dialog.
     */
    private int mDaysLeft;
    private RelativeLayout mRelativeDetails;
    /**
     * Null is shown as no project being selected, and then no access-based colouring or message
     * entries are applied.
     */
    private AccessLevel mAccessLevel;
    private TextView mCompaniesMessages;
    private TextView mProjectsMessages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_main_menu, container, false);
        initializeFields(view);
        // Because mDaysLeft is clamped, a negative daysLeft argument such as -3 becomes 0 and also
        // shows the expired dialog.
        if (mDaysLeft <= 0) Dialogs.accountExpiredDialog(mActivity);
        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);

        // trim() makes a whitespace-only company id count as absent, and mAccessLevel is
        // null-checked before its read flag is used; the write flag is read again when the entry
        // is clicked.
        if (ValueKeeper.getCompanyId(mActivity).trim().length() > 0 && mAccessLevel != null && mAccessLevel.getCompanyReadMessageAccess()) {
            view.findViewById(R.id.messages).setVisibility(View.VISIBLE);
            mCompaniesMessages.setVisibility(View.VISIBLE);
            view.findViewById(R.id.messages).setOnClickListener(v -> {
                startActivity(new Intent(mActivity, ActivityMessagesList.class)
                        .putExtra("message_mode", Constants.MESSAGE_MODE_COMPANY)
                        .putExtra("access_write_message", mAccessLevel.getCompanyWriteMessageAccess())
                );
            });
        }

        // Same gate as the company entry, but keyed on the stored project id and the project-level
        // read and write flags.
        if (ValueKeeper.getProjectId(mActivity).trim().length() > 0 && mAccessLevel != null && mAccessLevel.getReadMessageAccess()) {
            view.findViewById(R.id.project_message).setVisibility(View.VISIBLE);
            mProjectsMessages.setVisibility(View.VISIBLE);
            view.findViewById(R.id.project_message).setOnClickListener(v -> {
                startActivity(new Intent(mActivity, ActivityMessagesList.class)
                        .putExtra("message_mode", Constants.MESSAGE_MODE_PROJECT)
                        .putExtra("access_write_message", mAccessLevel.getWriteMessageAccess())
                );
            });
        }

        mTextViewCompanyName.setText(mCompanyName);
        mTextViewProjectName.setText(mProjectName);
        mTextViewProjectName.setOnClickListener(v -> {
            // The project id is read from ValueKeeper at click time, not taken from the fragment
            // arguments.
            getProject(ValueKeeper.getProjectId(mActivity));
        });
        if (mAccessLevel == null)
            mTextViewUserAccessLevel.setText(R.string.no_project_is_selected);
        else {
            // The label shows the numeric user type and, in parentheses, the entry at that index
            // of the user_type array; for type 2 that is the third entry, and an index outside the
            // array throws.
            mTextViewUserAccessLevel.setText(String.format("%s %s\n%s %s (%s)",
                    getString(R.string.user_name_), ValueKeeper.getName(mActivity),
                    getString(R.string.user_level), mAccessLevel.getUserType().toString(),
                    Arrays.asList(mActivity.getResources().getStringArray(R.array.user_type)).get(mAccessLevel.getUserType())
            ));
            // getUserType() is unboxed to an int here; only values 1 to 4 change the colours.
            updateView(mAccessLevel.getUserType(), view);
        }
        // For 15 remaining days the text is " 15 " followed by the day label and a trailing space.
        mTextViewAccountDays.setText(String.format(" %s %s ", String.valueOf(mDaysLeft), getString(R.string.day)));
        mGridViewMenu.setAdapter(new AdpMainMenuGridView(mActivity, mArgs));
        FontHelper.applyTypefaceToAll(view, mActivity);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreateView updates the badges each time the fragment
        // comes back to the foreground, for example after leaving the messages screen.
        getMessagesCount();
    }

    /**
     * Levels 1 to 4 each choose a background for the details panel. Level 1 uses white with gray
     * text, and levels 2 to 4 use red, the dark primary colour or blue with white text. Any other
     * value leaves the layout's own colours.
     */
    private void updateView(int access_level, View view) {
        switch (access_level) {
            case 1:
                mRelativeDetails.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
                mTextViewUserAccessLevel.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                ((TextView) view.findViewById(R.id.text_view_account_title)).setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                ((TextView) view.findViewById(R.id.text_view_account_days)).setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                break;

            case 2:
                mRelativeDetails.setBackgroundColor(mActivity.getResources().getColor(R.color.red));
                mTextViewUserAccessLevel.setTextColor(mActivity.getResources().getColor(R.color.white));
                ((TextView) view.findViewById(R.id.text_view_account_title)).setTextColor(mActivity.getResources().getColor(R.color.white));
                ((TextView) view.findViewById(R.id.text_view_account_days)).setTextColor(mActivity.getResources().getColor(R.color.white));
                break;

            case 3:
                mRelativeDetails.setBackgroundColor(mActivity.getResources().getColor(R.color.colorPrimaryDark));
                mTextViewUserAccessLevel.setTextColor(mActivity.getResources().getColor(R.color.white));
                ((TextView) view.findViewById(R.id.text_view_account_title)).setTextColor(mActivity.getResources().getColor(R.color.white));
                ((TextView) view.findViewById(R.id.text_view_account_days)).setTextColor(mActivity.getResources().getColor(R.color.white));
                break;

            case 4:
                mRelativeDetails.setBackgroundColor(mActivity.getResources().getColor(R.color.blue));
                mTextViewUserAccessLevel.setTextColor(mActivity.getResources().getColor(R.color.white));
                ((TextView) view.findViewById(R.id.text_view_account_title)).setTextColor(mActivity.getResources().getColor(R.color.white));
                ((TextView) view.findViewById(R.id.text_view_account_days)).setTextColor(mActivity.getResources().getColor(R.color.white));
                break;
        }
    }

    private void initializeFields(View view) {
        mActivity = getActivity();
        mArgs = getArguments();
        mTextViewCompanyName = view.findViewById(R.id.text_view_company_name);
        mTextViewProjectName = view.findViewById(R.id.text_view_project_name);
        mTextViewAccountDays = view.findViewById(R.id.text_view_account_days);
        mTextViewUserAccessLevel = view.findViewById(R.id.text_view_user_access_level);
        mGridViewMenu = view.findViewById(R.id.grid_view_main_menu);
        mCompanyName = mArgs.getString("companyName");
        mProjectName = mArgs.getString("projectName");
        // Bundle.getInt returns 0 for a missing key, so an absent daysLeft counts as 0 days, and
        // negative values are raised to 0.
        mDaysLeft = mArgs.getInt("daysLeft") >= 0 ? mArgs.getInt("daysLeft") : 0;
        mRelativeDetails = view.findViewById(R.id.user_details);
        ((TextView) mActivity.findViewById(R.id.text_view_page_title)).setText(R.string.main_menu);
        ((ActivityMain) mActivity).mImageButtonVerify.setVisibility(View.GONE);
        // getSerializable returns null when the key is absent, which the rest of the screen treats
        // as no project selected.
        mAccessLevel = ((AccessLevel) mArgs.getSerializable("accessLevel"));
        mCompaniesMessages = view.findViewById(R.id.companies_unread_messages);
        mProjectsMessages = view.findViewById(R.id.projects_unread_messages);
    }

    private void getProject(String id) {
        // A successful response is wrapped as the serializable "project" argument of a new Bundle
        // for fragment 2; any other result is passed to the shared failure or error handlers.
        ApiUtils.getAPIService().getProjectDetailById(id, ValueKeeper.getToken(mActivity)).enqueue(new Callback<Project>() {
            @Override
            public void onResponse(Call<Project> call, Response<Project> response) {
                if (response.isSuccessful()) {
                    Bundle args = new Bundle();
                    args.putSerializable("project", response.body());
                    ((ActivityMain) mActivity).createFragment(2, args);
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<Project> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    private void getMessagesCount() {
        String companyId = ValueKeeper.getCompanyId(mActivity);
        String projectId = ValueKeeper.getProjectId(mActivity);
        String authToken = ValueKeeper.getToken(mActivity);

        // The request is skipped unless both stored ids are non-empty; unlike the checks in
        // onCreateView this does not trim, so whitespace-only ids still send a request.
        if (!companyId.isEmpty() && !projectId.isEmpty()) {
            ApiUtils.getAPIService().getUnreadMessagesCount(companyId, projectId, authToken).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful() && response.body() != null) {

                        try {
                            // The body is a single JSON object holding two integer counts, written
                            // to the badges as plain numbers; a parse or read error is only
                            // printed, so the badges keep their previous text.
                            JSONObject jsonArray = new JSONObject(response.body().string());
                            int unreadCompaniesMessages = jsonArray.getInt("unreadCompaniesMessages");
                            int unreadProjectsMessages = jsonArray.getInt("unreadProjectsMessages");
                            mCompaniesMessages.setText(String.valueOf(unreadCompaniesMessages));
                            mProjectsMessages.setText(String.valueOf(unreadProjectsMessages));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-success status, or a success with a null body, is passed to
                        // handleFailed.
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
}
