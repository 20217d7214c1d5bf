/*
 * Lets the user create or edit a funds payment for a project, with an optional photo, and sends it
 * to the server through Retrofit calls that run one after another in callbacks. Loading is
 * chained: cost types fill the spinner, then payers fill their suggestions, and in edit mode the
 * stored cost type's counterparties are loaded, the form is filled once and the full record is
 * fetched as JSON. Saving reads the form into fields, validates it and maps typed names to ids. It
 * then adds an unknown payer, uploads a new image if one was picked, posts the counterparty and
 * finally adds or edits the payment. Camera and gallery images are written to files under the
 * public Pictures folder, shrunk below a size limit and previewed. The form values, ids and name
 * lists are fields shared by all these callbacks, so each step reads what earlier steps stored.
 */
package com.mellavex.fragments.add;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.adapter.AdpSpinner;
import com.mellavex.models.CostType;
import com.mellavex.models.CounterParty;
import com.mellavex.models.FundsPayment;
import com.mellavex.models.Payer;
import com.mellavex.tools.Dialogs;
import com.mellavex.tools.FileUtil;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.LogHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.NumberTextWatcherForThousand;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.Utils;
import com.mellavex.tools.ValueKeeper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragAddFundsPayment extends Fragment {
    /**
     * Subfolder of the public Pictures directory that getOutputMediaFile creates and writes camera
     * shots and gallery copies into.
     */
    private static final String IMAGE_DIRECTORY_NAME = "DRP";
    /**
     * Request codes that onActivityResult uses to tell the camera, gallery and app settings
     * results apart.
     */
    private static final int CAMERA_INTENT = 1111;
    private static final int CHOOSER_INTENT = 2222;
    private static final int PERMISSION_REQUEST = 3333;
    /**
     * Size limit in kilobytes used by compressBitmap, which compares it with the file length
     * divided by 1024.
     */
    private static final int MAX_FILE_SIZE = 200;

    private DecimalFormat formatter = new DecimalFormat("###,###,###,###");

    private EditText mEditTextStatement;
    private EditText mEditTextCost;
    private EditText mEditTextDescription;
    private EditText mEditTextActivityCode;
    private Spinner mSpinnerCostType;
    private AutoCompleteTextView mTextViewPayerRecommend;
    private AutoCompleteTextView mTextViewCounterPartyRecommend;
    private Button mButtonSave;
    /**
     * Read from the "editMode" argument; when true, the arguments must also carry a FundsPayment
     * under "fundsPayment", which several callbacks cast and use.
     */
    private boolean editMode;
    private Bundle args;
    /**
     * Ids sent in the save request; they come either from matching a typed name against the loaded
     * lists or from the id the server returns for a newly added item.
     */
    private String counterPartyId;
    private String payerId;
    private String costTypeId;
    private Activity mActivity;
    private List<CounterParty> counterPartyList;
    private ArrayList<Payer> payerList;
    private ArrayList<CostType> mCostTypeList;
    /**
     * Makes sure the form is filled from the edited record only on the first counterparty load, so
     * that later cost type changes reload suggestions without overwriting what the user typed.
     */
    private boolean isFirstTimeToSetView;
    /**
     * Each name list runs parallel to its model list: payer and counterparty names share indexes
     * with payerList and counterPartyList, while cost type names carry an extra prompt entry at
     * index 0, so spinner position p maps to mCostTypeList index p - 1.
     */
    private List<String> mCounterPartiesNames, mPayersNames, mCostTypeNames;

    /**
     * JSON of the whole record being edited, filled by getFundsPaymentById; editFundsPayment
     * writes the form values into it, so keys the form does not set are sent back as they were
     * fetched.
     */
    private JSONObject object;
    /**
     * Number of exact name matches found on save; each text watcher resets its count to zero
     * whenever the field is edited, and zero on save means a new payer must be added or a
     * counterparty added to the cost type.
     */
    private int filteredItemCountCounterParty;
    private int filteredItemCountPayer;

    private String statement;
    private String cost;
    private String payerName;
    private String counterPartyName;
    private String description;
    private String activityCode;
    /**
     * Picture URL sent as pictureUrl: the stored URL in edit mode, or the URL returned by
     * addImage, or null after the image is deleted.
     */
    private String imagePath;

    // Image related
    private Button mButtonDeleteImage;
    /**
     * File URI that the camera writes to and that processCameraImage reads back; it is saved and
     * restored because the camera activity can outlive this fragment's instance.
     */
    private Uri mImageURI;
    private ImageButton mImageButtonAddImage;
    private ImageView mImageViewSelectedImage;
    /**
     * The compressed image file to upload; addImage runs in the save chain only when this is set.
     */
    private File imageFile;
    /**
     * Contents of imageFile, used only to decide whether the picked image loaded and can be shown.
     */
    private byte[] imageBytes;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera writes to mImageURI; it is kept in case the screen is made again meanwhile.
        if (savedInstanceState != null) {
            mImageURI = savedInstanceState.getParcelable("imageUri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back.
        outState.putParcelable("imageUri", mImageURI);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_add_funds_payment, container, false);

        // Must run first, because it sets mActivity and args, which everything below uses.
        initializeFields(view);
        setVmPolicy();

        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);

        // For an existing picture the URL is shown with Picasso and kept in imagePath, so saving
        // without a new picture sends the same URL back.
        if (editMode) {
            FundsPayment fundsPayment = (FundsPayment) getArguments().getSerializable("fundsPayment");
            if (fundsPayment.getPictureUrl() != null && fundsPayment.getPictureUrl().length() > 0) {
                Picasso.get().load(fundsPayment.getPictureUrl()).into(mImageViewSelectedImage);
                imagePath = fundsPayment.getPictureUrl();
                mButtonDeleteImage.setVisibility(View.VISIBLE);
                mImageViewSelectedImage.setVisibility(View.VISIBLE);
            }
        }

        // Starts the loading chain; the payer and counterparty requests are made from its
        // callback.
        getCostTypes();
        // This adapter wraps the list while it is still empty; getCostTypes sets a new adapter
        // once the names have arrived.
        mSpinnerCostType.setAdapter(new AdpSpinner(mActivity, mCostTypeNames, mActivity.getResources().getDrawable(R.drawable.ic_cost_type)));
        mSpinnerCostType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt entry, so position 3, for example, selects
                // mCostTypeList.get(2); each real selection reloads the counterparty suggestions
                // for that type.
                if (position > 0) {
                    costTypeId = mCostTypeList.get(position - 1).getId();
                    getCounterParties(costTypeId);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Editing either name field clears its match count, so the save click counts matches again
        // against the current text.
        mTextViewCounterPartyRecommend.addTextChangedListener(new TextWatcher() { @Override public void onTextChanged(CharSequence s, int start, int before, int count) { filteredItemCountCounterParty = 0;}
            @Override public void afterTextChanged(Editable s) { }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }});
        mTextViewPayerRecommend.addTextChangedListener(new TextWatcher() { @Override public void onTextChanged(CharSequence s, int start, int before, int count) { filteredItemCountPayer = 0; }
            @Override public void afterTextChanged(Editable s) { }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }});

        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserData();
                if (isValid()) {
                    // Exact, case-sensitive match; with duplicate names the last match sets
                    // payerId, and with no match payerId keeps its old value and the count stays
                    // zero.
                    for (int i = 0; i < mPayersNames.size(); i++) {
                        if (mPayersNames.get(i).equals(payerName)) {
                            filteredItemCountPayer++;
                            payerId = payerList.get(i).getId();
                        }
                    }

                    // Counterparty names from the server can be null, so they are checked before
                    // comparing.
                    for (int i = 0; i < mCounterPartiesNames.size(); i++) {
                        if (mCounterPartiesNames.get(i) != null && mCounterPartiesNames.get(i).equals(counterPartyName)) {
                            filteredItemCountCounterParty++;
                            counterPartyId = counterPartyList.get(i).getId();
                        }
                    }

                    try {
                        // This request runs independently of the chain below. Its result is only
                        // logged and never sets counterPartyId. A name already in the cost type's
                        // list is not added to it again.
                        if (filteredItemCountCounterParty == 0)
                            addCounterPartyOnType(costTypeId, mTextViewCounterPartyRecommend.getText().toString());

                        // payer not found among existing ones, so it is added first
                        if  (filteredItemCountPayer == 0) {
                            // The payer callback continues the chain with addImage or
                            // addCounterParty once the new payerId is known.
                            addPayerName();
                        }
                        else {
                            // Payer already exists, so the chain starts at the image upload, or at
                            // the counterparty when no image was picked.
                            if (imageFile != null)
                                addImage();
                            else
                                addCounterParty();
                        }
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                    }
                }
            }
        });

        // The watcher formats the cost text; getUserData removes commas before parsing, so grouped
        // text such as "1,250,000" is accepted.
        mEditTextCost.addTextChangedListener(new NumberTextWatcherForThousand(mEditTextCost));

        mImageButtonAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadFrom().show();
            }
        });

        mButtonDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With all three cleared, the next save skips addImage and sends pictureUrl as
                // JSON null.
                imageFile = null;
                imagePath = null;
                imageBytes = null;
                mButtonDeleteImage.setVisibility(View.GONE);
                mImageViewSelectedImage.setVisibility(View.GONE);
            }
        });

        // Applies the app font to every view in the inflated layout.
        FontHelper.applyTypefaceToAll(view, mActivity);
        return view;
    }

    /**
     * Looks up views and reads arguments; mActivity is set here and used by every later request
     * and callback.
     */
    private void initializeFields(View view) {
        mActivity = getActivity();
        mEditTextStatement = (EditText) view.findViewById(R.id.edit_text_statement);
        mEditTextCost = (EditText) view.findViewById(R.id.edit_text_cost);
        mEditTextActivityCode = (EditText) view.findViewById(R.id.edit_text_activity_code);
        mEditTextDescription = (EditText) view.findViewById(R.id.edit_text_description);
        mSpinnerCostType = (Spinner) view.findViewById(R.id.spinner_cost_type);
        mTextViewCounterPartyRecommend = (AutoCompleteTextView) view.findViewById(R.id.text_view_counter_party);
        // Stays disabled until getCounterParties has loaded suggestions for a cost type.
        mTextViewCounterPartyRecommend.setEnabled(false);
        mTextViewPayerRecommend = (AutoCompleteTextView) view.findViewById(R.id.text_view_payer);
        mButtonSave = (Button) view.findViewById(R.id.button_add_funds_payment);

        mTextViewPayerRecommend.setTypeface(FontHelper.getTypeFace(mActivity));
        mTextViewCounterPartyRecommend.setTypeface(FontHelper.getTypeFace(mActivity));

        mCounterPartiesNames = new ArrayList<>();
        mPayersNames = new ArrayList<>();
        mCostTypeNames = new ArrayList<>();
        args = getArguments();
        // getArguments must not be null here, since editMode, projectId, projectName and
        // reportDate all come from it.
        editMode = args.getBoolean("editMode");
        isFirstTimeToSetView = true;
        object = new JSONObject();

        // The header belongs to the hosting activity, so it is looked up there rather than in this
        // fragment's view.
        TextView mTextViewProjectName = (TextView) mActivity.findViewById(R.id.text_view_header_main_activity);
        mTextViewProjectName.setText(args.getString("projectName"));
        mImageViewSelectedImage = (ImageView) view.findViewById(R.id.image_view_selected_image);
        mImageButtonAddImage = (ImageButton) view.findViewById(R.id.imageButton_add_image);
        mButtonDeleteImage = (Button) view.findViewById(R.id.button_delete_image);

        ((ActivityMain) mActivity).mImageButtonVerify.setVisibility(View.GONE);
    }

    /**
     * Copies the form into fields that isValid, the name matching and the JSON builders read
     * later.
     */
    private void getUserData() {
        statement = mEditTextStatement.getText().toString().trim();
        payerName = mTextViewPayerRecommend.getText().toString().trim();
        counterPartyName = mTextViewCounterPartyRecommend.getText().toString().trim();
        // Subtracts one for the prompt entry; when the prompt is selected costTypeId keeps its
        // previous value, and isValid then rejects the save.
        if (mSpinnerCostType.getSelectedItemPosition() != 0)
            costTypeId = mCostTypeList.get(mSpinnerCostType.getSelectedItemPosition() - 1).getId();
        // An empty cost field is sent as "0".
        cost = "0";
        if (mEditTextCost.getText().toString().trim().length() != 0)
            cost = String.valueOf(Long.parseLong(mEditTextCost.getText().toString().trim().replace(",", "")));
        description = mEditTextDescription.getText().toString().trim();
        activityCode = mEditTextActivityCode.getText().toString().trim();
    }

    /**
     * Checks statement, payer, cost type and counterparty in that order, showing a toast for the
     * first missing one and returning false; description, activity code and cost are optional.
     */
    private boolean isValid() {
        if (statement.length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_statement), Toast.LENGTH_SHORT);
            return false;
        }

        if (payerName.length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_payer_name), Toast.LENGTH_SHORT);
            return false;
        }

        if (mSpinnerCostType.getSelectedItemPosition() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_cost_type), Toast.LENGTH_SHORT);
            return false;
        }

        if (counterPartyName.length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_counter_party), Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }

    /**
     * Loads the project's payers for the payer suggestions; it is called from the cost type
     * callback, so mCostTypeList is already set when edit mode goes on to fill the form.
     */
    private void getPayers() {
        Call<ArrayList<Payer>> payerCall = ApiUtils.getAPIService().getPayerByProjectId(args.getString("projectId"), ValueKeeper.getToken(mActivity));
        payerCall.enqueue(new Callback<ArrayList<Payer>>() {
            @Override
            public void onResponse(Call<ArrayList<Payer>> call, Response<ArrayList<Payer>> response) {
                // Hides the loading dialog, but only on a response; the failure path goes to
                // handleError.
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    payerList = response.body();
                    for (int i = 0; i < payerList.size(); i++)
                        mPayersNames.add(payerList.get(i).getName());
                    mTextViewPayerRecommend.setAdapter(new ArrayAdapter<String> (mActivity, android.R.layout.simple_list_item_1, mPayersNames));

                    // In edit mode the counterparties for the record's stored cost type are loaded
                    // next, and their callback fills the form.
                    if (editMode) {
                        FundsPayment fundsPayment = (FundsPayment) args.getSerializable("fundsPayment");
                        String costTypeId = fundsPayment.getCostTypeId();
                        getCounterParties(costTypeId);
                    }
                } else
                    MethodHelper.handleFailed(mActivity, response);
            }

            @Override
            public void onFailure(Call<ArrayList<Payer>> call, Throwable t) {
               MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Fetches the full record and stores it in object as the base for the edit request; if parsing
     * fails, object keeps its previous value.
     */
    private void getFundsPaymentById(String fundsPaymentId) {
        Call<ResponseBody> fundsPaymentCall = ApiUtils.getAPIService().getFundsPaymentById(fundsPaymentId, ValueKeeper.getToken(mActivity));
        fundsPaymentCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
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

    /**
     * Fills the form from the record passed in the arguments; it is called once, from the first
     * successful counterparty load in edit mode.
     */
    private void setDataToView(FundsPayment fundsPayment) {
        mEditTextStatement.setText(fundsPayment.getStatement());
        mTextViewPayerRecommend.setText(fundsPayment.getPayerName());
        mTextViewCounterPartyRecommend.setText(String.valueOf(fundsPayment.getCounterPartyName()));
        mEditTextDescription.setText(fundsPayment.getDescription());

        // Finds the cost type by name and selects i + 1 to skip the prompt; the spinner's listener
        // then reloads counterparties, and since isFirstTimeToSetView is cleared right after this
        // call, that reload does not fill the form again.
        for (int i = 0; i < mCostTypeList.size(); i++) {
            if (mCostTypeList.get(i).getName().equals(fundsPayment.getCostTypeName())) {
                mSpinnerCostType.setSelection(i + 1);
                break;
            }
        }

        // The stored cost is shown with US grouping, for example "1250000" becomes "1,250,000",
        // which the cost watcher and getUserData expect.
        if (fundsPayment.getCost() != null)
            mEditTextCost.setText(NumberFormat.getNumberInstance(Locale.US).format(Long.parseLong(fundsPayment.getCost())));
        mEditTextActivityCode.setText(fundsPayment.getActivityCode());
    }

    /**
     * First request of the loading chain; on success it builds the spinner names with a prompt
     * entry first and then asks for payers.
     */
    private void getCostTypes() {
        Call<ArrayList<CostType>> costTypeCall = ApiUtils.getAPIService().getCostTypes(ValueKeeper.getToken(mActivity));
        costTypeCall.enqueue(new Callback<ArrayList<CostType>>() {
            @Override
            public void onResponse(Call<ArrayList<CostType>> call, Response<ArrayList<CostType>> response) {
                if (response.isSuccessful()) {
                    mCostTypeList = response.body();
                    // This prompt entry at index 0 is why every spinner position is shifted by one
                    // against mCostTypeList.
                    mCostTypeNames.add(mActivity.getString(R.string.pay_type_));
                    for (int i = 0; i < mCostTypeList.size(); i++)
                        mCostTypeNames.add(mCostTypeList.get(i).getName());
                    mSpinnerCostType.setAdapter(new AdpSpinner(mActivity, mCostTypeNames, mActivity.getResources().getDrawable(R.drawable.ic_cost_type)));
                    // Payers are requested only now, so the edit-mode step that fills the form can
                    // find cost type names in mCostTypeList.
                    getPayers();
                }
                else if (response.code() == 404) {
                    // A 404 reports the failure and also leaves this screen by popping the back
                    // stack.
                    MethodHelper.handleFailed(mActivity, response);
                    ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                }
                else
                    MethodHelper.handleFailed(mActivity, response);
            }

            @Override
            public void onFailure(Call<ArrayList<CostType>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Loads counterparty suggestions for one cost type; it runs on every spinner selection and, in
     * edit mode, once from the payers callback.
     */
    private void getCounterParties(String costTypeId) {
        Call<List<CounterParty>> counterPartyCall = ApiUtils.getAPIService()
                .getCounterPartyByProjectIdAndType(args.getString("projectId"), costTypeId, ValueKeeper.getToken(mActivity));
        counterPartyCall.enqueue(new Callback<List<CounterParty>>() {
            @Override
            public void onResponse(Call<List<CounterParty>> call, Response<List<CounterParty>> response) {
                if (response.isSuccessful()) {
                    // Cleared before refilling, so choosing another cost type replaces the
                    // suggestions instead of appending to them.
                    mCounterPartiesNames.clear();
                    counterPartyList = response.body();
                    for (int i = 0; i < counterPartyList.size(); i++)
                        mCounterPartiesNames.add(counterPartyList.get(i).getName());
                    mTextViewCounterPartyRecommend.setAdapter(new ArrayAdapter<String> (mActivity, android.R.layout.simple_list_item_1, mCounterPartiesNames));

                    mTextViewCounterPartyRecommend.setEnabled(true);

                    // First load in edit mode: fills the form from the arguments, then fetches the
                    // full record JSON that editFundsPayment will send back.
                    if (editMode && isFirstTimeToSetView) {
                        FundsPayment fundsPayment = (FundsPayment) args.getSerializable("fundsPayment");
                        setDataToView(fundsPayment);
                        isFirstTimeToSetView = false;
                        getFundsPaymentById(fundsPayment.getId());
                    }
                } else
                    MethodHelper.handleFailed(mActivity, response);

            }

            @Override
            public void onFailure(Call<List<CounterParty>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Posts the typed counterparty name with the project id; the returned id replaces
     * counterPartyId, and only then is the funds payment added or, in edit mode, edited.
     */
    private void addCounterParty() throws JSONException {
        MessageBox.showLoading(mActivity, "", "", false);
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"), getCounterPartyDetailsAsJson());
        Call<CounterParty> addCounterPartyCall = ApiUtils.getAPIService().addCounterParty(body, ValueKeeper.getToken(mActivity));
        addCounterPartyCall.enqueue(new Callback<CounterParty>() {
            @Override
            public void onResponse(Call<CounterParty> call, Response<CounterParty> response) {
                if (response.isSuccessful()) {
                    counterPartyId = response.body().getId();

                    try {
                        if (editMode) {
                            FundsPayment fundsPayment = (FundsPayment) args.getSerializable("fundsPayment");
                            editFundsPayment(fundsPayment.getId());
                        } else
                            addFundsPayment();
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                    }
                }
                else
                    MethodHelper.handleFailed(mActivity, response);
            }

            @Override
            public void onFailure(Call<CounterParty> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Builds a body such as {"Name":"payer","ProjectId":"id"}; these keys start with capitals,
     * unlike the camelCase keys of the funds payment body.
     */
    private String getPayerDetailsAsJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("Name", payerName);
        object.put("ProjectId", args.getString("projectId"));
        return object.toString();
    }

    private String getCounterPartyDetailsAsJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("Name", counterPartyName);
        object.put("ProjectId", args.getString("projectId"));
        return object.toString();
    }

    /**
     * Writes into the object passed in, so in edit mode the fetched record keeps its other keys
     * and only these are overwritten, while addFundsPayment passes a fresh object.
     */
    private String getFundsPaymentDetailsAsJson(JSONObject object) throws JSONException {
        object.put("statement", statement);
        object.put("cost", cost);
        object.put("description", description);
        object.put("activityCode", activityCode);
        object.put("payerId", payerId);
        object.put("costTypeId", costTypeId);

        // The counterparty goes nested with its name, id and project, with the id set by
        // addCounterParty just before this is built.
        JSONObject counterPartyObject = new JSONObject();
        counterPartyObject.put("name", counterPartyName);
        counterPartyObject.put("id", counterPartyId);
        counterPartyObject.put("projectId", args.getString("projectId"));
        object.put("counterParty", counterPartyObject);

        object.put("projectId", args.getString("projectId"));
        // In edit mode this stays the existing URL unless a new image upload replaces it in
        // addImage or the image is deleted.
        object.put("pictureUrl", imagePath != null ? imagePath : JSONObject.NULL);

        // The report date comes from the arguments, not from the form.
        object.put("reportDate", args.getString("reportDate"));
        return object.toString();
    }

    /**
     * Adds a payer under the typed name, stores the returned id in payerId and then continues with
     * the image upload or the counterparty, as the save click does for a known payer.
     */
    private void addPayerName() throws JSONException {
        MessageBox.showLoading(mActivity, "", "", false);

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"), getPayerDetailsAsJson());
        Call<Payer> addPayerCall = ApiUtils.getAPIService().addPayer(body, ValueKeeper.getToken(mActivity));
        addPayerCall.enqueue(new Callback<Payer>() {
            @Override
            public void onResponse(Call<Payer> call, Response<Payer> response) {
                if (response.isSuccessful()) {
                    payerId = response.body().getId();

                    try {
                        if (imageFile != null)
                            addImage();
                        else
                            addCounterParty();
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                    }
                }
                else
                    MethodHelper.handleFailed(mActivity, response);
            }

            @Override
            public void onFailure(Call<Payer> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    // add new counter party into existing type
    private void addCounterPartyOnType(String costTypeId, String counterPartyName) throws JSONException {
        // The target URL depends on the cost type and is built by MethodHelper, while the body is
        // the same name-and-project JSON that addCounterParty posts.
        String counterPartyUrl = com.mellavex.tools.MethodHelper.getCounterPartyUrl(costTypeId);
        MessageBox.showLoading(mActivity, "", "", false);
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"), getCounterPartyDetailsAsJson());
        Call<CounterParty> addCounterPartyCall = ApiUtils.getAPIService().addCounterPartyOnType(counterPartyUrl, body, ValueKeeper.getToken(mActivity));
        addCounterPartyCall.enqueue(new Callback<CounterParty>() {
            @Override
            public void onResponse(Call<CounterParty> call, Response<CounterParty> response) {
                if (response.isSuccessful()) {
                    String counterPartyId = response.body().getId();
                    Log.e(getClass().getSimpleName(), counterPartyId);
                }
            }

            @Override
            public void onFailure(Call<CounterParty> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Uploads imageFile as a multipart part named "upload", with the token, company id and project
     * id read from ValueKeeper.
     */
    private void addImage() {
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imageFile);
        MultipartBody.Part requestImage = MultipartBody.Part.createFormData("upload", imageFile.getName(), requestFile);
        Call<ResponseBody> imageCall = ApiUtils.getAPIService().uploadFundsPaymentImage(
                requestImage, ValueKeeper.getToken(mActivity), ValueKeeper.getCompanyId(mActivity), ValueKeeper.getProjectId(mActivity));
        imageCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
               if (response.isSuccessful()) {
                    JSONObject object;
                    try {
                        object = new JSONObject(response.body().string());
                        // The returned "url" becomes imagePath, so it is already set when the
                        // counterparty step builds the payment JSON; if reading or parsing the
                        // response fails, the chain stops here.
                        imagePath = object.getString("url");
                        addCounterParty();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                       e.printStackTrace();
                   }
                }
                 else
                    MethodHelper.handleFailed(mActivity, response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Final step for a new record: posts the payment built on an empty JSON object and, on
     * success, shows a toast and leaves the screen.
     */
    private void addFundsPayment() throws JSONException {
        MessageBox.showLoading(mActivity, "", "", false);
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"), getFundsPaymentDetailsAsJson(new JSONObject()));
        Call<FundsPayment> addFundsPaymentCall = ApiUtils.getAPIService().addFundsPayment(body, ValueKeeper.getToken(mActivity));
        addFundsPaymentCall.enqueue(new Callback<FundsPayment>() {
            @Override
            public void onResponse(Call<FundsPayment> call, Response<FundsPayment> response) {
                // Closes the loading dialog opened by the earlier steps of the save chain.
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.successfully_add_new_funds_payment), Toast.LENGTH_LONG);
                    LogHelper.showErrorLog(LogHelper.getTag(), response.message());
                    ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                }
                else
                    MethodHelper.handleFailed(mActivity, response);
            }

            @Override
            public void onFailure(Call<FundsPayment> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Final step in edit mode: sends the fetched record with the form values written into it,
     * under the record's id.
     */
    private void editFundsPayment(String fundsPaymentId) throws JSONException {
        // Without a base object nothing is sent; the record is requested again and the user has to
        // save once more.
        if (object == null) {
            MessageBox.hideLoading(mActivity, true);
            getFundsPaymentById(fundsPaymentId);
            return;
        }
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"), getFundsPaymentDetailsAsJson(object));
        Call<ResponseBody> editFundsPaymentCall = ApiUtils.getAPIService().editFundsPayment(body, fundsPaymentId, ValueKeeper.getToken(mActivity));
        editFundsPaymentCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.funds_payment_is_edited), Toast.LENGTH_LONG);
                    ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                }
                else
                    MethodHelper.handleFailed(mActivity, response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Acts only when neither storage permission is granted, offering to open the app settings
     * again or to leave this screen; since it runs each time the settings screen returns, it
     * repeats until a permission is granted or the user cancels.
     */
    private void checkPermission() {
        if (!externalStoragePermission()) {
            Dialogs.showDialog(mActivity, getString(R.string.youMustActiveAllPermission), getString(R.string.confirm_verify), getString(R.string.cancel),
                    // if confirmed
                    new Runnable() {
                        @Override
                        public void run() {
                            openSettingActivity();
                        }
                    },
                    // if not
                    new Runnable() {
                        @Override
                        public void run() {
                            ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                        }
                    }, false).show();
        }
    }

    /**
     * The builder has no checks enabled, so this policy replaces any VM policy set earlier in the
     * process.
     */
    private void setVmPolicy() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    private void openSettingActivity() {
        // Go to application manager about our application
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = Uri.parse("package:" + mActivity.getPackageName());
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The result comes back to onActivityResult as PERMISSION_REQUEST, which checks the
        // permission again.
        startActivityForResult(intent, PERMISSION_REQUEST);
    }

    /**
     * True if either the read or the write storage permission is granted.
     */
    private boolean externalStoragePermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds the source dialog: the first action opens the gallery and the second the camera.
     */
    private AlertDialog uploadFrom() {
        return Dialogs.showDialog(mActivity, getString(R.string.select_picture_from), getString(R.string.gallery), getString(R.string.camera),
                // if gallery is selected
                new Runnable() {
                    @Override
                    public void run() {
                        openChooser(CHOOSER_INTENT);
                    }
                },
                // if camera is selected
                new Runnable() {
                    @Override
                    public void run() {
                        openCamera(CAMERA_INTENT);
                    }
                }, true); // if certain option is selected dialog is dismissed
    }

    /**
     * The picked image's content URI comes back in the result intent and is handled by
     * processChooserImage.
     */
    private void openChooser(int intentId) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*"); // all types of image gallery, jpg, gif, png, ...
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, intentId);
    }

    /**
     * Creates an empty target file first and has the camera write to its URI; if the folder cannot
     * be made, no intent is started.
     */
    private void openCamera(int intentId) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mImageURI = getOutputMediaFileUri(); // return Uri - create a file to save the image
        if (mImageURI == null) {
            MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageURI); // set the image file name
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Permission
        startActivityForResult(intent, intentId);
    }

    /**
     * Copies the picked image into a new file in the app's picture folder, so compression rewrites
     * the copy rather than the gallery's file.
     */
    private void processChooserImage(Intent data) {
        mImageURI = getOutputMediaFileUri();
        if (mImageURI == null) {
            MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
            return;
        }
        File chosenImage = new File(mImageURI.getPath());
        try {
            // The content URI is resolved to a file path through the media store's DATA column,
            // then copied byte for byte.
            File image = new File(getRealPathFromURI(mActivity, data.getData()));
            makeCopy(image, chosenImage);

            // compress and set image
            imageFile = compressBitmap(chosenImage, 4, 80);
            imageBytes = FileUtil.readBytesFromFile(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not an exception was caught; the preview and delete button show only
            // when the image bytes were read.
            if (imageBytes != null && imageBytes.length > 0) {
                mImageViewSelectedImage.setVisibility(View.VISIBLE);
                mButtonDeleteImage.setVisibility(View.VISIBLE);
                Picasso.get().load(imageFile).into(mImageViewSelectedImage);
            } else {
                MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Reads the photo the camera wrote to mImageURI and shrinks it.
     */
    private void processCameraImage() {
        File chosenImage = new File(mImageURI.getPath());
        try {
            // The orientation is read before compression, since the rewritten file has none.
            // Rotation is then applied to the compressed file.
            float degree = Utils.getRotationDegree(chosenImage.getPath());
            imageFile = compressBitmap(chosenImage, 4, 80);
            // The rotation angle read from the original file is applied to the compressed file.
            Utils.rotateImage(imageFile.getPath(), degree);
            imageBytes = FileUtil.readBytesFromFile(imageFile);
        } finally {
            // Runs even when an exception is thrown above, which then still propagates after the
            // preview or error toast.
            if (imageBytes != null && imageBytes.length > 0) {
                mImageViewSelectedImage.setVisibility(View.VISIBLE);
                mButtonDeleteImage.setVisibility(View.VISIBLE);
                Picasso.get().load(imageFile).into(mImageViewSelectedImage);
            } else {
                MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Queries only the DATA column and returns its value from the first row of the result.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns zero or -1; the nested finally blocks close
     * both streams even if a read or write fails.
     */
    public void makeCopy(File toRead, File toCopy) throws IOException {
        InputStream inputStream = new FileInputStream(toRead);
        try {
            OutputStream outputStream = new FileOutputStream(toCopy);
            try {
                int bytesRead;
                byte[] buffer = new byte[1024];
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * Rewrites the file in place and returns the same File; above 200 KB it decodes with the given
     * sample size and saves it as JPEG, then repeats with a larger sample and half the quality
     * while still too big.
     */
    public File compressBitmap(File fileToCompress, int inSampleSize, int quality) {
        try {
            // Integer division in kilobytes: 204,700 bytes gives 199, which is not above the
            // limit, so the file is left alone.
            long length = fileToCompress.length() / 1024;
            if (length > MAX_FILE_SIZE) { // in kb
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 keeps every fourth pixel in each direction, so the decoded
                // bitmap has a sixteenth of the pixels.
                options.inSampleSize = inSampleSize;
                Bitmap bitmap = null;
                FileInputStream fileInputStream = null;
                fileInputStream = new FileInputStream(fileToCompress);
                bitmap = BitmapFactory.decodeStream(fileInputStream, null, options);
                fileInputStream.close();
                FileOutputStream fos = new FileOutputStream(fileToCompress.getPath());
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                fos.close();

                length = fileToCompress.length() / 1024;
                if (length > MAX_FILE_SIZE) {
                    // For example, 300 KB after a pass gives a sample size of 300 / 512 + 1 = 1
                    // and quality 40 for the next pass, and 1100 KB gives 3 with quality 40.
                    compressBitmap(fileToCompress, (int) (length / 512L + 1L), quality / 2);
                }

                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileToCompress;
    }

    /* Returning the file Uri */
    public Uri getOutputMediaFileUri() {
        // Null when the picture folder could not be created; both callers check for that and show
        // an error toast.
        File mediaFile = getOutputMediaFile();
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /* Creating file */
    private File getOutputMediaFile() {
        // Returns a new, not yet created, file in the public Pictures/DRP folder, creating the
        // folder first when needed.
        String timeStamp;
        File mediaStorageDir;
        // Public pictures directory
        mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);

        // Create it if it doesn't exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e(this.getClass().getSimpleName(), "DRP" + " directory creation failed");
                return null;
            }
        }

        timeStamp = new SimpleDateFormat("yyyyMMddHHmmSS", Locale.getDefault()).format(new Date());
        File mediaFile;

        // Create image file name ...
        String uniqueImageName = "IMG_" + UUID.randomUUID().toString();
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + uniqueImageName +  ".jpg");

        return mediaFile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results are used only on RESULT_OK, while a return from the app
        // settings rechecks the permission whatever its result code.
        switch (requestCode) {
            case CAMERA_INTENT:
                if (resultCode == Activity.RESULT_OK) {
                    processCameraImage();
                }
                break;
            case CHOOSER_INTENT:
                if (resultCode == Activity.RESULT_OK) {
                    processChooserImage(data);
                }
                break;
            case PERMISSION_REQUEST:
                checkPermission();
                break;
        }
    }
}
