/*
 * Lets the user write a titled note for the day passed in the fragment arguments, optionally
 * turning it into a reminder with a time and chosen users. It posts the note to the server, and
 * after a successful save of a reminder it schedules a one-shot background job and sends a
 * notification. onCreateView calls initializeFields to read the arguments and views, then getUsers
 * loads the project's users into the spinner. The accept click copies the form into fields
 * (noteText, noteTitle, usersId, reportDate), which isValid and getReminderDetailAsJson then read.
 * When the save succeeds, sendMessage calls setAlarmWithFireBase and sendNotifications and pops
 * the fragment off the back stack.
 */
package com.mellavex.fragments.add;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.google.gson.Gson;
import com.mellavex.DRP.NotificationService;
import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.adapter.AdpSpinnerUser;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.Day;
import com.mellavex.models.Notification;
import com.mellavex.models.Reminder;
import com.mellavex.models.ReminderEntity;
import com.mellavex.models.Reminders;
import com.mellavex.tools.Calculation;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.APIService;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;
import com.zenkun.datetimepicker.time.TimePickerDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragAddReminder extends Fragment {
    private EditText mEditTextNoteText;
    private EditText getmEditTextNoteTitle;
    private Button mButtonAccept;
    private CheckBox mCheckBoxReminder;
    private Button mButtonReminderTime;
    /**
     * Index 0 holds a placeholder entry labelled with the "users" string, added in
     * initializeFields; server users are appended after it, and their checked flags decide usersId
     * and the notified phone numbers.
     */
    private ArrayList<AccessLevel> mListAccessLevel;
    private Spinner mSpinnerUsers;
    private String noteText;

    private String noteTitle;
    /**
     * Holds "HH:mm" from the time picker and stays null until a time is picked; the reminder date
     * strings add the seconds after it.
     */
    private String time;
    private JSONArray mAccessLevelJsonArray;
    private Bundle args;
    private Activity mActivity;
    private APIService mAPIService;
    private String reportDate;
    /**
     * Comes from the "day" argument, and its month is zero-based, which is why every date string
     * adds 1 to it.
     */
    private Day day;
    /**
     * A comma-separated list of checked user ids with a trailing comma, e.g. ids a and b give
     * "a,b,".
     */
    private String usersId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_add_reminder, container, false);
        // Must run first, because it sets mActivity, args, day and every view used below.
        initializeFields(rootView);
        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);
        // The request is asynchronous, so the spinner fills later and the accept button can be
        // pressed before any users have arrived.
        getUsers();
        mButtonAccept.setOnClickListener(view -> {
            StringBuilder stringBuilder = new StringBuilder();
            // Starts at index 0, so the placeholder entry is included if it is checked.
            for (int i = 0; i < mListAccessLevel.size(); i++) {
                if (mListAccessLevel.get(i).getChecked()) {
                    stringBuilder.append(mListAccessLevel.get(i).getApplicationUserId()).append(",");
                }
            }
            usersId = stringBuilder.toString();
            noteText = mEditTextNoteText.getText().toString();
            noteTitle = getmEditTextNoteTitle.getText().toString();
            //Set Report Date
            reportDate = (ValueKeeper.getPhoneLanguage(mActivity).equals("fa") ? MethodHelper.persianToGregorianDate(day.getYear(), day.getMonth() + 1, day.getDayOfMonth(), "-")
                    : day.getYear() + "-" + (day.getMonth() + 1) + "-" + day.getDayOfMonth()) + " " + time + ":00";
            try {
                // Because of short-circuiting, isPastTime only runs once isValid has passed. A
                // plain note skips the past-time check and only needs valid text.
                if (mCheckBoxReminder.isChecked() && isValid()) {
                    if (!MethodHelper.isPastTime(reportDate))
                        sendMessage();
                    else
                        MethodHelper.showToast(mActivity, getString(R.string.invalid_time_for_set_reminder), Toast.LENGTH_SHORT);
                }
                else if (isValid())
                    sendMessage();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        // Unchecking the box disables the user spinner and the time button, and checking it
        // enables them again; the box starts checked from initializeFields.
        mCheckBoxReminder.setOnCheckedChangeListener((compoundButton, b) -> {
            if (!b) {
                mSpinnerUsers.setEnabled(false);
                mButtonReminderTime.setEnabled(false);
            } else {
                mSpinnerUsers.setEnabled(true);
                mButtonReminderTime.setEnabled(true);
            }
        });

        mButtonReminderTime.setOnClickListener(view ->

                TimePickerDialog.newInstance((view1, hourOfDay, minute) -> {
                    String minuteString, hourString;
                    // Pads single digits, so hour 9 and minute 5 become "09:05".
                    minuteString = minute < 10 ? "0" + minute : minute + "";
                    hourString = hourOfDay < 10 ? "0" + hourOfDay : hourOfDay + "";
                    time = hourString + ":" + minuteString;
                    mButtonReminderTime.setText("");
                    // Changing the label away from the plain reminder_time string is what lets
                    // isValid see that a time was picked.
                    mButtonReminderTime.setText(mActivity.getResources().getString(R.string.reminder_time) + "\n" + time);
                }, 0, 0, true)

                        .show(((ActivityMain) mActivity).getSupportFragmentManager(), "TIME_PICKER")
        );
        // Runs after all views are set up, so the app typeface reaches every view in the layout.
        FontHelper.applyTypefaceToAll(rootView, FontHelper.getTypeFace(mActivity));
        return rootView;
    }

    /**
     * Shows a blocking loading dialog and requests the access levels for the "projectId" argument
     * with the stored token; every response or failure path hides it again.
     */
    private void getUsers() {
        MessageBox.showLoading(mActivity, "", "", false);
        ApiUtils.getAPIService().getAccessLevelByProjectId(args.getString("projectId"), ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    try {
                        // The body must be a JSON array of user objects, and each one becomes an
                        // unchecked AccessLevel appended after the placeholder.
                        mAccessLevelJsonArray = new JSONArray(response.body().string());
                        // If one entry is malformed, this inner catch stops the loop, but the
                        // entries read before it stay and the spinner is still filled.
                        try {
                            for (int i = 0; i < mAccessLevelJsonArray.length(); i++) {
                                AccessLevel accessLevel = new AccessLevel();
                                accessLevel.setId(mAccessLevelJsonArray.getJSONObject(i).getString("id"));
                                accessLevel.setUserType(mAccessLevelJsonArray.getJSONObject(i).getInt("userType"));
                                accessLevel.setWeatherAccess(mAccessLevelJsonArray.getJSONObject(i).getBoolean("weatherAccess"));
                                accessLevel.setContructorAccess(mAccessLevelJsonArray.getJSONObject(i).getBoolean("contructorAccess"));
                                accessLevel.setToolAccess(mAccessLevelJsonArray.getJSONObject(i).getBoolean("toolAccess"));
                                accessLevel.setStaffAccess(mAccessLevelJsonArray.getJSONObject(i).getBoolean("staffAccess"));
                                accessLevel.setSessionAccess(mAccessLevelJsonArray.getJSONObject(i).getBoolean("sessionAccess"));
                                accessLevel.setReminderAccess(mAccessLevelJsonArray.getJSONObject(i).getBoolean("reminderAccess"));
                                accessLevel.setProjectsFinanceInfoAccess(mAccessLevelJsonArray.getJSONObject(i).getBoolean("projectsFinanceInfoAccess"));
                                accessLevel.setProblemAccess(mAccessLevelJsonArray.getJSONObject(i).getBoolean("problemAccess"));
                                accessLevel.setDailyWorkerAccess(mAccessLevelJsonArray.getJSONObject(i).getBoolean("dailyWorkerAccess"));
                                accessLevel.setMaterialAccess(mAccessLevelJsonArray.getJSONObject(i).getBoolean("materialAccess"));
                                accessLevel.setPictureAccess(mAccessLevelJsonArray.getJSONObject(i).getBoolean("pictureAccess"));
                                accessLevel.setFundPaymentAccess(mAccessLevelJsonArray.getJSONObject(i).getBoolean("fundPaymentAccess"));
                                accessLevel.setAllowToAddUser(mAccessLevelJsonArray.getJSONObject(i).getBoolean("allowToAddUser"));
                                accessLevel.setProjectId(mAccessLevelJsonArray.getJSONObject(i).getString("projectId"));
                                accessLevel.setProjectName(mAccessLevelJsonArray.getJSONObject(i).getString("projectName"));
                                accessLevel.setApplicationUserId(mAccessLevelJsonArray.getJSONObject(i).getString("applicationUserId"));
                                accessLevel.setFullName(mAccessLevelJsonArray.getJSONObject(i).getString("fullName"));
                                accessLevel.setPhoneNumber(mAccessLevelJsonArray.getJSONObject(i).getString("mobile"));
                                accessLevel.setChecked(false);
                                mListAccessLevel.add(accessLevel);
                            }
                        } catch (JSONException e) {
                            Log.e(getClass().getSimpleName(), e.getMessage());
                        }
                        setDataToSpinner();
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                    } catch (IOException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                    }
                } else if (response.code() == 404) {
                    MessageBox.hideLoading(mActivity, true);
                    mSpinnerUsers.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                MessageBox.hideLoading(mActivity, true);
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Gives the adapter the same list object whose checked flags the accept handler and
     * getPhoneNumbers read later.
     */
    private void setDataToSpinner() {
        mSpinnerUsers.setVisibility(View.VISIBLE);
        AdpSpinnerUser mAdapter;
        mAdapter = new AdpSpinnerUser(mActivity, mListAccessLevel);
        mSpinnerUsers.setAdapter(mAdapter);
    }

    /**
     * Schedules a one-shot job, tagged with the reminder id, that runs NotificationService near
     * the reminder time.
     */
    private void setAlarmWithFireBase(Reminder reminder) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(mActivity));
        Calendar calendar = Calendar.getInstance();
        // Seconds from now until the reminder fires
        int time = (int) ((MethodHelper.setDateToCalendar(reminder.getReportDate()).getTimeInMillis() - calendar.getTimeInMillis()) / 1000);

        Bundle myExtrasBundle = new Bundle();
        // The job carries the reminder as ReminderEntity JSON, so the service has the project and
        // company names without calling the server.
        myExtrasBundle.putString("reminder", new Gson().toJson(getReminderEntity(reminder)));

        // With replaceCurrent, scheduling the same reminder id again replaces the earlier job, and
        // the FOREVER lifetime keeps the job across device restarts.
        Job myJob = dispatcher.newJobBuilder()
                .setService(NotificationService.class)
                .setTag(reminder.getId())
                .setRecurring(false)
                .setExtras(myExtrasBundle)
                .setLifetime(Lifetime.FOREVER)
                .setReplaceCurrent(true)
                .setTrigger(Trigger.executionWindow(time, time + 10))
                .build();

        // mustSchedule throws if the dispatcher cannot schedule the job, so the success toast is
        // only shown once scheduling worked.
        dispatcher.mustSchedule(myJob);
        MethodHelper.showToast(mActivity, getString(R.string.reminder_added_successfully), Toast.LENGTH_LONG);
    }

    /**
     * Checks run in order and stop at the first failure, which shows a single toast. Empty text is
     * reported before an empty title, and a missing time is only checked when the reminder box is
     * ticked.
     */
    private boolean isValid() {
        if (noteText.length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_text_note_text), Toast.LENGTH_SHORT);
            return false;
        }
        if (noteTitle.length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_note_title), Toast.LENGTH_SHORT);
            return false;
        }

        // Having no time picked is detected by the button still showing exactly the plain
        // reminder_time label.
        if (mCheckBoxReminder.isChecked() && mButtonReminderTime.getText().equals(mActivity.getResources().getString(R.string.reminder_time))) {
            MethodHelper.showToast(mActivity, getString(R.string.select_reminder_time), Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }

    /**
     * Posts the note JSON. On success it shows a toast with the saved title, schedules the job and
     * notifies users only when the reminder box is checked, and then closes the fragment.
     */
    private void sendMessage() throws JSONException {
        MessageBox.showLoading(mActivity, "", "", false);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), getReminderDetailAsJson());
        mAPIService.addReminder(body, ValueKeeper.getToken(mActivity)).enqueue(new Callback<Reminder>() {
            @Override
            public void onResponse(@NonNull Call<Reminder> call, @NonNull Response<Reminder> response) {
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, mActivity.getResources().getString(R.string.note) + " " + response.body().getTitle() + " " + mActivity.getResources().getString(R.string.inserted), Toast.LENGTH_LONG);
                    if (mCheckBoxReminder.isChecked()) {
                        // Both calls use the server's returned Reminder, so the job tag and
                        // payload use the server-assigned id and report date.
                        setAlarmWithFireBase(response.body());
                        sendNotifications(response.body());
                    }
                    ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                } else {
                    // A non-success response keeps the fragment open, so the user can change the
                    // form and try again.
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Reminder> call, @NonNull Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }


    /**
     * Copies the server fields and adds the stored project and company names. The job extras and
     * the notification payload both use this entity.
     */
    private ReminderEntity getReminderEntity(Reminder reminder) {
        ReminderEntity reminderEntity = new ReminderEntity();
        reminderEntity.setId(reminder.getId());
        reminderEntity.setTitle(reminder.getTitle());
        reminderEntity.setStatetment(reminder.getStatetment());
        reminderEntity.setProjectId(reminder.getProjectId());
        reminderEntity.setNotify(reminder.getNotify());
        reminderEntity.setReportDate(reminder.getReportDate());
        reminderEntity.setProjectName(ValueKeeper.getProjectName(mActivity));
        reminderEntity.setCompanyName(ValueKeeper.getCompanyName(mActivity));
        return reminderEntity;
    }


    private void sendNotifications(Reminder reminder) {
        // The message text joins the localized phrases with the stored project and company names;
        // the statement, the "SetReminder" type, the checked phone numbers and the entity JSON
        // also go into the request.
        Notification notification = new Notification(getString(R.string.you_added_to_reminders) + " " + ValueKeeper.getProjectName(mActivity) + " " + getString(R.string.rely_on_to_company) + " " + ValueKeeper.getCompanyName(mActivity), true, reminder.getStatetment(), "SetReminder", reminder.getStatetment(), "", false, false, "", "", getPhoneNumbers(), new Gson().toJson(getReminderEntity(reminder)));
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(notification));
        // The server's result reports success with a toast; failures go to the shared handlers and
        // do not affect the saved note or the scheduled job.
        ApiUtils.getAPIService().sendNotification(body, ValueKeeper.getToken(mActivity)).enqueue(new Callback<ArrayList<Reminders>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<Reminders>> call, @NonNull Response<ArrayList<Reminders>> response) {
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, mActivity.getResources().getString(R.string.users_added_successfully), Toast.LENGTH_LONG);
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<Reminders>> call, @NonNull Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    private String getPhoneNumbers() {
        StringBuilder stringBuilder = new StringBuilder();
        // Starts at index 1, which skips the placeholder at index 0, and leaves a trailing comma
        // after the last number.
        for (int i = 1; i < mListAccessLevel.size(); i++) {
            if (mListAccessLevel.get(i).getChecked()) {
                stringBuilder.append(mListAccessLevel.get(i).getPhoneNumber()).append(",");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Builds the add-reminder request. DateTime is always the chosen day at midnight. ReportDate
     * uses the picked time only when the reminder box is checked and falls back to midnight
     * otherwise. Notify is sent as the string "true" or "false".
     */
    private String getReminderDetailAsJson() throws JSONException {
        JSONObject mJsonObject = new JSONObject();
        mJsonObject.put("Statetment", noteText);
        mJsonObject.put("ProjectId", args.getString("projectId"));
        mJsonObject.put("Title", noteTitle);
        mJsonObject.put("Notify", String.valueOf(mCheckBoxReminder.isChecked()));

        //Set note date
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
            mJsonObject.put("DateTime", MethodHelper.persianToGregorianDate(day.getYear(), day.getMonth() + 1, day.getDayOfMonth(), "-") + " " + "00:00:00.000");
        else
            mJsonObject.put("DateTime", day.getYear() + "-" + (day.getMonth() + 1) + "-" + day.getDayOfMonth() + " " + "00:00:00.000");
        //-------------------------------Report Date---------------------------------------------------------------
        if (mCheckBoxReminder.isChecked()) {
            // Uses the same language rule as reportDate in the click handler but adds
            // milliseconds; e.g. "09:05" becomes "09:05:00.000".
            if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
                mJsonObject.put("ReportDate", MethodHelper.persianToGregorianDate(day.getYear(), day.getMonth() + 1, day.getDayOfMonth(), "-") + " " + time + ":00.000");
            else
                mJsonObject.put("ReportDate", day.getYear() + "-" + (day.getMonth() + 1) + "-" + day.getDayOfMonth() + " " + time + ":00.000");

        } else {
            if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
                mJsonObject.put("ReportDate", MethodHelper.persianToGregorianDate(day.getYear(), day.getMonth() + 1, day.getDayOfMonth(), "-") + " " + "00:00:00.000");
            else
                mJsonObject.put("ReportDate", day.getYear() + "-" + (day.getMonth() + 1) + "-" + day.getDayOfMonth() + " " + "00:00:00.000");

        }
        // User ids are sent only for reminders, so unchecking the box sends an empty list even if
        // users are checked in the spinner.
        if (mCheckBoxReminder.isChecked()) {
            mJsonObject.put("StringUserIds", usersId);
        } else {
            mJsonObject.put("StringUserIds", "");
        }
        return mJsonObject.toString();
    }


    /**
     * The arguments must hold a Serializable Day under "day", plus "projectName" and "projectId";
     * the last of these is read later by getUsers and getReminderDetailAsJson.
     */
    private void initializeFields(View rootView) {
        mActivity = getActivity();
        args = getArguments();
        // If the arguments or the day are missing, day.getMonth() below fails and the fragment
        // cannot be created.
        day = (Day) args.getSerializable("day");
        mAPIService = ApiUtils.getAPIService();
        mEditTextNoteText = rootView.findViewById(R.id.editText_note_text);
        getmEditTextNoteTitle = rootView.findViewById(R.id.editText_note_title);
        mButtonAccept = rootView.findViewById(R.id.button_accept);
        mButtonReminderTime = rootView.findViewById(R.id.button_reminder_time);
        mCheckBoxReminder = rootView.findViewById(R.id.checkBox_reminder);
        // Checked before the change listener is attached in onCreateView, so this starting state
        // does not trigger that listener.
        mCheckBoxReminder.setChecked(true);
        // Takes the zero-based month, so the same index gives the Persian or Gregorian name
        // depending on the phone language.
        String monthName = ValueKeeper.getPhoneLanguage(mActivity).equals("fa") ? Calculation.getPersianMonthName(day.getMonth()) : Calculation.getGregorianMonthName(day.getMonth());
        ((TextView) mActivity.findViewById(R.id.textView_date)).setText(String.format("%s\n%s %s %s", args.getString("projectName"), day.getDayOfMonth(), monthName, day.getYear()));
        mSpinnerUsers = rootView.findViewById(R.id.spinner_users);
        // A new list is made on each view creation, so recreating the view drops earlier
        // selections before getUsers fills the list again.
        mListAccessLevel = new ArrayList<>();
        AccessLevel accessLevel = new AccessLevel();
        accessLevel.setFullName(getString(R.string.users));
        accessLevel.setChecked(false);
        mListAccessLevel.add(accessLevel);
        ((ActivityMain) mActivity).mImageButtonVerify.setVisibility(View.GONE);
    }
}
