/*
 * Runs a screen for adding or editing a project's material entry: material name, counterparty,
 * amount, unit, wage, description, activity code, an enter/exit choice and an optional picture. On
 * creation it loads counterparty names and then material names from the server to feed the two
 * autocomplete fields, and in edit mode it fills the form and fetches the stored material as JSON.
 * Pressing the add button starts a chain of asynchronous calls: create a missing material name,
 * create a missing counterparty name, upload a picked image, then create or edit the material,
 * each step starting the next from its success callback. Pictures come from the gallery or camera,
 * land in a folder under the public Pictures directory and are recompressed when above a size
 * limit before upload.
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.adapter.AdpSpinner;
import com.mellavex.models.ContractorName;
import com.mellavex.models.Contructor;
import com.mellavex.models.ContructorName;
import com.mellavex.models.Location;
import com.mellavex.models.Material;
import com.mellavex.tools.Dialogs;
import com.mellavex.tools.FileUtil;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.NumberTextWatcherForThousand;
import com.mellavex.tools.RetroFit.ApiUtils;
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

public class FragAddMaterial extends Fragment {

    private EditText mEditTextActivityCode, mEditTextDescription, mEditTextUnit, mEditTextWage;
    private EditText mEditTextAmount;
    private AutoCompleteTextView mTextViewMaterialNameRecommend;
    private AutoCompleteTextView mTextViewCounterPartyRecommend;
    private Button mButtonAddMaterial, mButtonDeleteImage;
    private Spinner mSpinnerEnterExit, mSpinnerEnter, mSpinnerExit;
    private RadioGroup mRadioGroupEnterExit;
    private ImageButton mButtonAddImage;
    private RadioButton mRadioButtonEnter, mRadioButtonExit;
    /**
     * mMaterialsNames and mContructorsNames are filled in the same order as mMaterialsList and
     * mContractorNameList, so index i in a name list points at element i of its model list; the
     * submit lookup depends on that pairing.
     */
    private List<String> mMaterialsNames, mContructorsNames, mServingLocationsNames;
    private ArrayList<Location> mServingLocationsList;
    private ArrayList<ContructorName> mContractorNameList;
    private ArrayList<Material> mMaterialsList;
    /**
     * Fragment arguments, read once in initializeFields; keys used are editMode, material,
     * projectId, projectName and reportDate.
     */
    private Bundle args;
    /**
     * Read from the editMode argument; getBoolean gives false when the key is absent, so the
     * screen then creates a new material.
     */
    private Boolean editMode;
    private Activity mActivity;
    private int enterExit = 1;
    /**
     * Values copied from the form by getUserData, plus server ids (materialId, contractorNameId)
     * found by name lookup or returned when a name is created; getMaterialDetailsAsJson sends
     * them.
     */
    private String materialName, amount, unit, wage, description,
            activityCode, counterPartyName, servingLocationId, contructorId, materialId, contractorNameId;
    private List<String> mCounterPartiesNames;
    private ArrayList<Contructor> mCounterPartiesList;
    /**
     * Number of exact matches for the typed counterparty found on the last submit; the text
     * watchers reset it to 0 on every edit, and 0 makes the submit chain create the counterparty
     * name first.
     */
    private int filteredCounterPartyCount = 0;
    private int filteredMaterialCount = 0;
    /**
     * True when the enter radio button is checked; sent as the exitAndEnter field.
     */
    private boolean enterOrExit = true;
    /**
     * Stored material fetched as raw JSON in edit mode; editMaterialById writes the form values
     * into it, so fields the form does not touch go back unchanged.
     */
    private JSONObject object;
    private DecimalFormat formatter = new DecimalFormat("###,###,###,###");
    private ImageView mImageViewSelectedImage;
    /**
     * URL of the picture sent as pictureUrl: either the existing URL in edit mode or the url
     * returned by addImage.
     */
    private String imagePath;
    /**
     * Local, already compressed image waiting to be uploaded; non-null makes the submit chain call
     * addImage before saving.
     */
    private File imageFile;


    //camera
    private byte[] imageBytes;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int CAMERA_INTENT = 1111;
    private static final int CHOOSER_INTENT = 2222;
    private static final int PERMISSION_REQUEST = 3333;
    private Uri mImageURI;
    private static final String IMAGE_DIRECTORY_NAME = "DRP";
    /**
     * Size limit in kilobytes, since compressBitmap compares it with the file length divided by
     * 1024.
     */
    private static final int MAX_FILE_SIZE = 200;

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
        // Stored under the same key onCreate reads, so a pending camera result still finds the
        // file it was told to write.
        outState.putParcelable("imageUri", mImageURI);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_add_material, container, false);
        // Must run first: it sets mActivity, args, editMode and every view used below.
        initializeFields(rootView);

        if (editMode) {
            Material object = (Material) getArguments().getSerializable("material");
            // An existing picture is shown and kept in imagePath, so saving without changes sends
            // the same pictureUrl back.
            if(object.getPictureUrl() != null && object.getPictureUrl().length() > 0){
                Picasso.get().load(object.getPictureUrl()).into(mImageViewSelectedImage);
                imagePath = object.getPictureUrl();
                mButtonDeleteImage.setVisibility(View.VISIBLE);
                mImageViewSelectedImage.setVisibility(View.VISIBLE);
            }
        }
        // Starts the loading chain: counterparty names, then material names, then in edit mode the
        // form fill and the material fetch.
        getContractorNames();

        mTextViewMaterialNameRecommend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the name invalidates the previous match count, so the next submit
                // looks the name up again.
                filteredMaterialCount = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mTextViewCounterPartyRecommend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filteredCounterPartyCount = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mButtonAddMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the form before validation; wage and amount are parsed here, so the values
                // checked and sent come from this call.
                getUserData();
                if (isValid()) {
                    //materials name
                    for (int i = 0; i < mMaterialsNames.size(); i++) {
                        if (mMaterialsNames.get(i).equals(materialName)) {
                            filteredMaterialCount++;
                            materialId = mMaterialsList.get(i).getMaterialsNameId();
                        }
                    }

                    for (int i = 0; i < mContructorsNames.size(); i++) {
                        if (mContructorsNames.get(i).equals(counterPartyName)) {
                            filteredCounterPartyCount++;
                            contractorNameId = mContractorNameList.get(i).getContructorNameId();
                        }
                    }
                    try {
                        // Only the first missing step runs here; each step's callback carries on
                        // with the rest of the chain, for example a new material name with a known
                        // counterparty goes addMaterialName, then addImage or the save.
                        if (filteredMaterialCount == 0) {
                            addMaterialName(mTextViewMaterialNameRecommend.getText().toString());
                        } else if (filteredCounterPartyCount == 0) {
                            addContractorName(mTextViewCounterPartyRecommend.getText().toString());
                        } else if (imageFile != null) {
                            addImage();
                        } else if (editMode) {
                            editMaterialById(((Material) args.getSerializable("material")).getId());
                        } else {
                            addMaterial();
                        }
                    } catch (Exception e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                    }
                }
            }
        });

        mEditTextAmount.addTextChangedListener(new NumberTextWatcherForThousand(mEditTextAmount));
        mEditTextWage.addTextChangedListener(new NumberTextWatcherForThousand(mEditTextWage));

        mButtonAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadFrom().show();
            }
        });
        mButtonDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the newly chosen local file and the existing picture URL held in
                // imagePath.
                imageFile = null;
                imagePath = null;
                // With imagePath null the next save sends pictureUrl as JSON null, and with
                // imageFile null the upload step is skipped.
                imageBytes = null;
                mButtonDeleteImage.setVisibility(View.GONE);
                mImageViewSelectedImage.setVisibility(View.GONE);
            }
        });

        FontHelper.applyTypefaceToAll(rootView, FontHelper.getTypeFace(mActivity));

        return rootView;
    }

    /**
     * Edits need the stored material JSON; when it has not arrived yet this only starts
     * getMaterialById and returns, so the save does not continue until the button is pressed again
     * after object is set.
     */
    private void editMaterialById(String materialId) throws JSONException {
        if (object == null) {
            MessageBox.hideLoading(mActivity, true);
            getMaterialById(materialId);
            return;
        }

        // Writes the form fields into the fetched object and sends the whole object as the JSON
        // body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), getMaterialDetailsAsJson(object));

        Call<ResponseBody> editMaterialById = ApiUtils.getAPIService().editMaterials(body, materialId, ValueKeeper.getToken(mActivity));

        editMaterialById.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                MessageBox.hideLoading(mActivity, true);
                // On success the fragment is popped, returning to the previous screen.
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.material_edited_successfully), Toast.LENGTH_LONG);
                    ((ActivityMain) mActivity).getSupportFragmentManager()
                            .popBackStack();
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
     * Loads the project's serving locations into mSpinnerEnter, then continues with
     * getContractorNames.
     */
    private void getServingLocations() {
        Call<ArrayList<Location>> getLocationDetailsByProject = ApiUtils.getAPIService()
                .getservingLocationByProjectId(args.getString("projectId"),
                        ValueKeeper.getToken(mActivity));

        getLocationDetailsByProject.enqueue(new Callback<ArrayList<Location>>() {
            @Override
            public void onResponse(Call<ArrayList<Location>> call, Response<ArrayList<Location>> response) {
                if (response.isSuccessful()) {
                    mServingLocationsList = response.body();
                    // A placeholder heading goes first, so spinner position 0 is that heading and
                    // location names sit one position higher than their index in
                    // mServingLocationsList.
                    mServingLocationsNames.add(mActivity.getString(R.string.serving_location_));
                    for (int i = 0; i < response.body().size(); i++) {
                        mServingLocationsNames.add(response.body().get(i).getName());
                    }
                    mSpinnerEnter.setAdapter(new AdpSpinner(mActivity, mServingLocationsNames, mActivity.getResources().getDrawable(R.drawable.ic_address)));
                    getContractorNames();
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                    // A 404 leaves the screen by popping it off the back stack.
                    if (response.code() == 404) {
                        ((ActivityMain) mActivity).getSupportFragmentManager()
                                .popBackStack();
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Location>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    private void getContractorNames() {
        // The loading dialog stays up through getMaterialsNames, whose success hides it.
        MessageBox.showLoading(mActivity, "", "", true);
        Call<ArrayList<ContructorName>> getContractorsByProjectId = ApiUtils.getAPIService()
                .getContructorNamesByProjectId(args.getString("projectId"),
                        ValueKeeper.getToken(mActivity));

        getContractorsByProjectId.enqueue(new Callback<ArrayList<ContructorName>>() {
            @Override
            public void onResponse(Call<ArrayList<ContructorName>> call, Response<ArrayList<ContructorName>> response) {
                if (response.isSuccessful()) {
                    mContractorNameList = response.body();

                    for (int i = 0; i < response.body().size(); i++) {
                        mContructorsNames.add(response.body().get(i).getContructorName());
                    }
                    // The adapter is given the same list the lookup loop on submit searches, so
                    // suggestions and matching use the same names.
                    mTextViewCounterPartyRecommend.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, mContructorsNames));

                    // Material names are requested only after counterparty names arrive, keeping
                    // the two loads in sequence.
                    getMaterialsNames();
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ContructorName>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }


    private void getMaterialsNames() {
        Call<ArrayList<Material>> getMaterialsNamesByProjectId = ApiUtils.getAPIService()
                .getMaterialsNameByProjectId(args.getString("projectId"), ValueKeeper.getToken(mActivity));

        getMaterialsNamesByProjectId.enqueue(new Callback<ArrayList<Material>>() {
            @Override
            public void onResponse(Call<ArrayList<Material>> call, Response<ArrayList<Material>> response) {
                if (response.isSuccessful()) {
                    mMaterialsList = response.body();
                    if (mMaterialsList.size() > 0) {
                        for (int i = 0; i < mMaterialsList.size(); i++) {
                            mMaterialsNames.add(mMaterialsList.get(i).getMaterialsName());
                        }
                    }
                    mTextViewMaterialNameRecommend.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, mMaterialsNames));
                    MessageBox.hideLoading(mActivity, true);
                    // Form filling happens here, after both suggestion lists are loaded, and the
                    // material JSON needed for saving an edit is fetched next.
                    if (editMode) {
                        setDataOnView((Material) args.getSerializable("material"));
                        getMaterialById(((Material) args.getSerializable("material")).getId());
                    }
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Material>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    private void getMaterialById(String materialId) {
        final Call<ResponseBody> getMaterialObject = ApiUtils.getAPIService()
                .getMaterialById(materialId, ValueKeeper.getToken(mActivity));

        getMaterialObject.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    try {
                        // Parsing errors are only logged, leaving object unchanged, so a later
                        // edit save falls back to fetching again.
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
     * Copies a material into the form; wage is parsed as a long and amount as a double, then shown
     * with US grouping, for example wage "1500000" becomes "1,500,000" and amount "2.5" stays
     * "2.5".
     */
    private void setDataOnView(Material object) {
        mSpinnerEnter.setSelection(getPositionOfValue(mSpinnerEnter, object.getServingLocationName()));
        mSpinnerExit.setSelection(getPositionOfValue(mSpinnerExit, object.getContructorName()));
        mTextViewMaterialNameRecommend.setText(object.getMaterialsName());
        mTextViewCounterPartyRecommend.setText(object.getContructorName());
        mEditTextActivityCode.setText(object.getActivityCode());
        mEditTextDescription.setText(object.getDescription());
        mEditTextUnit.setText(object.getUnit());
        if (object.getWage() != null) {
            // Locale.US keeps the grouping separator a comma, which getUserData strips again
            // before parsing.
            mEditTextWage.setText(NumberFormat.getNumberInstance(Locale.US).format(Long.parseLong(object.getWage())));
        }
        if (object.getAmount() != null) {
            mEditTextAmount.setText(NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(object.getAmount())));
        }

        // true checks the enter button, false the exit button, mirroring enterOrExit on save.
        if (object.getExitAndEnter()) {
            mRadioButtonEnter.setChecked(true);
        } else {
            mRadioButtonExit.setChecked(true);
        }


    }

    /**
     * Returns the index of the first item equal to value, or 0 when nothing matches or the spinner
     * is empty, so an unknown value selects the first entry.
     */
    private int getPositionOfValue(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Creates a material name in the project; the returned id becomes materialId and the chain
     * continues with the counterparty, image or save step.
     */
    private void addMaterialName(String materialName) throws JSONException {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), getMaterialNameAsJson(materialName));
        Call<Material> addMaterialName = ApiUtils.getAPIService().addMatrialsName(body, ValueKeeper.getToken(mActivity));
        addMaterialName.enqueue(new Callback<Material>() {
            @Override
            public void onResponse(Call<Material> call, Response<Material> response) {

                if (response.isSuccessful()) {
                    // The new name's id is used directly, since the freshly created name is not in
                    // mMaterialsList.
                    materialId = response.body().getId();
                    try {
                        if (filteredCounterPartyCount == 0) {
                            addContractorName(mTextViewCounterPartyRecommend.getText().toString());
                        } else if (imageFile != null) {
                            addImage();
                        } else if (editMode) {
                            editMaterialById(((Material) args.getSerializable("material")).getId());
                        } else {
                            addMaterial();
                        }

                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                    }
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<Material> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Creates a counterparty name in the project; the returned id becomes contractorNameId and the
     * chain continues with the upload or the save.
     */
    private void addContractorName(String contractorName) throws JSONException {
        MessageBox.showLoading(mActivity, "", "", false);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), getContractorNameDetailAsJson(contractorName));
        Call<ContractorName> addContractor = ApiUtils.getAPIService().addContructorsName(body, ValueKeeper.getToken(mActivity));
        addContractor.enqueue(new Callback<ContractorName>() {
            @Override
            public void onResponse(Call<ContractorName> call, Response<ContractorName> response) {

                if (response.isSuccessful()) {

                    contractorNameId = response.body().getId();
                    if (imageFile != null) {
                        addImage();
                    } else {
                        try {
                            if (editMode) {
                                editMaterialById(((Material) args.getSerializable("material")).getId());
                            } else {
                                addMaterial();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ContractorName> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Body for creating a counterparty name: the entered name and the project id.
     */
    private String getContractorNameDetailAsJson(String contractorName) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("Name", contractorName);
        object.put("ProjectId", args.getString("projectId"));
        return object.toString();
    }

    /**
     * Creating starts from an empty JSON object, so only the fields set by
     * getMaterialDetailsAsJson are sent, unlike an edit, which starts from the stored material.
     */
    private void addMaterial() throws JSONException {
        JSONObject object = new JSONObject();
        MessageBox.showLoading(mActivity, "", "", false);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), getMaterialDetailsAsJson(object));
        Call<Material> addMaterial = ApiUtils.getAPIService().addMaterial(body, ValueKeeper.getToken(mActivity));
        addMaterial.enqueue(new Callback<Material>() {
            @Override
            public void onResponse(Call<Material> call, Response<Material> response) {
                MessageBox.hideLoading(mActivity, true);
                // Skips toasts and navigation if the fragment has been removed or detached while
                // the request was running.
                if (isAdded()) {
                    if (response.isSuccessful()) {
                        MethodHelper.showToast(mActivity, mActivity.getString(R.string.material_successfully_added), Toast.LENGTH_LONG);
                        ((ActivityMain) mActivity).getSupportFragmentManager()
                                .popBackStack();
                    } else {
                        MethodHelper.handleFailed(mActivity, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<Material> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    private String getMaterialNameAsJson(String materialNameText) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("Name", materialNameText);
        object.put("ProjectId", args.getString("projectId"));
        return object.toString();


    }

    /**
     * Fills the given object in place and returns it as a string; editMaterialById and addMaterial
     * both use it.
     */
    private String getMaterialDetailsAsJson(JSONObject object) throws JSONException {

        object.put("unit", unit);
        object.put("amount", amount);
        object.put("exitAndEnter", enterOrExit);
        object.put("wage", wage);
        object.put("description", description);
        object.put("activityCode", activityCode);
        object.put("projectId", args.getString("projectId"));
        object.put("reportDate", args.getString("reportDate"));
        object.put("materialsNameId", materialId);
        object.put("contructorNameId", contractorNameId);
        // JSONObject.NULL keeps the key with a null value; putting Java null would remove the key
        // instead.
        object.put("pictureUrl", imagePath != null ? imagePath : JSONObject.NULL);

        // lastUserLevel is set to 1 only for new materials; edits keep whatever the fetched object
        // holds.
        if (!editMode) {
            object.put("lastUserLevel", 1);
        }

        return object.toString();

    }

    private void getUserData() {
        materialName = mTextViewMaterialNameRecommend.getText().toString().trim();
        counterPartyName = mTextViewCounterPartyRecommend.getText().toString().trim();
        // Commas added by the thousands watcher are removed before parsing, for example "1,250.5"
        // becomes "1250.5"; an empty field leaves amount as it was before.
        if(mEditTextAmount.getText().toString().trim().length() > 0)
            amount = String.valueOf(Double.parseDouble(mEditTextAmount.getText().toString().trim().replace(",", "")));

        unit = mEditTextUnit.getText().toString().trim();
        enterOrExit = mRadioButtonEnter.isChecked();
        // Wage defaults to "0"; "12,000" is stored as "12000".
        wage = "0";
        if(mEditTextWage.getText().toString().trim().length() > 0) {
            wage = String.valueOf(Long.parseLong(mEditTextWage.getText().toString().trim().replace(",", "")));
        }
        description = mEditTextDescription.getText().toString().trim();
        activityCode = mEditTextActivityCode.getText().toString().trim();
    }

    private void initializeFields(View rootView) {
        mActivity = getActivity();
        mEditTextAmount = rootView.findViewById(R.id.edit_text_material_amount);
        mEditTextUnit = rootView.findViewById(R.id.edit_text_material_unit);
        mEditTextWage = rootView.findViewById(R.id.edit_text_material_wage);
        mEditTextDescription = rootView.findViewById(R.id.edit_text_material_description);
        mEditTextActivityCode = rootView.findViewById(R.id.edit_text_material_activity_code);
        mSpinnerEnterExit = rootView.findViewById(R.id.spinner_enter_exit);
        mSpinnerEnter = rootView.findViewById(R.id.spinner_enter);
        mSpinnerExit = rootView.findViewById(R.id.spinner_exit);
        mRadioGroupEnterExit = rootView.findViewById(R.id.radioGroup_enter_exit);
        mRadioButtonEnter = rootView.findViewById(R.id.radioButton_enter);
        mRadioButtonExit = rootView.findViewById(R.id.radioButton_exit);

        mRadioButtonEnter.setTypeface(FontHelper.getTypeFace(mActivity));
        mRadioButtonExit.setTypeface(FontHelper.getTypeFace(mActivity));
        // Enter is the default choice, so enterOrExit is true unless the user picks exit or edit
        // mode loads an exit entry.
        mRadioButtonEnter.setChecked(true);

        mTextViewCounterPartyRecommend = rootView.findViewById(R.id.text_view_material_counter_party);
        mTextViewCounterPartyRecommend.setTypeface(FontHelper.getTypeFace(mActivity));
        mTextViewMaterialNameRecommend = rootView.findViewById(R.id.textView_material_name);
        mTextViewMaterialNameRecommend.setTypeface(FontHelper.getTypeFace(mActivity));
        mButtonAddMaterial = rootView.findViewById(R.id.button_add_material);


        mContructorsNames = new ArrayList<>();
        mServingLocationsNames = new ArrayList<>();
        mMaterialsNames = new ArrayList<>();
        mMaterialsList = new ArrayList<>();
        mCounterPartiesNames = new ArrayList<>();
        mCounterPartiesList = new ArrayList<>();

        args = getArguments();
        // The title and two buttons of the hosting activity are changed, so the host must be
        // ActivityMain and must have a text_view_title view.
        editMode = args.getBoolean("editMode");

        TextView title = mActivity.findViewById(R.id.text_view_title);
        title.setText(args.getString("projectName"));
        ((ActivityMain) mActivity).mImageButtonVerify.setVisibility(View.GONE);
        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);

        mImageViewSelectedImage = rootView.findViewById(R.id.image_view_selected_image);
        mButtonAddImage = rootView.findViewById(R.id.imageButton_add_image);
        mButtonDeleteImage = rootView.findViewById(R.id.button_delete_image);


    }

    /**
     * Checks in order and stops at the first failure with a toast: material name, amount, unit,
     * counterparty present, then counterparty at least three characters, so "AB" is rejected.
     */
    private boolean isValid() {


        if (materialName.length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_material_name), Toast.LENGTH_SHORT);
            return false;
        }

        // The raw text is checked here, while the parsed amount was already taken in getUserData.
        if (mEditTextAmount.getText().toString().length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_material_value), Toast.LENGTH_SHORT);
            return false;
        }

        if (mEditTextUnit.getText().toString().trim().length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_material_unit), Toast.LENGTH_SHORT);
            return false;
        }

        if (counterPartyName.length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_counter_party), Toast.LENGTH_SHORT);
            return false;
        }
        if (counterPartyName.length() < 3) {
            MethodHelper.showToast(mActivity, getString(R.string.counter_party_should_be_five_chars_at_least), Toast.LENGTH_SHORT);
            return false;
        }


        return true;
    }

    /**
     * Sends the compressed file as a multipart part named "upload" with company and project ids;
     * the returned JSON's url becomes imagePath before the create or edit call.
     */
    private void addImage() {
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), imageFile);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part imgBody = MultipartBody.Part.createFormData("upload", imageFile.getName(), body);

        Call<ResponseBody> call = ApiUtils.getAPIService().uploadMaterialImage(imgBody, ValueKeeper.getToken(mActivity), ValueKeeper.getCompanyId(mActivity), ValueKeeper.getProjectId(mActivity));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jObject = new JSONObject(response.body().string());
                        imagePath = jObject.getString("url");
                        try {
                            if (editMode) {
                                editMaterialById(((Material) args.getSerializable("material")).getId());
                            } else {
                                addMaterial();
                            }
                        } catch (JSONException e) {
                            Log.e(getClass().getSimpleName(), e.getMessage());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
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
     * Passes when either read or write storage permission is held; otherwise the dialog offers the
     * app settings screen or, on cancel, leaves this screen.
     */
    private void checkPermission() {
        if (!externalStoragePermission()) {
            Dialogs.showDialog(mActivity, getString(R.string.youMustActiveAllPermission),
                    getString(R.string.confirm_verify), getString(R.string.cancel), new Runnable() {
                        @Override
                        public void run() {
                            openSettingActivity();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            ((ActivityMain) mActivity).getSupportFragmentManager()
                                    .popBackStack();
                        }
                    }, false).show();
        }
    }


    private void setVmPolicy() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

    }

    /**
     * Opens this app's system settings page; returning from it arrives in onActivityResult with
     * PERMISSION_REQUEST, which checks again.
     */
    private void openSettingActivity() {
        Intent i = new Intent();
        i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + mActivity.getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(i, PERMISSION_REQUEST);
    }

    private boolean externalStoragePermission() {
        return ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;


    }

    /**
     * Gallery is the first button and opens the picker; camera is the second and opens the capture
     * intent.
     */
    private AlertDialog uploadFrom() {
        return Dialogs.showDialog(mActivity, getString(R.string.select_picture_from),
                getString(R.string.gallery), getString(R.string.camera),
                new Runnable() {
                    @Override
                    public void run() {
                        openChooser(CHOOSER_INTENT);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        openCamera(CAMERA_INTENT);
                    }
                }, true);
    }

    private void openChooser(int intent) {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(i, intent);
    }

    /**
     * The camera writes into a new file in the picture folder; if that file cannot be prepared a
     * toast is shown and no intent starts.
     */
    private void openCamera(int camera_intent) {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        setVmPolicy();
        mImageURI = getOutputMediaFileUri();
        if (mImageURI == null) {
            MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image),
                    Toast.LENGTH_SHORT);
            return;
        }
        i.putExtra(MediaStore.EXTRA_OUTPUT, mImageURI);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(i, camera_intent);
    }

    /**
     * Copies the picked gallery image into a new file in the picture folder, compresses the copy
     * and reads its bytes; the original image is not changed.
     */
    private void processChooserImage(Intent data) {


        mImageURI = getOutputMediaFileUri();
        if (mImageURI == null) {
            MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image),
                    Toast.LENGTH_SHORT);
            return;
        }
        File f = new File(mImageURI.getPath());
        try {

            // Resolves the content URI to a file path through the MediaStore data column; a null
            // path is turned into FileNotFoundException so it reaches the catch blocks.
            String realPath = getRealPathFromURI(mActivity, data.getData());
            if (realPath == null) {
                throw new FileNotFoundException();
            }
            File gFile = new File(realPath);
            File from = new File(gFile.getAbsolutePath());
            File to = new File(f.getAbsolutePath());
            makeCopy(from, to);


            imageFile = compressBitmap(to, 4, 80);
            imageBytes = FileUtil.readBytesFromFile(imageFile);

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {

            // Runs after success or a caught error: a non-empty byte array shows the preview and
            // delete button, otherwise an error toast appears.
            if (imageBytes != null && imageBytes.length > 0) {
                mImageViewSelectedImage.setVisibility(View.VISIBLE);
                mButtonDeleteImage.setVisibility(View.VISIBLE);
                Picasso.get().load(imageFile).into(mImageViewSelectedImage);
            } else {
                MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image),
                        Toast.LENGTH_SHORT);
            }
        }
    }

    private void processCameraImage() {

        // mImageURI still points at the file the camera was told to write, restored from saved
        // state if the fragment was recreated.
        File f = new File(mImageURI.getPath());
        try {
            imageFile = compressBitmap(f, 4, 80);
            imageBytes = FileUtil.readBytesFromFile(imageFile);
        } finally {

            if (imageBytes != null && imageBytes.length > 0) {
                mImageViewSelectedImage.setVisibility(View.VISIBLE);
                mButtonDeleteImage.setVisibility(View.VISIBLE);
                Picasso.get().load(imageFile).into(mImageViewSelectedImage);
            } else {
                MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image),
                        Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Returns the data column of the first row; a null cursor or an empty result ends in a runtime
     * exception, and the cursor is closed in all cases.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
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
     * Copies in 1 KB blocks and overwrites dst; the nested finally blocks close both streams even
     * when a read or write fails.
     */
    public void makeCopy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Above MAX_FILE_SIZE KB the image is decoded at 1/inSampleSize per side and rewritten as JPEG
     * over the same file; if still too large it recurses with inSampleSize = size/512 + 1 and half
     * the quality, for example a 600 KB result gives inSampleSize 2 and quality 40. Errors are
     * only logged and the same File is returned either way.
     */
    public File compressBitmap(File f, int inSampleSize, int quality) {
        try {
            long mSizeOfInputStream = f.length() / 1024;
            if (mSizeOfInputStream > MAX_FILE_SIZE) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;
                FileInputStream fis = new FileInputStream(f);
                Bitmap bmp = BitmapFactory.decodeStream(fis, null, options);
                fis.close();
                FileOutputStream fos = new FileOutputStream(f.getPath());
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                fos.close();
                mSizeOfInputStream = f.length() / 1024;
                if (mSizeOfInputStream > MAX_FILE_SIZE) {
                    compressBitmap(f, (int) ((mSizeOfInputStream / 512) + 1), quality / 2);
                }
                bmp.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }


    /**
     * returns the uri of image file
     */
    public Uri getOutputMediaFileUri() {
        // Returns null when the folder cannot be created, which callers check before using the
        // URI.
        File mediaFile = getOutputMediaFile();
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /**
     * returns the file of the image to store.
     */
    private File getOutputMediaFile() {

        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        // The folder is created on first use; a failed mkdirs returns null instead of a path.
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e(getClass().getSimpleName(), "DRP directory creation failed");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmSS", Locale.getDefault()).format(new Date());
        // A random UUID in the name makes each call return a new file, so earlier pictures are
        // never overwritten.
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + UUID.randomUUID().toString() + ".jpg");

        return mediaFile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery and camera results are handled only on RESULT_OK; a cancelled pick leaves the
        // current picture unchanged.
        switch (requestCode) {
            case PERMISSION_REQUEST:
                checkPermission();
                break;
            case CHOOSER_INTENT:
                if (resultCode == Activity.RESULT_OK) processChooserImage(data);
                break;
            case CAMERA_INTENT:
                if (resultCode == Activity.RESULT_OK) processCameraImage();
                break;
        }
    }
}
