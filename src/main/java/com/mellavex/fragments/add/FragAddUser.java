/*
 * Shows a form of permission check boxes and a user-type spinner for giving a user access to a
 * project, and sends the choices to the server as JSON. In add mode the target user is picked from
 * a spinner that getUsers fills. In edit mode that spinner is hidden, the boxes are pre-filled
 * from the AccessLevel passed in the arguments, and getUserById loads the stored record into
 * object. Tapping accept runs isValid, then addUser or editUser; both build the body through
 * getAccessLevelsAsJson and pop the back stack on success. initializeFields must run before
 * anything else, since it sets mActivity, the views and the mode flags.
 */
package com.mellavex.fragments.add;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.adapter.AdpSpinner;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.User;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragAddUser extends Fragment {

    /**
     * Each box stands for one boolean key that getAccessLevelsAsJson writes and setDataOnView
     * reads, so adding a permission means touching both of those methods and initializeFields.
     */
    private CheckBox mCheckBoxAddImage, mCheckBoxAddUser, mCheckBoxContructors, mCheckBoxDailyStaff,
            mCheckBoxFinanceInfo, mCheckBoxFundsPayment, mCheckBoxMaterials, mCheckBoxMeetings, mCheckBoxNotes,
            mCheckBoxProblems, mCheckBoxStaff, mCheckBoxTools, mCheckBoxWeather, mCheckBoxProgress, mCheckBoxLetters,
            mCheckBoxEffectiveActions, mCheckBoxOperationLicense, mMessageToProject, mViewProjectMessages;

    private TextView mTextViewName;

    private Button mButtonAccept;

    private Activity mActivity;

    private Bundle mArgs;

    /**
     * getUsers fills this in the same order as the names given to mSpinnerUsers, so a spinner
     * position is also an index into this list.
     */
    private List<User> mUsers = new ArrayList<>();

    private Spinner mSpinnerUsers, mSpinnerUserType;

    /**
     * Server copy of the access level being edited, set only by getUserById; editUser cannot send
     * until it is set, and getAccessLevelsAsJson writes the form values over it, so keys not on
     * the form are sent back unchanged.
     */
    private JSONObject object;

    /**
     * Read from the "editMode" argument; Bundle.getBoolean gives false when the key is absent, so
     * a missing flag means add mode.
     */
    private Boolean mIsEditMode;

    /**
     * The record passed as the "user" argument; its id and flags are used only in edit mode.
     */
    private AccessLevel mAccessLevel;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_add_user, container, false);
        // Must come first: every later line uses mActivity, the views or the mode flags that it
        // sets.
        initializeFields(view);
        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);
        // Runs in both modes, even though the user spinner is hidden in edit mode.
        getUsers();
        // Position 0 of this list is the placeholder that isValid rejects, and the chosen position
        // itself is what gets sent as userType.
        mSpinnerUserType.setAdapter(new AdpSpinner(mActivity, Arrays.asList(mActivity.getResources().getStringArray(R.array.user_type)), ContextCompat.getDrawable(mActivity,R.drawable.ic_user_name)));
        if (mIsEditMode) {
            mSpinnerUsers.setVisibility(View.GONE);
            mButtonAccept.setEnabled(true);
            // Shows the passed-in values at once, while getUserById fetches the full server record
            // that editUser later sends back.
            setDataOnView(mAccessLevel);
            getUserById(mAccessLevel.getId());
        }
        // Nothing is sent unless a real user type is chosen; a JSONException while building the
        // body is only printed, so the tap then has no visible effect.
        mButtonAccept.setOnClickListener(v -> {
            if (isValid()) {
                try {
                    if (mIsEditMode) {
                        editUser(mAccessLevel.getId());
                    } else {
                        addUser();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Applied after the layout is fully set up, so every text view in it gets the typeface.
        FontHelper.applyTypefaceToAll(view, FontHelper.getTypeFace(mActivity));
        return view;
    }

    /**
     * If the server record has not arrived yet, or its fetch failed, this only starts the fetch
     * again and returns, so the user must tap accept once more after it loads. Otherwise the form
     * values are merged into that record and sent as a JSON body to editAccessLevel with the
     * stored token.
     */
    private void editUser(String id) throws JSONException {
        if (object == null) {
            getUserById(id);
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), getAccessLevelsAsJson(object));
        ApiUtils.getAPIService().editAccessLevel(body, id, ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                MessageBox.hideLoading(mActivity, true);
                // On success the fragment removes itself from the back stack, so the previous
                // screen returns.
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.user_edited_successfully), Toast.LENGTH_LONG);
                    ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                } else
                    MethodHelper.handleFailed(mActivity, response);
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Replaces object with the parsed response body. If the body cannot be read or parsed, the
     * error is only printed and object keeps its earlier value, which is null on first load.
     */
    private void getUserById(String id) {
        MessageBox.showLoading(mActivity, "", "", false);
        ApiUtils.getAPIService().getAccessLevelById(id, ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        object = new JSONObject(response.body().string());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Copies each permission flag from the record onto its box; the user type is restored as a
     * spinner index, the same number getAccessLevelsAsJson later sends.
     */
    private void setDataOnView(AccessLevel level) {
        mCheckBoxAddImage.setChecked(level.getPictureAccess());
        mMessageToProject.setChecked(level.getWriteMessageAccess());
        mViewProjectMessages.setChecked(level.getReadMessageAccess());
        mCheckBoxAddUser.setChecked(level.getAllowToAddUser());
        mCheckBoxContructors.setChecked(level.getContructorAccess());
        mCheckBoxDailyStaff.setChecked(level.getDailyWorkerAccess());
        mCheckBoxTools.setChecked(level.getToolAccess());
        mCheckBoxFinanceInfo.setChecked(level.getProjectsFinanceInfoAccess());
        mCheckBoxFundsPayment.setChecked(level.getFundPaymentAccess());
        mCheckBoxMaterials.setChecked(level.getMaterialAccess());
        mCheckBoxNotes.setChecked(level.getReminderAccess());
        mCheckBoxMeetings.setChecked(level.getSessionAccess());
        mCheckBoxProblems.setChecked(level.getProblemAccess());
        mCheckBoxWeather.setChecked(level.getWeatherAccess());
        mCheckBoxStaff.setChecked(level.getStaffAccess());
        mCheckBoxProgress.setChecked(level.getProgressAccess());
        mCheckBoxLetters.setChecked(level.getLetterAccess());
        mCheckBoxOperationLicense.setChecked(level.getOperationLicense());
        mCheckBoxEffectiveActions.setChecked(level.getEffectiveActionAccess());
        mSpinnerUserType.setSelection(level.getUserType());
        mTextViewName.setText(level.getFullName());

    }

    /**
     * Checks only the user type; for example, leaving the spinner on its first entry (position 0)
     * shows a toast and blocks the request.
     */
    private boolean isValid() {
        if (mSpinnerUserType.getSelectedItemPosition() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_user_type), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Does nothing, with no message, when no valid user is selected: with no users loaded the
     * spinner reports -1 or the list is empty, so the bounds check fails.
     */
    private void addUser() throws JSONException {
        int position = mSpinnerUsers.getSelectedItemPosition();
        if (position < 0 || position >= mUsers.size())
            return;
        // This local object shadows the field, so the body holds only the keys
        // getAccessLevelsAsJson writes, and add mode never touches the edit record.
        JSONObject object = new JSONObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), getAccessLevelsAsJson(object));
        ApiUtils.getAPIService().setAcessLevel(body, ValueKeeper.getToken(mActivity)).enqueue(new Callback<AccessLevel>() {
            @Override
            public void onResponse(@NonNull Call<AccessLevel> call, @NonNull Response<AccessLevel> response) {
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.user_added_successfully), Toast.LENGTH_LONG);
                    ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<AccessLevel> call, @NonNull Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Writes the form into the given object, overwriting any keys of the same name, and returns
     * its JSON text. userType is the spinner index and projectId comes from the arguments. In edit
     * mode applicationUserId is read from the object itself and written back, so the fetched
     * record keeps its user. In add mode it is the id of the user at the selected spinner
     * position, which addUser has already bounds-checked.
     */
    private String getAccessLevelsAsJson(JSONObject object) throws JSONException {
        object.put("userType", mSpinnerUserType.getSelectedItemPosition());
        object.put("weatherAccess", mCheckBoxWeather.isChecked());
        object.put("contructorAccess", mCheckBoxContructors.isChecked());
        object.put("toolAccess", mCheckBoxTools.isChecked());
        object.put("staffAccess", mCheckBoxStaff.isChecked());
        object.put("sessionAccess", mCheckBoxMeetings.isChecked());
        object.put("reminderAccess", mCheckBoxNotes.isChecked());
        object.put("projecsFinanceInfoAccess", mCheckBoxFinanceInfo.isChecked());
        object.put("problemAccess", mCheckBoxProblems.isChecked());
        object.put("dailyWorkerAccess", mCheckBoxDailyStaff.isChecked());
        object.put("materialAccess", mCheckBoxMaterials.isChecked());
        object.put("pictureAccess", mCheckBoxAddImage.isChecked());
        object.put("writeMessageAccess", mMessageToProject.isChecked());
        object.put("readMessageAccess", mViewProjectMessages.isChecked());
        object.put("fundPaymentAccess", mCheckBoxFundsPayment.isChecked());
        object.put("allowToAddUser", mCheckBoxAddUser.isChecked());
        object.put("progressAccess", mCheckBoxProgress.isChecked());
        object.put("letterAccess", mCheckBoxLetters.isChecked());
        object.put("effectiveActionsAccess", mCheckBoxEffectiveActions.isChecked());
        object.put("operationLicense", mCheckBoxOperationLicense.isChecked());
        object.put("projectId", mArgs.getString("projectId"));
        if (mIsEditMode)
            object.put("applicationUserId", object.get("applicationUserId"));
        else
            object.put("applicationUserId", mUsers.get(mSpinnerUsers.getSelectedItemPosition()).getId());
        return object.toString();
    }

    /**
     * Besides binding views, it reads the mode and the record from the arguments, sets the toolbar
     * text and hides the host's verify button, so the host must be an ActivityMain.
     */
    private void initializeFields(View view) {
        mActivity = getActivity();
        mButtonAccept = view.findViewById(R.id.button_accept);
        mSpinnerUserType = view.findViewById(R.id.spinner_user_type);
        mCheckBoxMeetings = view.findViewById(R.id.checkBox_meetings);
        mCheckBoxWeather = view.findViewById(R.id.checkBox_weather);
        mCheckBoxDailyStaff = view.findViewById(R.id.checkBox_daily_staff);
        mCheckBoxFundsPayment = view.findViewById(R.id.checkBox_funds_payment);
        mCheckBoxStaff = view.findViewById(R.id.checkBox_staff);
        mCheckBoxProblems = view.findViewById(R.id.checkBox_problems);
        mCheckBoxFinanceInfo = view.findViewById(R.id.checkBox_finance_info);
        mCheckBoxTools = view.findViewById(R.id.checkBox_tools);
        mCheckBoxContructors = view.findViewById(R.id.checkBox_contructors);
        mCheckBoxNotes = view.findViewById(R.id.checkBox_notes);
        mCheckBoxAddImage = view.findViewById(R.id.checkBox_add_images);
        mCheckBoxMaterials = view.findViewById(R.id.checkBox_materials);
        mCheckBoxAddUser = view.findViewById(R.id.checkBox_add_user);
        mCheckBoxProgress = view.findViewById(R.id.checkBox_progress);
        mCheckBoxLetters = view.findViewById(R.id.checkBox_letters);
        mCheckBoxEffectiveActions = view.findViewById(R.id.checkBox_effective_actions);
        mCheckBoxOperationLicense = view.findViewById(R.id.checkBox_operaion_license);
        mMessageToProject = view.findViewById(R.id.check_box_send_message_to_project);
        mViewProjectMessages = view.findViewById(R.id.check_box_view_project_messages);
        mTextViewName = view.findViewById(R.id.textView_name);
        mArgs = getArguments();
        mIsEditMode = mArgs.getBoolean("editMode");
        mAccessLevel = (AccessLevel) mArgs.getSerializable("user");
        // Builds two toolbar lines: the company label and name, a line break, then the project
        // label and name.
        String msg = String.format("%s %s\n%s %s", getString(R.string.company), mArgs.getString("companyName"),
                getString(R.string.project)
                , mArgs.getString("projectName"));
        ((TextView) mActivity.findViewById(R.id.tv_toolBarProject)).setText(msg);
        (((ActivityMain) mActivity).mImageButtonVerify).setVisibility(View.GONE);
        // Bound here, before getUsers runs, so the response callback can set its adapter.
        mSpinnerUsers = view.findViewById(R.id.spinner_users);
    }

    /**
     * Loads the users for the company and project stored in ValueKeeper, not those in the
     * arguments, and fills mUsers and the spinner together so their positions stay aligned.
     */
    private void getUsers() {
        MessageBox.showLoading(mActivity, "", "", true);
        ApiUtils.getAPIService().getCompaniesUsers(ValueKeeper.getCompanyId(mActivity), ValueKeeper.getProjectId(mActivity), ValueKeeper.getToken(mActivity)).enqueue(new Callback<List<User>>() {
            @Override
            public void onResponse(@NonNull Call<List<User>> call, @NonNull Response<List<User>> response) {
                MessageBox.hideLoading(mActivity);
                if (response.isSuccessful() && response.body() != null) {
                    // Clearing first keeps a repeated load from adding the same users twice.
                    mUsers.clear();
                    mUsers.addAll(response.body());
                    List<String> names = new ArrayList<>();
                    for (User user : mUsers) {
                        names.add(user.getFullName());
                    }
                    mSpinnerUsers.setAdapter(new AdpSpinner(mActivity, names, ContextCompat.getDrawable(mActivity, R.drawable.ic_arrow_down)));
                } else {
                    // Errors are shown only while the fragment still has a view, so a response
                    // that arrives after the screen is closed reports nothing.
                    if (getView() != null)
                        MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<User>> call, @NonNull Throwable t) {
                if (getView() != null)
                    MethodHelper.handleError(mActivity, t);
            }
        });
    }

}
