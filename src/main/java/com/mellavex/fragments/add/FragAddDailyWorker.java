/*
 * Shows a form for adding or editing one daily worker entry in a project report and sends it to
 * the server through Retrofit. On creation it loads the project's worker names into the
 * autocomplete field. In edit mode, once those names arrive, it fills the form from the
 * "dailyWorker" argument and fetches the full record into object. On accept, the typed name is
 * matched against the loaded names: a known name reuses its stored id, while an unknown name is
 * created first through addDailyWorkerName, whose returned id then feeds the add or edit call.
 * Shared fields (times, dates, salary, dailyWorkerId, object) carry state between the UI callbacks
 * and the request builders.
 */
package com.mellavex.fragments.add;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.DailyWorker;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.NumberTextWatcherForThousand;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;
import com.zenkun.datetimepicker.time.RadialPickerLayout;
import com.zenkun.datetimepicker.time.TimePickerDialog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Expects arguments holding projectId, projectName, reportDate and editMode, plus a serializable
 * "dailyWorker" when editMode is true. initializeFields reads them during onCreateView, so the
 * fragment cannot be created without arguments.
 */
public class FragAddDailyWorker extends Fragment {
    private Activity mActivity;
    private Button mButtonArriveTime, mButtonExitTime, mButtonAccept;
    private EditText mEditTextName,
            mEditTextActivityType, mEditTextLocation,
            mEditTextSalary, mEditTextDescription, mEditTextActivityCode;
    private AutoCompleteTextView mTextViewDailyWorkerNameRecommend;
    /**
     * arriveTime and exitTime hold "HH:mm" strings once a picker is used. arriveDate and exitDate
     * hold the current date. dailyWorkerId is the name record's id, which is sent as
     * dailyWorkerNameId.
     */
    private String dailyWorkerName, activityType, location, salary, description,
            activityCode, name,
            arriveTime, exitTime, arriveDate, exitDate, dailyWorkerId;

    /**
     * Filled in step with dailyWorkersList, so index i in one list refers to the same worker as
     * index i in the other.
     */
    private List<String> dailyWorkersNames;
    private com.mellavex.models.DailyWorker dailyWorker;
    private ArrayList<com.mellavex.models.DailyWorker> dailyWorkersList;
    /**
     * Full record fetched by getDailyWorkerById in edit mode. The edit payload is written onto
     * this object, so any keys not set in getDailyWorkerDetailsAsJson are sent back exactly as
     * fetched.
     */
    private JSONObject object;
    private AccessLevel accessLevel;
    private Bundle args;
    private Boolean editMode;
    private DecimalFormat formatter = new DecimalFormat("###,###,###,###");
    private TextView mTextViewProjectName;
    /**
     * Number of exact name matches found on accept. It is reset to zero whenever the name text
     * changes.
     */
    private int filteredDailyWorkersCount =0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_add_daily_worker, container, false);
        initializeFields(view);
        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);
        // Edit-mode prefilling happens inside this request's callback, after the name list is
        // loaded.
        getDailyWorkersNames();
        mButtonArriveTime.setOnClickListener(view1 -> {
                            // The picker opens at 00:00 in 24-hour mode. The callback zero-pads
                            // both parts, so hour 7 and minute 5 become "07:05". That value is
                            // stored in arriveTime and shown under the label.
                            TimePickerDialog datePicker = TimePickerDialog.newInstance((radialPickerLayout, hour_, minute_) -> {
                                String minute = "" + minute_;
                                String hour = "" + hour_;
                                if (minute_ < 10) minute = "0" + minute_;
                                if (hour_ < 10) hour = "0" + hour_;
                                arriveTime = hour + ":" + minute;
                                mButtonArriveTime.setText("");
                                mButtonArriveTime.setText(getString(R.string.enter_time) + "\n" + arriveTime);
                            }, 0, 0, true);
                            datePicker.show(((ActivityMain) mActivity).getSupportFragmentManager(), "TIME_PICKER");
                        }
        );

        mButtonExitTime.setOnClickListener(view12 ->

        {

            // Same as the arrive picker, but the result goes to exitTime, e.g. hour 17 and minute
            // 30 become "17:30".
            TimePickerDialog datePicker = TimePickerDialog.newInstance((radialPickerLayout, hour_, minute_) -> {
                String minute = "" + minute_;
                String hour = "" + hour_;
                if (minute_ < 10) minute = "0" + minute_;
                if (hour_ < 10) hour = "0" + hour_;
                exitTime = hour + ":" + minute;
                mButtonExitTime.setText("");
                mButtonExitTime.setText(getString(R.string.exit_time_) + "\n" + exitTime);
            }, 0, 0, true);
            datePicker.show(((ActivityMain) mActivity).getSupportFragmentManager(), "TIME_PICKER");
        });


        mTextViewDailyWorkerNameRecommend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               // Clearing the count here makes the next accept count matches only for the newly
               // typed name.
               filteredDailyWorkersCount = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        mButtonAccept.setOnClickListener(view1 -> {

            dailyWorkerName = mTextViewDailyWorkerNameRecommend.getText().toString().trim();
            activityType = mEditTextActivityType.getText().toString().trim();
            location = mEditTextLocation.getText().toString().trim();

            // An empty salary is sent as "0". Otherwise the grouping commas added by the thousand
            // watcher are stripped and the result is parsed: "1,250,000" becomes "1250000", and
            // leading zeros drop, so "007" becomes "7".
            salary = "0";
            if (mEditTextSalary.getText().toString().trim().length() != 0)
                salary = String.valueOf(Long.parseLong(mEditTextSalary.getText().toString().trim().replace(",", "")));
            description = mEditTextDescription.getText().toString().trim();

            activityCode = mEditTextActivityCode.getText().toString().trim();
            if (isValid()) {

                // Matches the trimmed name exactly (case-sensitive) against the names
                // fetched for this project. Index i is valid in dailyWorkersList because both
                // lists are filled in the same order in getDailyWorkersNames. If the name appears
                // more than once, the id of the last match is kept.
                for (int i = 0; i < dailyWorkersNames.size(); i++) {
                    if (dailyWorkersNames.get(i) != null && dailyWorkersNames.get(i).equals(dailyWorkerName)) {
                        filteredDailyWorkersCount++;
                        dailyWorkerId = dailyWorkersList.get(i).getDailyWorkerNameId();
                    }
                }

                try {
                    // No match means the name does not exist yet. addDailyWorkerName creates it
                    // and then continues to the same add or edit call, using the new id.
                    if (filteredDailyWorkersCount == 0) {
                        addDailyWorkerName(mTextViewDailyWorkerNameRecommend.getText().toString());
                    } else {
                        if (editMode) {
                            // Editing targets the id of the original report entry passed in the
                            // arguments, not the name id.
                            editDailyWorker(((com.mellavex.models.DailyWorker) (args.getSerializable("dailyWorker"))).getId());
                        } else {
                            addDailyWorker();
                        }
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

        });

        // This watcher inserts thousand separators while the user types, which is why the accept
        // handler removes commas before parsing.
        mEditTextSalary.addTextChangedListener(new NumberTextWatcherForThousand(mEditTextSalary));

        FontHelper.applyTypefaceToAll(view, mActivity);

        return view;
    }

    /**
     * Needs object to be loaded. If it is still null, this hides the loader, requests the record
     * again and returns without sending, so the edit goes out only on a later accept after object
     * is filled.
     */
    private void editDailyWorker(String dailyWorkerId) throws JSONException {
        if (object == null) {
            MessageBox.hideLoading(mActivity, true);
            getDailyWorkerById(dailyWorkerId);
            return;
        }
        // The payload is built on top of the fetched record, and its changed keys overwrite the
        // server's values.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), getDailyWorkerDetailsAsJson(object));
        ApiUtils.getAPIService().editDailyWorker(body, dailyWorkerId, ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    // On success it shows a toast and pops this fragment off the back stack. Any
                    // other response goes to MethodHelper.handleFailed.
                    MethodHelper.showToast(mActivity, mActivity.getResources().getString(R.string.daily_worker_) + " " + mActivity.getResources().getString(R.string.edited), Toast.LENGTH_LONG);
                    ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                } else
                    MethodHelper.handleFailed(mActivity, response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    private void getDailyWorkersNames() {
        // The loader shown here is hidden in onResponse on success. In edit mode it is also
        // covered by getDailyWorkerById.
        MessageBox.showLoading(mActivity, "", "", true);
        ApiUtils.getAPIService().getDailyWorkersNameByProjectId(args.getString("projectId"), ValueKeeper.getToken(mActivity)).enqueue(new Callback<ArrayList<com.mellavex.models.DailyWorker>>() {
            @Override
            public void onResponse(Call<ArrayList<com.mellavex.models.DailyWorker>> call, Response<ArrayList<com.mellavex.models.DailyWorker>> response) {
                if (response.isSuccessful()) {
                    MessageBox.hideLoading(mActivity);
                    dailyWorkersList = response.body();
                    // Names are appended in response order, which keeps dailyWorkersNames and
                    // dailyWorkersList aligned index by index for the matching loop on accept.
                    for (int i = 0; i < dailyWorkersList.size(); i++) {
                        dailyWorkersNames.add(dailyWorkersList.get(i).getDailyWorkerName());
                    }
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                            mActivity, android.R.layout.simple_list_item_1, dailyWorkersNames);
                    mTextViewDailyWorkerNameRecommend.setAdapter(spinnerArrayAdapter);
                    // The form is filled immediately from the argument object. The full record is
                    // then fetched so a later edit can be written onto it.
                    if (editMode) {
                        setDataOnView(((com.mellavex.models.DailyWorker) (args.getSerializable("dailyWorker"))));
                        getDailyWorkerById(((com.mellavex.models.DailyWorker) (args.getSerializable("dailyWorker"))).getId());
                    }

                } else
                    MethodHelper.handleFailed(mActivity, response);
            }

            @Override
            public void onFailure(Call<ArrayList<com.mellavex.models.DailyWorker>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    private void getDailyWorkerById(String dailyWorkerId) {
        MessageBox.showLoading(mActivity, "", "", false);
        ApiUtils.getAPIService().getDailyWorkerById(dailyWorkerId, ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    try {
                        // A parse or read failure is only logged and leaves object null.
                        // editDailyWorker then fetches the record again on the next accept.
                        object = new JSONObject(response.body().string());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else
                    MethodHelper.handleFailed(mActivity, response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    private void setDataOnView(com.mellavex.models.DailyWorker dailyWorker) {
        mTextViewDailyWorkerNameRecommend.setText(dailyWorker.getDailyWorkerName());
        mEditTextActivityType.setText(dailyWorker.getActivityType());
        if (dailyWorker.getWage() != null) {
            // The wage string is parsed and regrouped in US format, e.g. "1250000" becomes
            // "1,250,000". If the wage is null, the salary field stays empty.
            mEditTextSalary.setText(NumberFormat.getNumberInstance(Locale.US).format(Long.parseLong(dailyWorker.getWage())));
        }
        mEditTextActivityCode.setText(dailyWorker.getActivityCode());
        mEditTextLocation.setText(dailyWorker.getServingLocation());
        mEditTextDescription.setText(dailyWorker.getDescription());
        // The stored times are kept in arriveTime and exitTime, so saving without reopening the
        // pickers resends them and isValid can compare them.
        arriveTime = MethodHelper.getTime(dailyWorker.getEnterTime());
        exitTime = MethodHelper.getTime(dailyWorker.getExitTime());
        mButtonArriveTime.setText(getString(R.string.enter_time) + "\n" + arriveTime);
        mButtonExitTime.setText(getString(R.string.exit_time_) + "\n" + exitTime);
    }

    /**
     * Creates the name record first, then chains into editDailyWorker or addDailyWorker once its
     * id is known. The loader stays visible across the chain.
     */
    private void addDailyWorkerName(String name) throws JSONException {
        MessageBox.showLoading(mActivity, "", "", true);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), getDailyWorkerNameAsJson(name));
        ApiUtils.getAPIService().addDailyWorkerName(body, ValueKeeper.getToken(mActivity)).enqueue(new Callback<com.mellavex.models.DailyWorker>() {
            @Override
            public void onResponse(Call<com.mellavex.models.DailyWorker> call, Response<com.mellavex.models.DailyWorker> response) {
                if (response.isSuccessful()) {
                    // The new name's id replaces dailyWorkerId before the chained call reads it
                    // into the payload.
                    dailyWorkerId = response.body().getId();
                    try {
                        if (editMode) {
                            editDailyWorker(((com.mellavex.models.DailyWorker) (args.getSerializable("dailyWorker"))).getId());
                        } else {
                            addDailyWorker();
                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<com.mellavex.models.DailyWorker> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });

    }

    /**
     * Produces a body of the form {"Name": name, "ProjectId": projectId}.
     */
    private String getDailyWorkerNameAsJson(String name) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("Name", name);
        object.put("ProjectId", args.getString("projectId"));
        return object.toString();
    }

    /**
     * New entries start from an empty JSON object, unlike edits, which reuse the fetched record.
     */
    private void addDailyWorker() throws JSONException {
        JSONObject object = new JSONObject();
        MessageBox.showLoading(mActivity, "", "", false);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), getDailyWorkerDetailsAsJson(object));
        ApiUtils.getAPIService().addDailyWorker(body, ValueKeeper.getToken(mActivity)).enqueue(new Callback<com.mellavex.models.DailyWorker>() {
            @Override
            public void onResponse(Call<com.mellavex.models.DailyWorker> call, Response<com.mellavex.models.DailyWorker> response) {
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {

                    MethodHelper.showToast(mActivity, mActivity.getResources().getString(R.string.daily_worker_) + " " + mActivity.getResources().getString(R.string.inserted), Toast.LENGTH_LONG);
                    ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<com.mellavex.models.DailyWorker> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Timestamps join a date, the HH:mm time and a fixed seconds part, so arriveDate with "07:05"
     * becomes "<date> 07:05:00.000". Both dates come from MethodHelper.getCurrentDate in
     * initializeFields.
     */
    private String getDailyWorkerDetailsAsJson(JSONObject object) throws JSONException {

        object.put("enterTime", arriveDate + " " + arriveTime + ":00.000");
        object.put("exitTime", exitDate + " " + exitTime + ":00.000");
        object.put("activityType", activityType);
        object.put("servingLocation", location);
        object.put("wage", salary);
        object.put("description", description);
        object.put("activityCode", activityCode);
        object.put("projectId", args.getString("projectId"));
        object.put("dailyWorkerNameId", dailyWorkerId);
        object.put("reportDate", args.getString("reportDate"));
        // The verify and lastUserLevel keys are added only to new entries. Edits keep whatever
        // values the fetched record already holds.
        if (!editMode) {
            object.put("verify", 0);
            object.put("lastUserLevel", Integer.parseInt("1"));

        }
        return object.toString();
    }


    /**
     * Must run first in onCreateView. It reads the arguments, sets the default times and dates,
     * and creates the empty lists that getDailyWorkersNames later fills.
     */
    private void initializeFields(View view) {
        mActivity = getActivity();
        mButtonArriveTime = (Button) view.findViewById(R.id.button_arrive_time);
        mButtonExitTime = (Button) view.findViewById(R.id.button_exit_time);
        mButtonAccept = (Button) view.findViewById(R.id.button_accept);
        mEditTextName = (EditText) view.findViewById(R.id.edittext_name);
        mEditTextActivityType = (EditText) view.findViewById(R.id.edittext_activity_type);
        mEditTextLocation = view.findViewById(R.id.edittext_location);
        mEditTextSalary = (EditText) view.findViewById(R.id.edittext_salary);
        mEditTextDescription = view.findViewById(R.id.edittext_description);
        mEditTextActivityCode = view.findViewById(R.id.edittext_activity_code);
        mTextViewDailyWorkerNameRecommend = (AutoCompleteTextView) view.findViewById(R.id.textView_daily_worker_name);
        mTextViewDailyWorkerNameRecommend.setTypeface(FontHelper.getTypeFace(mActivity));
        // The default times come from string resources and are shown on the buttons until a picker
        // changes them.
        arriveTime = getString(R.string.default_enter_time);
        exitTime = getString(R.string.default_exit_time);
        arriveDate = MethodHelper.getCurrentDate();
        exitDate = MethodHelper.getCurrentDate();
        mButtonArriveTime.setText(getString(R.string.enter_time) + "\n" + arriveTime);
        mButtonExitTime.setText(getString(R.string.exit_time_) + "\n" + exitTime);
        dailyWorkersNames = new ArrayList<>();
        dailyWorkersList = new ArrayList<>();
        args = getArguments();
        editMode = args.getBoolean("editMode");
        // The title view belongs to the activity's action bar, not this fragment's layout, so it
        // is looked up through mActivity.
        mTextViewProjectName = (TextView) mActivity.findViewById(R.id.action_bar_title);
        mTextViewProjectName.setText(args.getString("projectName"));
        ((ActivityMain) mActivity).mImageButtonVerify.setVisibility(View.GONE);
    }

    /**
     * The checks run in order and stop at the first failure, showing a short toast for it. The
     * name must be non-empty, the arrive and exit buttons must not show their bare labels, and
     * exit must be strictly later than arrive.
     */
    private boolean isValid() {
        if (dailyWorkerName.trim().length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_daily_worker_name), Toast.LENGTH_SHORT);
            return false;
        } else if (mButtonArriveTime.getText().toString().equals(mActivity.getResources().getString(R.string.arrive_time))) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_arrive_time), Toast.LENGTH_SHORT);
            return false;
        } else if (mButtonExitTime.getText().toString().equals(mActivity.getResources().getString(R.string.exit_time))) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_exit_time), Toast.LENGTH_SHORT);
            return false;
        } else {
            String arriveHour[] = arriveTime.split(":");
            String exitHour[] = exitTime.split(":");
            // Hours are compared first, then minutes only when the hours are equal. With arrive
            // 08:30, exit 07:59 fails on the hour, exit 08:30 fails on minutes (30 <= 30), and
            // exit 08:31 passes.
            if (Integer.valueOf(exitHour[0]) < Integer.valueOf(arriveHour[0])) {
                MethodHelper.showToast(mActivity, getString(R.string.invalid_enter_and_exit_time), Toast.LENGTH_SHORT);
                return false;
            }
            if (Integer.valueOf(exitHour[0]) == Integer.valueOf(arriveHour[0])) {
                if (Integer.valueOf(exitHour[1]) <= Integer.valueOf(arriveHour[1])) {
                    MethodHelper.showToast(mActivity, getString(R.string.invalid_enter_and_exit_time), Toast.LENGTH_SHORT);
                    return false;
                }
            }
        }
        return true;
    }

}
