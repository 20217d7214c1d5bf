/*
 * Collects the details of one contractor work entry for a project, either as a new entry or as an
 * edit of an existing one, and sends them to a web API as JSON. On creation the fragment loads the
 * project's contractor names and then its activity types into two auto-complete fields; in edit
 * mode it then fills the form from the passed contractor and fetches that contractor's full JSON
 * record. On the add button, the typed names are looked up in the loaded lists; any name with no
 * match is created first, and the callbacks chain onward until the entry is posted or edited. All
 * requests run asynchronously, and the fields hold the form state that these callbacks share.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.models.Activity;
import com.mellavex.models.Contructor;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.NumberTextWatcherForThousand;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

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
 * A screen that reads its project id, project name, edit flag, report date and, in edit mode, a
 * serialized contractor from the arguments bundle, so the bundle must be set before the view is
 * created.
 */
public class FragAddContructor extends Fragment {

    private EditText mEditTextOperationDescription;
    private EditText mEditTextLocation;
    private EditText mEditTextUnit;
    private EditText mEditTextAmount;
    private EditText mEditTextCost;
    private EditText mEditTextDescription;
    private EditText mEditTextActivityCode;
    private EditText mEditTextSimpleWorker;
    private EditText mEditTextTechWorker;
    private EditText mEditTextWorkmanWorker;
    private EditText mEditTextExpertCount;
    private AutoCompleteTextView mTextViewActivityTypeRecommend;
    private AutoCompleteTextView mTextViewContructorNameRecommend;
    /**
     * The arguments bundle, kept so that callbacks can re-read the project id, the report date and
     * the contractor being edited.
     */
    private Bundle args;

    /**
     * Form values copied from the views on each add click, plus the server ids resolved for the
     * typed contractor name and activity type; they are the source for the JSON body.
     */
    private String operationDescription, location, amount, unit, activityCode, description, cost, projectId, contructorName, techWorker = "", workmanWorker = "", simpleWorker = "", activityTypeName, contructorId, activityTypeId;
    private int ExpertQty = 0;
    private android.app.Activity mActivity;
    private Button mButtonAdd;
    private ArrayList<Contructor> mContructorsList;
    private List<String> contructorNames;
    private ArrayList<Activity> activityTypeList;
    private List<String> activityTypeNames;
    /**
     * Counts how many loaded activity type names equal the typed one on the last click; zero means
     * the type must be created on the server before the entry is saved.
     */
    private int filteredActivityTypeCount = 0;
    private int filteredContructorCount = 0;
    /**
     * Starts as an empty object and, in edit mode, is replaced by the contractor record from the
     * server, so an edit sends the fetched fields with the form values written over them.
     */
    private JSONObject object;
    private Boolean editMode;
    private DecimalFormat formatter = new DecimalFormat("###,###,###,###");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be inflated and its fields bound first, because every later step reads the
        // bound views and the arguments.
        View view = inflater.inflate(R.layout.frag_add_contructors, container, false);
        initializeFields(view);
        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);


        // Starts the load chain: contractor names, then activity types, then in edit mode the form
        // data.
        getContructorNames();


        mTextViewContructorNameRecommend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the typed contractor name clears the match count, so the next
                // click matches the name afresh.
                filteredContructorCount = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mTextViewActivityTypeRecommend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the typed activity type likewise clears its match count.
                filteredActivityTypeCount = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Worker counts are kept as trimmed text; an empty one is sent as 0 when the JSON
                // is built.
                simpleWorker = mEditTextSimpleWorker.getText().toString().trim();
                techWorker = mEditTextTechWorker.getText().toString().trim();
                workmanWorker = mEditTextWorkmanWorker.getText().toString().trim();

                operationDescription = mEditTextOperationDescription.getText().toString().trim();

                location = mEditTextLocation.getText().toString().trim();
                // The thousands separators that an edit shows are taken out, as for the cost.
                amount = mEditTextAmount.getText().toString().trim().replace(",", "");
                if (amount.isEmpty())
                    amount = "0";
                unit = mEditTextUnit.getText().toString().trim();
                // Cost is only updated when the field has text, so an empty field keeps the cost
                // from an earlier click or stays null. For example, "1,250,000" loses its commas,
                // parses to 1250000 and is stored as "1250000"; "007" becomes "7".
                if (mEditTextCost.getText().toString().trim().length() != 0)
                    cost = String.valueOf(Long.parseLong(mEditTextCost.getText().toString().trim().replace(",", "")));


                description = mEditTextDescription.getText().toString().trim();
                activityCode = mEditTextActivityCode.getText().toString().trim();
                contructorName = mTextViewContructorNameRecommend.getText().toString().trim();
                activityTypeName = mTextViewActivityTypeRecommend.getText().toString().trim();
                // An empty expert count becomes 0; otherwise the trimmed text is parsed as an int.
                ExpertQty = mEditTextExpertCount.getText().toString().trim().length() > 0 ? Integer.valueOf(mEditTextExpertCount.getText().toString().trim()) : 0;

                // Nothing is sent unless both names are non-empty; the name-to-id matching below
                // only runs after that check.
                if (isValid()) {
                    // Matching is on the trimmed name, as validated and sent. If several entries
                    // share a name, the last matching index wins.
                    for (int i = 0; i < contructorNames.size(); i++) {
                        if (contructorNames.get(i).equals(contructorName)) {
                            filteredContructorCount += 1;
                            contructorId = mContructorsList.get(i).getContructorNameId();
                        }
                    }
                    for (int j = 0; j < activityTypeNames.size(); j++) {
                        if (activityTypeNames.get(j).equals(activityTypeName)) {
                            filteredActivityTypeCount += 1;
                            activityTypeId = activityTypeList.get(j).getId();

                        }
                    }


                    // Picks the first step of the save chain: create the activity type if it was
                    // not found, else create the contractor name if it was not found, else edit or
                    // add. The creation callbacks continue the same chain, so at most one request
                    // is in flight at a time.
                    try {
                        if (filteredActivityTypeCount == 0) {
                            addActivityType(mTextViewActivityTypeRecommend.getText().toString());
                        } else if (filteredContructorCount == 0) {
                            addContructorName(mTextViewContructorNameRecommend.getText().toString());
                        } else if (editMode) {
                            // The id of the entry to edit comes from the contractor passed in the
                            // arguments.
                            editContructor(((Contructor) args.getSerializable("contractor")).getId());
                        } else {
                            sendPostRequest();
                        }

                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                    }
                }
            }
        });

        mEditTextCost.addTextChangedListener(new NumberTextWatcherForThousand(mEditTextCost));
        FontHelper.applyTypefaceToAll(view, mActivity);
        return view;
    }

    /**
     * Sends the edited entry as a JSON body built on the fetched record.
     */
    private void editContructor(String id) throws JSONException {
        // With no fetched record, the loading dialog is hidden and the record is requested
        // instead; the edit itself is not sent on this call.
        if (object == null) {
            MessageBox.hideLoading(mActivity, true);
            getContractorById(id);
            return;
        }
        // The form values are written into the fetched record, so fields the form does not show
        // are sent back as the server returned them.
        okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), getContructorDetailAsJson(object));
        ApiUtils.getAPIService().editContructor(body, id, ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                MessageBox.hideLoading(mActivity, true);
                // The result is ignored once the fragment is no longer added, so no toast is shown
                // and no back-stack pop happens on a dead fragment. The loading dialog is still
                // hidden.
                if (isAdded()) {
                    if (response.isSuccessful()) {
                        MethodHelper.showToast(mActivity, mActivity.getString(R.string.contractor_edited_successfully), Toast.LENGTH_LONG);
                        ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                    } else {
                        MethodHelper.handleFailed(mActivity, response);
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
     * Fetches the full record of one contractor entry and stores it as the base object for a later
     * edit.
     */
    private void getContractorById(String id) {
        MessageBox.showLoading(mActivity, "", "", false);
        ApiUtils.getAPIService().getContractorById(id, ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    try {
                        // The response body is read once as a string and parsed; on a parse or
                        // read error the exception is printed and the previous object is kept.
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
     * Fills the form from a contractor, giving the user the existing values to change in edit
     * mode.
     */
    private void setDataOnView(Contructor contractor) {
        //set data on view
        mTextViewContructorNameRecommend.setText(contractor.getContructorName());
        mTextViewActivityTypeRecommend.setText(contractor.getActivityTypeName());
        mEditTextWorkmanWorker.setText(String.valueOf(contractor.getWorkManQty()));
        mEditTextSimpleWorker.setText(String.valueOf(contractor.getSimpleWorkerQty()));
        mEditTextTechWorker.setText(String.valueOf(contractor.getTechnicalWorkerQty()));
        mEditTextExpertCount.setText(String.valueOf(contractor.getExpertQty()));
        mEditTextActivityCode.setText(contractor.getActivityCode());
        // Cost is shown with US grouping, for example 1250000 as "1,250,000"; a null cost leaves
        // the field as it is.
        if (contractor.getCost() != null)
            mEditTextCost.setText(NumberFormat.getNumberInstance(Locale.US).format(Long.parseLong(contractor.getCost())));
        mEditTextLocation.setText(contractor.getLocation());
        mEditTextUnit.setText(contractor.getUnit());
        // Amount is parsed and shown the same way, with no null check.
        mEditTextAmount.setText(NumberFormat.getNumberInstance(Locale.US).format(Long.parseLong(contractor.getAmount())));
        mEditTextOperationDescription.setText(contractor.getOperationDescription());
        mEditTextDescription.setText(contractor.getDescription());
    }

    /**
     * Binds the views and reads the arguments; the activity must be attached here, since it is
     * stored and cast to ActivityMain.
     */
    private void initializeFields(View view) {
        mActivity = getActivity();
        mEditTextOperationDescription = view.findViewById(R.id.edittext_operation_description);
        mEditTextLocation = view.findViewById(R.id.edittext_location);
        mEditTextUnit = view.findViewById(R.id.edittext_unit);
        mEditTextAmount = view.findViewById(R.id.edittext_amount);
        mEditTextCost = view.findViewById(R.id.edittext_cost);
        mEditTextDescription = view.findViewById(R.id.edittext_description);
        mEditTextActivityCode = view.findViewById(R.id.edittext_activity_code);
        mEditTextSimpleWorker = view.findViewById(R.id.edittext_simple_worker);
        mEditTextTechWorker = view.findViewById(R.id.edittext_tech_worker);
        mEditTextWorkmanWorker = view.findViewById(R.id.edittext_workman_worker);
        mEditTextExpertCount = view.findViewById(R.id.edit_text_experts);
        mTextViewActivityTypeRecommend = view.findViewById(R.id.textView_activity_type);
        mTextViewActivityTypeRecommend.setTypeface(FontHelper.getTypeFace(mActivity));
        mTextViewContructorNameRecommend = view.findViewById(R.id.textView_contructor_name);
        mTextViewContructorNameRecommend.setTypeface(FontHelper.getTypeFace(mActivity));
        mContructorsList = new ArrayList<>();
        contructorNames = new ArrayList<>();
        activityTypeList = new ArrayList<>();
        activityTypeNames = new ArrayList<>();
        mButtonAdd = view.findViewById(R.id.button_add);
        // The project id and name come from the arguments, and the name is shown in the activity's
        // toolbar.
        args = getArguments();
        projectId = args.getString("projectId");
        TextView textViewProjectName = mActivity.findViewById(R.id.text_view_project_name_toolbar);
        textViewProjectName.setText(args.getString("projectName"));
        editMode = args.getBoolean("editMode");
        // An empty base object, so an edit can build its body even before the record is fetched.
        object = new JSONObject();
        ((ActivityMain) mActivity).mImageButtonVerify.setVisibility(View.GONE);
    }

    /**
     * Loads the contractor names of the project into the name field's suggestions, then loads the
     * activity types.
     */
    private void getContructorNames() {
        MessageBox.showLoading(mActivity, "", "", true);
        ApiUtils.getAPIService().getContructorNameByProjectId(args.getString("projectId"), ValueKeeper.getToken(mActivity)).enqueue(new Callback<ArrayList<Contructor>>() {
            @Override
            public void onResponse(Call<ArrayList<Contructor>> call, Response<ArrayList<Contructor>> response) {
                if (response.isSuccessful()) {
                    mContructorsList = response.body();
                    // Names are added in list order, so index i in the names matches index i in
                    // the contractor list that the add click uses to resolve ids.
                    for (int i = 0; i < response.body().size(); i++) {
                        contructorNames.add(response.body().get(i).getContructorName());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, contructorNames);
                    mTextViewContructorNameRecommend.setAdapter(adapter);
                    getActivityTypes();
                } else if (response.code() == 404) {
                    getActivityTypes();
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Contructor>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Loads the activity types of the project into their suggestion list and, in edit mode, fills
     * the form.
     */
    private void getActivityTypes() {
        ApiUtils.getAPIService().getActivityTypeByProjectId(projectId, ValueKeeper.getToken(mActivity)).enqueue(new Callback<ArrayList<Activity>>() {
            @Override
            public void onResponse(Call<ArrayList<Activity>> call, Response<ArrayList<Activity>> response) {
                // Hides the loading dialog opened in getContructorNames, so one dialog covers both
                // requests.
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    activityTypeList = response.body();
                    for (int i = 0; i < activityTypeList.size(); i++) {
                        activityTypeNames.add(activityTypeList.get(i).getName());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, activityTypeNames);
                    mTextViewActivityTypeRecommend.setAdapter(adapter);
                    // The form is filled from the passed contractor at once, and the full record
                    // is fetched for the later edit.
                    if (editMode) {
                        setDataOnView((Contructor) args.getSerializable("contractor"));
                        getContractorById(((Contructor) args.getSerializable("contractor")).getId());
                    }
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Activity>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Creates a new contractor name for the project, stores its id, then edits or adds the entry.
     */
    private void addContructorName(String name) throws JSONException {
        MessageBox.showLoading(mActivity, "", "", true);
        okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), getContructorNameAsJson(name));
        ApiUtils.getAPIService().addContructorName(body, ValueKeeper.getToken(mActivity)).enqueue(new Callback<Contructor>() {
            @Override
            public void onResponse(Call<Contructor> call, Response<Contructor> response) {
                if (response.isSuccessful()) {
                    // The new name's id is the one sent as contructorNameId.
                    contructorId = response.body().getId();
                    try {
                        if (editMode) {
                            editContructor(((Contructor) args.getSerializable("contractor")).getId());
                        } else {
                            sendPostRequest();
                        }
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                    }
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<Contructor> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Creates a new activity type for the project, stores its id, then goes on with the save
     * chain.
     */
    private void addActivityType(String name) throws JSONException {
        okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), getActivityNameAsJson(name));
        ApiUtils.getAPIService().addActivityType(body, ValueKeeper.getToken(mActivity)).enqueue(new Callback<Activity>() {
            @Override
            public void onResponse(Call<Activity> call, Response<Activity> response) {
                if (response.isSuccessful()) {
                    activityTypeId = response.body().getId();
                    try {
                        // If the contractor name was not found either, it is created next; its
                        // callback then sends the edit or add.
                        if (filteredContructorCount == 0) {
                            addContructorName(mTextViewContructorNameRecommend.getText().toString());
                        } else if (editMode) {
                            editContructor(((Contructor) args.getSerializable("contractor")).getId());
                        } else {
                            sendPostRequest();
                        }
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                    }
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<Activity> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Posts a new entry built from a fresh object, so only the form values are sent.
     */
    private void sendPostRequest() throws JSONException {
        JSONObject object = new JSONObject();
        okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), getContructorDetailAsJson(object));
        ApiUtils.getAPIService().addContructor(body, ValueKeeper.getToken(mActivity)).enqueue(new Callback<Contructor>() {
            @Override
            public void onResponse(Call<Contructor> call, Response<Contructor> response) {
                MessageBox.hideLoading(mActivity, true);
                if (isAdded()) {
                    if (response.isSuccessful()) {
                        MethodHelper.showToast(mActivity, mActivity.getString(R.string.contractor_added_successfully), Toast.LENGTH_LONG);
                        ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                    } else {
                        MethodHelper.handleFailed(mActivity, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<Contructor> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Builds the body for creating a contractor name: the name and the project id.
     */
    private String getContructorNameAsJson(String name) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("Name", name);
        object.put("ProjectId", args.getString("projectId"));
        return object.toString();
    }

    /**
     * Builds the body for creating an activity type in the same shape.
     */
    private String getActivityNameAsJson(String name) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("Name", name);
        object.put("ProjectId", args.getString("projectId"));
        return object.toString();
    }

    /**
     * Writes the form values and resolved ids into the given object and returns it as a JSON
     * string.
     */
    private String getContructorDetailAsJson(JSONObject object) throws JSONException {
        // A non-empty worker count goes in as its text, and an empty one as the number 0.
        object.put("workManQty", workmanWorker.length() > 0 ? workmanWorker : 0);
        object.put("technicalWorkerQty", techWorker.length() > 0 ? techWorker : 0);
        object.put("simpleWorkerQty", simpleWorker.length() > 0 ? simpleWorker : 0);
        object.put("expertQty", ExpertQty);
        object.put("operationDescription", operationDescription);
        object.put("location", location);
        object.put("amount", amount);
        object.put("unit", unit);
        // Cost may be null here if the cost field was empty on every click.
        object.put("cost", cost);
        object.put("description", description);
        object.put("activityCode", activityCode);
        object.put("activityTypeId", activityTypeId);
        object.put("projectId", projectId);
        object.put("contructorNameId", contructorId);
        // Only a new entry gets the verify flag 0 and the user level 1; an edit keeps whatever the
        // fetched record has.
        if (!editMode) {
            object.put("verify", 0);
            object.put("lastUserLevel", 1);
        }
        // The report date is passed in the arguments rather than taken from the form.
        object.put("reportDate", args.getString("reportDate"));
        return object.toString();
    }

    /**
     * Checks the contractor name first, then the activity type; only the first empty one shows a
     * toast.
     */
    private boolean isValid() {
        if (contructorName.length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_contractor_name), Toast.LENGTH_SHORT);
            return false;
        } else if (activityTypeName.length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_activity_type), Toast.LENGTH_SHORT);
            return false;
        } else {
            return true;
        }

    }
}
