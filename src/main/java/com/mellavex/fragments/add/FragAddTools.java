/*
 * Shows a form for entering or editing one tool record of a project and sends it to the server
 * through Retrofit. On creation the fragment chains three lookups (tool names, then contractor
 * names, then activity types) into the suggestion lists of three autocomplete fields, and in edit
 * mode it then loads the existing record. On the add button it reads the form, validates it, and
 * maps each typed name to a server id by exact match in the loaded lists. Names with no match are
 * created first, one after another in a fixed order, each response supplying the missing id. The
 * last step either posts a new record or sends an update merged into the fetched record. The id
 * fields, the match counters and the fetched JSON object are shared state that these asynchronous
 * callbacks read and write in sequence.
 */
package com.mellavex.fragments.add;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.adapter.AdpSpinner;
import com.mellavex.models.Activity;
import com.mellavex.models.ContractorName;
import com.mellavex.models.ContructorName;
import com.mellavex.models.CounterParty;
import com.mellavex.models.Tool;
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
import java.util.Arrays;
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
 * Listens for clicks on the add button and on both time buttons itself; the picked times, ids and
 * form values are kept as fields because later network callbacks, not the click handler, build the
 * request from them.
 */
public class FragAddTools extends Fragment implements View.OnClickListener {

    private EditText mEditTextToolName;
    private AutoCompleteTextView mTextViewToolNameRecommend;
    private EditText mEditTextLocation;
    private EditText mEditTextCount;
    private EditText mEditTextCost;
    private EditText mEditTextDescription;

    private android.app.Activity mActivity;
    private EditText mEdiTextActivityCode;
    private Button mButtonArriveTime;
    private Button mButtonExitTime;
    private Spinner mSpinnerWorkingStatus;
    private Button mButtonAdd;

    /**
     * Times are held as "HH:mm" strings; isValid splits them on ':' and getToolDetailsAsJson
     * appends ":00.000" to them.
     */
    private String exitTime;
    private String arriveTime;

    /**
     * Both dates are set to the current date in initializeFields and never changed here, so enter
     * and exit times are always sent on the same day.
     */
    private String exitDate;
    private String arriveDate;
    /**
     * Kept index-aligned with mListActivityTypesNames so a name found at index i takes its id from
     * element i.
     */
    private ArrayList<Activity> activityTypesList;
    private AutoCompleteTextView mTextViewActivityTypeRecommend;
    private Bundle args;
    private Boolean editMode;
    private ArrayList<Tool> toolsList;
    /**
     * Number of loaded activity-type names equal to the typed text at the last add click; zero
     * means the name must be created on the server. The field's TextWatcher resets it to zero on
     * every edit.
     */
    private int filteredActivityTypeCount;
    /**
     * Same as filteredActivityTypeCount but for tool names; a value of zero sends the click flow
     * through addToolName first.
     */
    private int filteredToolNameCount;
    private List<CounterParty> counterPartyList;
    private AutoCompleteTextView mTextViewCounterPartyRecommand;

    private String activityCode;
    private String location;
    private String cost;
    private int qty = 0;
    private String description;
    private String activityTypeName;
    private String toolName;
    private String counterPartyName;
    /**
     * Id of the tool name sent as "toolsNameId"; set either from a matching loaded entry or from
     * the server's reply to addToolName.
     */
    private String toolId;
    private String activityTypeId;
    /**
     * Sent as "contructorId"; comes from a matching loaded contractor or from the
     * addContractorName reply.
     */
    private String contractorNameId;
    /**
     * Spinner position minus one, so the first spinner row, which isValid rejects, never reaches
     * the server; position 2 gives 1.
     */
    private int workingStatus;
    private List<String> toolsNames;
    private List<String> mListActivityTypesNames;
    /**
     * Record fetched by getToolById in edit mode; editTool writes the form values into this object
     * so server fields the form does not show are sent back unchanged.
     */
    private JSONObject object;
    private List<String> contractorNames;
    /**
     * Index-aligned with contractorNames, mirroring toolsList/toolsNames and
     * activityTypesList/mListActivityTypesNames.
     */
    private List<ContructorName> contractorNameList;
    /**
     * Match counter for the contractor field, reset to zero by its TextWatcher; zero makes the
     * click flow call addContractorName.
     */
    private int filteredContractorName;
    private DecimalFormat formatter = new DecimalFormat("###,###,###,###");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_add_tools, container, false);
        // Must run first: it sets mActivity, args and editMode and creates the lists, which the
        // lookup started on the next lines and every callback depend on.
        initializeFields(view);
        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);
        // Starts the lookup chain; the contractor and activity-type requests are only issued from
        // this request's callback, never in parallel.
        getToolsNames();
        mSpinnerWorkingStatus.setAdapter(new AdpSpinner(mActivity, Arrays.asList(mActivity.getResources().getStringArray(R.array.working_status)), mActivity.getResources().getDrawable(R.drawable.ic_on_off)));
        // Position 2 is the default status; after isValid passes it yields workingStatus 1.
        mSpinnerWorkingStatus.setSelection(2);
        // Any edit to the activity type clears its match count, so a stale match from an earlier
        // click cannot skip creating a new name; the next add click recounts from zero.
        mTextViewActivityTypeRecommend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filteredActivityTypeCount = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Clears the tool-name match count on every edit for the same reason.
        mTextViewToolNameRecommend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filteredToolNameCount = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Clears the contractor match count on every edit of the counter-party field.
        mTextViewCounterPartyRecommand.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filteredContractorName = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Grouping separators are shown while typing; getUserData strips the commas before parsing
        // the cost.
        mEditTextCost.addTextChangedListener(new NumberTextWatcherForThousand(mEditTextCost));
        // Applied to the whole inflated tree so every text view shares the app typeface.
        FontHelper.applyTypefaceToAll(view, FontHelper.getTypeFace(mActivity));
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_add:
                // Copies the form into fields first; isValid and the name matching below read
                // those fields, not the views.
                getUserData();
                if (isValid()) {
                    // Exact, case-sensitive comparison with the trimmed input; if several entries
                    // match, the id of the last one wins and the counter exceeds one, but only
                    // zero versus non-zero matters later.
                    for (int i = 0; i < toolsList.size(); i++) {
                        if (toolsNames.get(i).equals(toolName)) {
                            filteredToolNameCount++;
                            toolId = toolsList.get(i).getToolsNameId();
                        }

                    }
                    for (int i = 0; i < contractorNames.size(); i++) {
                        if (contractorNames.get(i).equals(counterPartyName)) {
                            filteredContractorName++;
                            contractorNameId = contractorNameList.get(i).getContructorNameId();
                        }
                    }
                    // E.g. typing an activity type that is already loaded sets
                    // filteredActivityTypeCount to 1 and activityTypeId to that entry's id, so no
                    // creation request is made for it.
                    for (int i = 0; i < mListActivityTypesNames.size(); i++) {
                        if (mListActivityTypesNames.get(i).equals(activityTypeName)) {
                            filteredActivityTypeCount++;
                            activityTypeId = activityTypesList.get(i).getId();
                        }
                    }
                    try {
                        // Only the first missing name is created here; each add method's callback
                        // checks the remaining counters and continues the chain, so the record is
                        // sent only after every id is known.
                        if (filteredToolNameCount == 0) {
                            addToolName(mTextViewToolNameRecommend.getText().toString());
                        } else if (filteredContractorName == 0) {
                            addContractorName(mTextViewCounterPartyRecommand.getText().toString());
                        } else if (filteredActivityTypeCount == 0) {
                            addActivityTypeName(mTextViewActivityTypeRecommend.getText().toString());
                        } else {
                            // editMode comes from the fragment arguments; the "tools" argument is
                            // required only in edit mode and supplies the record id.
                            if (editMode)
                                editTool(((Tool) args.getSerializable("tools")).getId());
                            else
                                addTools();
                        }
                    } catch (JSONException e) {
                        Log.e(this.getClass().getSimpleName(), e.getMessage());
                    }
                }
                break;
            case R.id.button_exit_time:
                setExitTime();
                break;
            case R.id.button_arrive_time:
                setArriveTime();
                break;
        }
    }

    private void getToolsNames() {
        // The project id and token come from the fragment arguments and stored credentials; the
        // same pair is used by every request in this class.
        ApiUtils.getAPIService().getToolsJustByProjectId(args.getString("projectId"), ValueKeeper.getToken(mActivity)).enqueue(new Callback<ArrayList<Tool>>() {
            @Override
            public void onResponse(Call<ArrayList<Tool>> call, Response<ArrayList<Tool>> response) {
                // A 404 is treated as an empty list: the suggestions stay empty but the chain
                // still continues so the later lookups run.
                if (response.isSuccessful()) {
                    toolsList = response.body();
                    // Builds the name list in the same order as toolsList so indexes line up for
                    // the matching in onClick.
                    for (int i = 0; i < toolsList.size(); i++) {
                        toolsNames.add(toolsList.get(i).getToolsName());
                    }
                    mTextViewToolNameRecommend.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, toolsNames));
                    // The next lookup is started only after the suggestions are set, keeping the
                    // three requests strictly ordered.
                    getContractorNames();
                } else if (response.code() == 404) {
                    getContractorNames();
                } else
                    MethodHelper.handleFailed(mActivity, response);
            }

            @Override
            public void onFailure(Call<ArrayList<Tool>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });

    }

    private void getActivityTypes() {
        // The loading dialog shown here, or by getContractorNames before it, is closed when this
        // request answers.
        MessageBox.showLoading(mActivity, "", "", true);
        ApiUtils.getAPIService().getActivityTypeByProjectId(args.getString("projectId"), ValueKeeper.getToken(mActivity)).enqueue(new Callback<ArrayList<Activity>>() {
            @Override
            public void onResponse(Call<ArrayList<Activity>> call, Response<ArrayList<Activity>> response) {
                MessageBox.hideLoading(mActivity, true);

                // On success or 404 the form is filled only in edit mode; in add mode the chain
                // ends here.
                if (response.isSuccessful()) {
                    activityTypesList = response.body();
                    for (int i = 0; i < activityTypesList.size(); i++) {
                        mListActivityTypesNames.add(activityTypesList.get(i).getName());
                    }
                    mTextViewActivityTypeRecommend.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, mListActivityTypesNames));
                    // getToolById fetches the full record asynchronously, while setDataOnView
                    // immediately fills the form from the Tool passed in the arguments.
                    if (editMode) {
                        getToolById(((Tool) args.getSerializable("tools")).getId());
                        setDataOnView(((Tool) args.getSerializable("tools")));
                    }

                } else if (response.code() == 404) {
                    if (editMode) {
                        getToolById(((Tool) args.getSerializable("tools")).getId());
                        setDataOnView(((Tool) args.getSerializable("tools")));
                    }
                } else
                    MethodHelper.handleFailed(mActivity, response);
            }

            @Override
            public void onFailure(Call<ArrayList<Activity>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Second lookup of the chain; it loads counter-party suggestions and then starts
     * getActivityTypes.
     */
    private void getContractorNames() {
        MessageBox.showLoading(mActivity, "", "", true);
        ApiUtils.getAPIService().getContructorNamesByProjectId(args.getString("projectId"), ValueKeeper.getToken(mActivity)).enqueue(new Callback<ArrayList<ContructorName>>() {
            @Override
            public void onResponse(Call<ArrayList<ContructorName>> call, Response<ArrayList<ContructorName>> response) {
                if (response.isSuccessful()) {
                    // The body list is kept whole so that contractorNames, built from it in the
                    // same order, can be mapped back to ids.
                    contractorNameList = response.body();
                    for (int i = 0; i < response.body().size(); i++)
                        contractorNames.add(response.body().get(i).getContructorName());
                    mTextViewCounterPartyRecommand.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, contractorNames));
                    getActivityTypes();
                } else if (response.code() == 404) {
                    // As with tool names, a 404 counts as "no entries" and the chain goes on.
                    getActivityTypes();
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                    if (response.code() == 404) {
                        ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ContructorName>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Creates a contractor name on the server, records its id and then continues the creation
     * chain with the activity type or the final save.
     */
    private void addContractorName(String contructorName) throws JSONException {
        MessageBox.showLoading(mActivity, "", "", false);
        // Body is {"Name": ..., "ProjectId": ...}, built from the typed counter-party text.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), getContractorNameDetailAsJson(contructorName));
        ApiUtils.getAPIService().addContructorsName(requestBody, ValueKeeper.getToken(mActivity)).enqueue(new Callback<ContractorName>() {
            @Override
            public void onResponse(Call<ContractorName> call, Response<ContractorName> response) {
                if (response.isSuccessful()) {
                    if (response.isSuccessful()) {
                        // The new id replaces any earlier value so the saved record points at the
                        // contractor just created.
                        contractorNameId = response.body().getId();
                        try {
                            // Tool name is already resolved when this runs, so only the activity
                            // type can still be missing.
                            if (filteredActivityTypeCount == 0) {
                                addActivityTypeName(mTextViewActivityTypeRecommend.getText().toString());
                            } else {
                                if (editMode)
                                    editTool(((Tool) args.getSerializable("tools")).getId());
                                else
                                    addTools();
                            }
                        } catch (JSONException e) {
                            Log.e(this.getClass().getSimpleName(), e.getMessage());
                        }
                    } else
                        MethodHelper.handleFailed(mActivity, response);
                } else
                    MethodHelper.handleFailed(mActivity, response);
            }

            @Override
            public void onFailure(Call<ContractorName> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Builds the JSON body for creating a contractor name within the current project.
     */
    private String getContractorNameDetailAsJson(String contractorName) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("Name", contractorName);
        object.put("ProjectId", args.getString("projectId"));
        return object.toString();
    }

    /**
     * Builds the same {"Name", "ProjectId"} shape for a counter-party name.
     */
    private String getCounterPartyDetailsAsJson(String counterParty) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("Name", counterParty);
        object.put("ProjectId", args.getString("projectId"));
        return object.toString();
    }

    /**
     * Fills the form from a Tool; the arrive and exit times are also stored in the fields so
     * isValid and the request see them without the picker being used.
     */
    private void setDataOnView(Tool tool) {
        mTextViewToolNameRecommend.setText(tool.getToolsName());
        // The wage must be a plain integer string; e.g. "1250000" is shown as "1,250,000" with US
        // grouping.
        if (tool.getWage() != null)
            mEditTextCost.setText(NumberFormat.getNumberInstance(Locale.US).format(Long.parseLong(tool.getWage())));
        mEdiTextActivityCode.setText(tool.getActivityCode());
        mEditTextDescription.setText(tool.getDescription());
        mTextViewActivityTypeRecommend.setText(tool.getActivityTypeName());
        mTextViewCounterPartyRecommand.setText(tool.getContructorName());
        mEditTextLocation.setText(tool.getServingLocation());
        // Inverse of the mapping in getUserData: status 0 selects spinner row 1.
        mSpinnerWorkingStatus.setSelection(tool.getWorkingStatus() + 1);
        arriveTime = MethodHelper.getTime(tool.getEnterTime());
        exitTime = MethodHelper.getTime(tool.getExitTime());
        mButtonArriveTime.setText(getString(R.string.enter_time) + "\n" + arriveTime);
        mButtonExitTime.setText(getString(R.string.exit_time_) + "\n" + exitTime);
        mEditTextCount.setText(String.valueOf(tool.getCount()));
    }

    /**
     * Fetches the stored record as raw JSON into the object field; editTool refuses to send an
     * update until this has succeeded.
     */
    private void getToolById(String toolId) {
        MessageBox.showLoading(mActivity, "", "", false);
        ApiUtils.getAPIService().getToolsById(toolId, ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    try {
                        // If the body cannot be read or parsed, object stays null and a later edit
                        // attempt shows an error toast instead of sending.
                        object = new JSONObject(response.body().string());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });

    }

    /**
     * Sends the update for the given record id; the body is the fetched record with the form's
     * current values written over its keys.
     */
    private void editTool(String toolId) throws JSONException {
        // Covers the case where getToolById has not answered yet or failed.
        if (object == null) {
            MethodHelper.showToast(mActivity, getString(R.string.error_while_editing_data), Toast.LENGTH_SHORT);
            return;
        }
        // getToolDetailsAsJson mutates the shared object, so repeated edits keep overwriting the
        // same keys on one object.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), getToolDetailsAsJson(object));
        ApiUtils.getAPIService().editTools(requestBody, toolId, ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                MessageBox.hideLoading(mActivity, true);
                // The reply can arrive after the fragment is detached; the toast and back
                // navigation are skipped then.
                if (isAdded()) {
                    if (response.isSuccessful()) {
                        MethodHelper.showToast(mActivity, mActivity.getString(R.string.tools_edited_successfully), Toast.LENGTH_LONG);
                        ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                    } else
                        MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * First link of the creation chain: creates a tool name, stores its id, then creates the
     * contractor or activity type if still missing, otherwise saves the record.
     */
    private void addToolName(String toolName) throws JSONException {
        MessageBox.showLoading(mActivity, "", "", true);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), getToolNameAsJson(toolName));
        ApiUtils.getAPIService().addToolName(requestBody, ValueKeeper.getToken(mActivity)).enqueue(new Callback<Tool>() {
            @Override
            public void onResponse(Call<Tool> call, Response<Tool> response) {
                if (response.isSuccessful()) {
                    // The id from the reply, not a lookup in toolsList, is what the final request
                    // sends as "toolsNameId".
                    toolId = response.body().getId();
                    try {
                        // Checked in the same order as onClick: contractor before activity type.
                        if (filteredContractorName == 0) {
                            addContractorName(mTextViewCounterPartyRecommand.getText().toString());
                        } else
                            if (filteredActivityTypeCount == 0) {
                                addActivityTypeName(mTextViewActivityTypeRecommend.getText().toString());
                            } else {
                                if (editMode)
                                    editTool(((Tool) args.getSerializable("tools")).getId());
                                else
                                    addTools();
                            }
                    } catch (JSONException e) {
                        Log.e(this.getClass().getSimpleName(), e.getMessage());
                    }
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
     * Last creation step: by the time it runs the tool and contractor ids are set, so the reply's
     * id completes the record and the save follows.
     */
    private void addActivityTypeName(String activityTypeName) throws JSONException {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), getActivityTypeNameAsJson(activityTypeName));
        ApiUtils.getAPIService().addActivityType(requestBody, ValueKeeper.getToken(mActivity)).enqueue(new Callback<Activity>() {
            @Override
            public void onResponse(Call<Activity> call, Response<Activity> response) {
                if (response.isSuccessful()) {
                    // Replaces any earlier activityTypeId so the new type is the one linked to the
                    // record.
                    activityTypeId = response.body().getId();
                    try {
                        if (editMode)
                            editTool(((Tool) args.getSerializable("tools")).getId());
                        else
                            addTools();
                    } catch (JSONException e) {
                        Log.e(this.getClass().getSimpleName(), e.getMessage());
                    }
                } else
                    MethodHelper.handleFailed(mActivity, response);
            }

            @Override
            public void onFailure(Call<Activity> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Posts a new record built on an empty JSON object, then closes the form on success.
     */
    private void addTools() throws JSONException {
        // A fresh local object is used so a record fetched for editing never leaks into a new one.
        JSONObject object = new JSONObject();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), getToolDetailsAsJson(object));
        ApiUtils.getAPIService().addTools(requestBody, ValueKeeper.getToken(mActivity)).enqueue(new Callback<Tool>() {
            @Override
            public void onResponse(Call<Tool> call, Response<Tool> response) {
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.tools_added_successfully), Toast.LENGTH_LONG);
                    ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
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
     * Body for creating a tool name; same shape as the contractor and activity-type bodies.
     */
    private String getToolNameAsJson(String toolName) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("Name", toolName);
        object.put("ProjectId", args.getString("projectId"));
        return object.toString();
    }

    /**
     * Body for creating an activity type within the current project.
     */
    private String getActivityTypeNameAsJson(String activityTypeName) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("Name", activityTypeName);
        object.put("ProjectId", args.getString("projectId"));
        return object.toString();
    }

    /**
     * Writes the form values and resolved ids into the given object and returns it as a string;
     * existing keys are overwritten and others are kept.
     */
    private String getToolDetailsAsJson(JSONObject object) throws JSONException {
        object.put("Name", toolName);
        object.put("Qty", qty);
        // E.g. arriveTime "08:30" becomes "<arriveDate> 08:30:00.000", a date, a space and a time
        // with seconds and milliseconds.
        object.put("enterTime", (arriveDate + " " +
                (arriveTime + ":00.000")));
        object.put("exitTime", (exitDate + " " +
                (exitTime + ":00.000")));
        // Sent as spinner position minus one, so it is never below zero after isValid.
        object.put("workingStatus", workingStatus);
        object.put("servingLocation", location);
        // cost is a comma-free digit string from getUserData, or null if the cost field was never
        // filled.
        object.put("wage", cost);
        object.put("description", description);
        object.put("activityCode", activityCode);
        object.put("activityTypeId", activityTypeId);
        object.put("contructorId", contractorNameId);
        object.put("toolsNameId", toolId);
        object.put("projectId", args.getString("projectId"));
        object.put("reportDate", args.getString("reportDate"));
        // verify and lastUserLevel are set only on creation; an edit leaves the values from the
        // fetched record in place.
        if (!editMode) {
            object.put("verify", 0);
            object.put("lastUserLevel", 1);
        }
        return object.toString();
    }

    /**
     * Snapshot of the form into fields; all text is trimmed so the name matching in onClick
     * compares trimmed values.
     */
    private void getUserData() {
        toolName = mTextViewToolNameRecommend.getText().toString().trim();
        // Position 0 becomes -1 here but isValid stops the save before it is sent.
        workingStatus = mSpinnerWorkingStatus.getSelectedItemPosition() - 1;
        activityTypeName = mTextViewActivityTypeRecommend.getText().toString().trim();
        activityCode = mEdiTextActivityCode.getText().toString().trim();
        location = mEditTextLocation.getText().toString().trim();
        counterPartyName = mTextViewCounterPartyRecommand.getText().toString().trim();
        // When the field is empty cost keeps whatever value it already had; otherwise e.g.
        // "12,500" becomes "12500".
        if (mEditTextCost.getText().toString().trim().length() != 0)
            cost = String.valueOf(Long.parseLong(mEditTextCost.getText().toString().trim().replace(",", "")));
        description = mEditTextDescription.getText().toString().trim();
        // An empty count gives 0; otherwise the trimmed text is parsed as an integer, so it
        // expects digits only.
        qty = (mEditTextCount.getText().toString().trim().length() > 0) ? Integer.valueOf(mEditTextCount.getText().toString().trim()) : 0;
    }

    /**
     * Checks the form in a fixed order and shows a toast for the first failing rule only,
     * returning false without touching the server.
     */
    private boolean isValid() {
        if (!(toolName.length() != 0)) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_tools_name), Toast.LENGTH_SHORT);
            return false;
        }
        // A time button still showing only its label means the user has not picked a time.
        if ((mButtonArriveTime).getText().toString().equals(mActivity.getResources().getString(R.string.start_time))) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_start_time), Toast.LENGTH_SHORT);
            return false;
        }
        if ((mButtonExitTime).getText().toString().equals(mActivity.getResources().getString(R.string.end_time))) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_end_time), Toast.LENGTH_SHORT);
            return false;
        }
        // Times are "HH:mm", so part 0 is the hour and part 1 the minute.
        String[] arriveTimeParts = arriveTime.split(":");
        String[] exitTimeParts = exitTime.split(":");
        // Exit must be strictly later on the same day: 08:30 to 09:00 passes, 08:30 to 08:30 and
        // 17:00 to 08:00 are rejected.
        if (Integer.valueOf(exitTimeParts[0]) < Integer.valueOf(arriveTimeParts[0])) {
            MethodHelper.showToast(mActivity, getString(R.string.invalid_enter_and_exit_time), Toast.LENGTH_SHORT);
            return false;
        } else if (Integer.valueOf(exitTimeParts[0]) == Integer.valueOf(arriveTimeParts[0])) {
            if (Integer.valueOf(exitTimeParts[1]) <= Integer.valueOf(arriveTimeParts[1])) {
                MethodHelper.showToast(mActivity, getString(R.string.invalid_enter_and_exit_time), Toast.LENGTH_SHORT);
                return false;
            }
        }

        // Spinner row 0 counts as "no status chosen".
        if (!(mSpinnerWorkingStatus.getSelectedItemPosition() != 0)) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_the_status), Toast.LENGTH_SHORT);
            return false;
        }
        if (!(counterPartyName.length() != 0)) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_counter_party), Toast.LENGTH_SHORT);
            return false;
        }
        if (!(activityTypeName.length() != 0)) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_activity_type), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Opens a time picker starting at 00:00 and stores the choice as the exit time.
     */
    private void setExitTime() {
        TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                // Pads to two digits, e.g. hour 7 and minute 5 give "07:05", keeping the format
                // isValid and the request expect.
                String minuteString = (minute < 10 ? "0" + minute : "" + minute);
                String hours = (hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay);
                exitTime = hours + ":" + minuteString;
                (mButtonExitTime).setText("");
                (mButtonExitTime).setText(getString(R.string.end_time) + "\n" + exitTime);
            }
        }, 0, 0, true)
                .show(((ActivityMain) mActivity).getSupportFragmentManager(), "TIME_PICKER");
    }

    /**
     * Same as setExitTime but for the arrive time and its button.
     */
    private void setArriveTime() {
        TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                String minuteString = (minute < 10 ? "0" + minute : "" + minute);
                String hours = (hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay);
                arriveTime = hours + ":" + minuteString;
                (mButtonArriveTime).setText("");
                (mButtonArriveTime).setText(getString(R.string.start_time) + "\n" + arriveTime);
            }
        }, 0, 0, true)
                .show(((ActivityMain) mActivity).getSupportFragmentManager(), "TIME_PICKER");
    }

    /**
     * Binds views and resets all per-form state; called from onCreateView before any request is
     * made.
     */
    private void initializeFields(View view) {
        // Stored first because every helper call below and every later callback uses it as the
        // context.
        mActivity = getActivity();
        mEditTextToolName = (EditText) view.findViewById(R.id.edittext_tool_name);
        mEditTextLocation = (EditText) view.findViewById(R.id.edittext_location);
        mEditTextCost = (EditText) view.findViewById(R.id.edittext_cost);
        mEditTextDescription = (EditText) view.findViewById(R.id.edittext_description);
        mEdiTextActivityCode = (EditText) (view.findViewById(R.id.edittext_activity_code));
        mEditTextCount = (EditText) view.findViewById(R.id.edit_text_tools_qty);
        mSpinnerWorkingStatus = (Spinner) (view.findViewById(R.id.spinner_working_status));
        mTextViewActivityTypeRecommend = (AutoCompleteTextView) view.findViewById(R.id.text_view_activity_type);
        (mTextViewActivityTypeRecommend).setTypeface(FontHelper.getTypeFace(mActivity));
        mTextViewToolNameRecommend = (AutoCompleteTextView) view.findViewById(R.id.textView_tool_name);
        (mTextViewToolNameRecommend).setTypeface(FontHelper.getTypeFace(mActivity));
        mTextViewCounterPartyRecommand = (AutoCompleteTextView) view.findViewById(R.id.text_view_tools_counter_party);
        (mTextViewCounterPartyRecommand).setTypeface(FontHelper.getTypeFace(mActivity));
        mButtonArriveTime = (Button) view.findViewById(R.id.button_arrive_time);
        mButtonArriveTime.setOnClickListener(this);
        mButtonExitTime = (Button) view.findViewById(R.id.button_exit_time);
        mButtonExitTime.setOnClickListener(this);
        mButtonAdd = (Button) view.findViewById(R.id.button_add);
        // The project name shown in the activity's header comes from the same arguments the
        // requests use.
        mButtonAdd.setOnClickListener(this);
        ((TextView) mActivity.findViewById(R.id.text_view_project_name)).setText(getArguments().getString("projectName"));
        // The lists start empty so the lookups can append to them and the matching loops work even
        // when a lookup returns 404.
        mListActivityTypesNames = new ArrayList<>();
        activityTypesList = new ArrayList<>();
        toolsNames = new ArrayList<>();
        toolsList = new ArrayList<>();
        contractorNameList = new ArrayList<>();
        contractorNames = new ArrayList<>();
        // Default times come from string resources and must be "HH:mm" for the split in isValid.
        arriveTime = getString(R.string.default_enter_time);
        exitTime = getString(R.string.default_exit_time);
        // Both dates are today's date, formatted by MethodHelper.
        arriveDate = MethodHelper.getCurrentDate();
        exitDate = MethodHelper.getCurrentDate();
        (mButtonArriveTime).setText(getString(R.string.start_time_) + "\n" + arriveTime);
        (mButtonExitTime).setText(getString(R.string.end_time_) + "\n" + exitTime);
        // Read before onCreateView starts the lookups, which read "projectId" and "tools" from it.
        args = getArguments();
        editMode = args.getBoolean("editMode");
        ((ActivityMain) mActivity).mImageButtonVerify.setVisibility(View.GONE);
    }
}
