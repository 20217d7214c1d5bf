/*
 * Screen that adds a finance entry to a project, or edits one when the arguments carry editMode
 * and a serialized FinanceInfo. Opening the view starts a chained load. Cost types fill the
 * spinner, then the project's statement names fill a suggestion box. In edit mode the counter
 * parties for the stored cost type come next, after which the form is filled and the full stored
 * record is fetched into object. Saving runs a second chain of asynchronous calls, each started
 * from the previous call's success: create an unknown statement, upload a picked image, post the
 * counter party, then add or edit the entry and pop the screen. The steps hand results to each
 * other through the fields statementId, imagePath, counterPartyId and object.
 */
package com.mellavex.fragments.add;

import android.annotation.SuppressLint;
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
import android.provider.Settings;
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
import com.mellavex.dialogs.DateSelectorDialog;
import com.mellavex.models.CostType;
import com.mellavex.models.CounterParty;
import com.mellavex.models.FinanceInfo;
import com.mellavex.models.FinanceInfoStatement;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

public class FragAddProjectFinanceInfo extends Fragment implements View.OnClickListener {


    /**
     * Points at a new file under Pictures/DRP made by getOutputMediaFileUri. The camera writes its
     * photo there and a gallery pick is copied there, and compressBitmap then shrinks that file in
     * place.
     */
    private Uri mImageURI;
    /**
     * Fragment arguments read throughout: projectId, projectName, reportDate and editMode, plus
     * financeInfo in edit mode.
     */
    private Bundle args;
    private Spinner mSpinnerCostType;
    private Activity mActivity;
    private EditText mEditTextStatement, mEditTextCost, mEditTextDescription;
    private Button mButtonStartDate, mButtonEndDate, mButtonAdd, mButtonDeleteImage;
    private AutoCompleteTextView mTextViewCounterPartyRecommend, mTextViewStatementRecommend;
    /**
     * Form values captured by getUserData and the date pickers and written into the request JSON.
     * startDate and endDate must be yyyy-MM-dd strings, the form IsErrorTime parses.
     */
    private String endDate, startDate, description, costTypeName,
            counterPartyName, costTypeId, statement, counterPartyId, cost = "";
    private DecimalFormat formatter = new DecimalFormat("###,###,###,###");
    /**
     * Spinner entries, where index 0 is the hint, so entry i + 1 belongs to costTypeList index i.
     */
    private List<String> mCostTypeNames;
    private List<CounterParty> counterPartiesList;
    private ArrayList<FinanceInfoStatement> statementsList;
    private ArrayList<CostType> costTypeList;
    /**
     * Built in the same order as statementsList, so the index of a matching name in onClick also
     * finds its statement id.
     */
    private List<String> statementsNames;
    /**
     * Suggestions for the counter party box. They are cleared and refilled each time counter
     * parties for a cost type arrive.
     */
    private List<String> counterPartiesNames;
    /**
     * True until the edit form has been filled once, so later counter party loads, such as after a
     * spinner change, do not overwrite what the user typed.
     */
    private boolean firstTimeSetDataToView;
    private boolean editMode;
    /**
     * Full stored record from getFinanceInfoById in edit mode. It is the base of the edit body, so
     * fields this screen never sets keep their stored values. It stays null in add mode.
     */
    private JSONObject object;
    /**
     * Number of suggestion entries equal to the typed text, counted when add is tapped; zero means
     * the name is new. Each is reset to zero whenever its box's text changes.
     */
    private int filteredCounterPartiesCount, filteredStatementsCount;
    /**
     * Id of the chosen statement, taken from the loaded suggestions or from the response when a
     * new statement is created.
     */
    private String statementId, startTime, endTime;
    private ImageButton mButtonAddImage;
    private ImageView mImageViewSelectedImage;
    /**
     * Request codes that onActivityResult uses to route results. They only need to differ from
     * each other.
     */
    private static final int PERMISSION_REQUEST = 3333;
    private static final int CAMERA_INTENT = 1111;
    private static final int CHOOSER_INTENT = 2222;
    private static final String IMAGE_DIRECTORY_NAME = "DRP";
    /**
     * Size cap in kilobytes, compared with file.length() / 1024 in compressBitmap.
     */
    private static final int MAX_FILE_SIZE = 200;
    /**
     * URL sent as pictureUrl: the upload result, or in edit mode the stored picture URL.
     */
    private String imagePath;
    /**
     * Shrunk local image waiting for upload. While it is non-null, the save chain calls addImage
     * before the counter party step.
     */
    private File imageFile;
    /**
     * Bytes read from imageFile. They are only checked for being non-empty before the preview is
     * shown.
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
        outState.putParcelable("imageUri", mImageURI);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_add_project_finance_info, container, false);
        // Must run first: it sets mActivity, args and editMode, and creates the lists that the
        // callbacks below fill.
        initializeFields(view);
        setVmPolicy();
        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);
        if (editMode) {
            FinanceInfo info = (FinanceInfo) getArguments().getSerializable("financeInfo");
            // An existing picture is shown and kept in imagePath, so saving without touching the
            // image sends the same URL again.
            if (info.getPictureUrl() != null && info.getPictureUrl().length() > 0) {
                Picasso.get().load(info.getPictureUrl()).into(mImageViewSelectedImage);
                imagePath = info.getPictureUrl();
                mButtonDeleteImage.setVisibility(View.VISIBLE);
                mImageViewSelectedImage.setVisibility(View.VISIBLE);
            }
        }
        // Starts the load chain. Its callback fills mCostTypeNames and sets a fresh adapter, so
        // the adapter set on the next line shows an empty list until then.
        getCostTypes();
        mSpinnerCostType.setAdapter(new AdpSpinner(mActivity, mCostTypeNames, mActivity.getResources().getDrawable(R.drawable.ic_cost_type)));
        mSpinnerCostType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the "cost type" hint entry
                if (position > 0) {
                    costTypeId = costTypeList.get(position - 1).getId();
                    // Each real choice reloads the counter party suggestions for that cost type
                    // and refreshes costTypeId.
                    getCounterPartiesNames(costTypeId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mTextViewStatementRecommend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing clears the match count from an earlier add tap, so onClick counts again
                // from zero.
                filteredStatementsCount = 0;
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
                // Same reset for the counter party match count.
                filteredCounterPartiesCount = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Groups digits as the cost is typed. getUserData strips the commas again before parsing.
        mEditTextCost.addTextChangedListener(new NumberTextWatcherForThousand(mEditTextCost));

        mButtonAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadFrom().show();
            }
        });

        mButtonDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing all three makes the save chain skip addImage and send pictureUrl as
                // JSON null.
                imageFile = null;
                imageBytes = null;
                imagePath = null;
                mButtonDeleteImage.setVisibility(View.GONE);
                mImageViewSelectedImage.setVisibility(View.GONE);
            }
        });
        FontHelper.applyTypefaceToAll(view, FontHelper.getTypeFace(mActivity));
        return view;
    }

    /**
     * Last save step in edit mode, reached from addCounterPartyName once counterPartyId is known.
     * The body is built on top of the fetched record, the id is added, and a success closes the
     * screen. The loading box is hidden when any response arrives.
     */
    private void editFinanceInfo(String financeInfoId) throws JSONException {
        JSONObject jsonObject = getFinanceInfoDetailAsJson(object);
        jsonObject.put("id", financeInfoId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        ApiUtils.getAPIService().editFinanceInfo(body, financeInfoId, ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.finance_info_edited_successfully), MethodHelper.SUCCESS);
                    ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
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
     * Runs once, right after the edit form is filled, and keeps the full record in object for the
     * later edit body. If the body cannot be read or parsed, object keeps its earlier value and
     * the edit body is then built from scratch.
     */
    private void getFinanceInfoById(String id) {
        ApiUtils.getAPIService().getFinanceInfoById(id, ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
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
     * Checks run in order and only the first failure is shown: empty statement, end before start,
     * hint still selected, empty counter party. Cost and description are not checked. getUserData
     * must run first, since it fills statement and counterPartyName.
     */
    private boolean isValid() {
        if (statement.length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_finance_statement), Toast.LENGTH_SHORT);
            return false;
        } else if (IsErrorTime()) {
            MethodHelper.showToast(mActivity, getString(R.string.invalid_start_and_end_dates), Toast.LENGTH_SHORT);
            return false;
        } else if (mSpinnerCostType.getSelectedItemPosition() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_cost_type), Toast.LENGTH_SHORT);
            return false;
        } else if (counterPartyName.length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_counter_party), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

   private void getCostTypes() {
       // The loading box shown here is hidden when getStatementsNames or getCounterPartiesNames
       // gets a response.
       MessageBox.showLoading(mActivity, "", "", false);
        ApiUtils.getAPIService().getCostTypes(ValueKeeper.getToken(mActivity)).enqueue(new Callback<ArrayList<CostType>>() {
            @Override
            public void onResponse(Call<ArrayList<CostType>> call, Response<ArrayList<CostType>> response) {
                if (response.isSuccessful()) {
                    costTypeList = response.body();
                    // The hint is added before the names, which keeps the i + 1 mapping to
                    // costTypeList.
                    mCostTypeNames.add(mActivity.getString(R.string.cost_type));
                    for (int i = 0; i < costTypeList.size(); i++) {
                        mCostTypeNames.add(costTypeList.get(i).getName());
                    }
                    mSpinnerCostType.setAdapter(new AdpSpinner(mActivity, mCostTypeNames, mActivity.getResources().getDrawable(R.drawable.ic_cost_type)));
                    // Statements load only after cost types, because in edit mode the later
                    // setDataToView looks up costTypeList.
                    getStatementsNames();
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<CostType>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    private void getStatementsNames() {
        ApiUtils.getAPIService().getProjectsFinanceInfoesNameByProjectId(args.getString("projectId"), ValueKeeper.getToken(mActivity)).enqueue(new Callback<ArrayList<FinanceInfoStatement>>() {
            @Override
            public void onResponse(Call<ArrayList<FinanceInfoStatement>> call, Response<ArrayList<FinanceInfoStatement>> response) {
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    statementsList = response.body();
                    for (int i = 0; i < statementsList.size(); i++) {
                        statementsNames.add(statementsList.get(i).getStatement());
                    }
                    // Lets the user reuse an existing statement. onClick matches the typed text
                    // against this same list.
                    mTextViewStatementRecommend.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, statementsNames));
                    // In edit mode the counter parties for the stored cost type load next, and
                    // their callback fills the form.
                    if (editMode)
                        getCounterPartiesNames(((FinanceInfo) args.getSerializable("financeInfo")).getCostTypeId());

                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<FinanceInfoStatement>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }


    private void getCounterPartiesNames(final String costTypeId) {
        ApiUtils.getAPIService().getCounterPartyByProjectIdAndType(args.getString("projectId"), costTypeId, ValueKeeper.getToken(mActivity)).enqueue(new Callback<List<CounterParty>>() {
            @Override
            public void onResponse(Call<List<CounterParty>> call, Response<List<CounterParty>> response) {
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    // Cleared first so that switching cost types does not mix suggestions from two
                    // types.
                    counterPartiesNames.clear();
                    counterPartiesList = response.body();
                    for (int i = 0; i < counterPartiesList.size(); i++) {
                        counterPartiesNames.add(counterPartiesList.get(i).getName());
                    }

                    mTextViewCounterPartyRecommend.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, counterPartiesNames));
                    // The box stays disabled from initializeFields until a list for some cost type
                    // has been answered.
                    mTextViewCounterPartyRecommend.setEnabled(true);
                    try {
                        if (editMode) {
                            // Runs only once. The flag is cleared before the next response can
                            // arrive, so the reload started by setSelection inside setDataToView
                            // does not fill the form a second time.
                            if (firstTimeSetDataToView) {
                                setDataToView((FinanceInfo) args.getSerializable("financeInfo"));
                                firstTimeSetDataToView = false;
                                getFinanceInfoById(((FinanceInfo) args.getSerializable("financeInfo")).getId());
                            }
                        }
                    } catch (Exception e) {
                        Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
                    }
                } else if (response.code() == 404) {
                    mTextViewCounterPartyRecommend.setEnabled(true);

                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<List<CounterParty>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    private void setDataToView(FinanceInfo info) {
        mTextViewStatementRecommend.setText(info.getProjectsFinanceInfoesStatement());
        // Keeps only the part before T, so a timestamp like yyyy-MM-ddTHH:mm:ss becomes
        // yyyy-MM-dd, the form that IsErrorTime parses.
        startDate = info.getStartDate().split("T")[0];
        endDate = info.getEndDate().split("T")[0];
        // Persian-language phones see converted dates, here with - as separator, while the pickers
        // and initializeFields use /.
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
            mButtonStartDate.setText(getString(R.string.start_date_) + "\n" + MethodHelper.convertGregDateToPersian(startDate, "-"));
            mButtonEndDate.setText(getString(R.string.end_date_) + "\n" + MethodHelper.convertGregDateToPersian(endDate, "-"));
        } else {
            mButtonStartDate.setText(getString(R.string.start_date_) + "\n" + startDate);
            mButtonEndDate.setText(getString(R.string.end_date_) + "\n" + endDate);
        }
        mTextViewCounterPartyRecommend.setText(info.getCounterPartyName());
        // Looks for the stored id and selects i + 1 to skip the hint. With no match the hint stays
        // selected and isValid stops the save.
        for (int i = 0; i < costTypeList.size(); i++) {
            if (costTypeList.get(i).getId().equals(info.getCostTypeId())) {
                mSpinnerCostType.setSelection(i + 1);
                break;
            }
        }
        // Shows the stored cost grouped in US style, e.g. "1250000" becomes "1,250,000".
        if (info.getCost() != null)
            mEditTextCost.setText(NumberFormat.getNumberInstance(Locale.US).format(Long.parseLong(info.getCost())));
        mEditTextDescription.setText(info.getDescription());
    }

    private void getUserData() {
        // Copies the form into fields just before validation. costTypeId is updated only past the
        // hint, so while the hint is selected it keeps any earlier id.
        statement = mTextViewStatementRecommend.getText().toString();
        costTypeName = mSpinnerCostType.getSelectedItem().toString();
        counterPartyName = mTextViewCounterPartyRecommend.getText().toString();
        if (mSpinnerCostType.getSelectedItemPosition() > 0)
            costTypeId = costTypeList.get(mSpinnerCostType.getSelectedItemPosition() - 1).getId();
        // Empty input sends "0". Otherwise the commas are removed and the number is reparsed, e.g.
        // "1,250,000" gives "1250000". Text that is still not a whole number throws
        // NumberFormatException here.
        cost = "0";
        if (mEditTextCost.getText().length() > 0)
            cost = String.valueOf(Long.parseLong(mEditTextCost.getText().toString().trim().replace(",", "")));
        description = mEditTextDescription.getText().toString();
    }

    /**
     * Creates the typed statement for the project and keeps the returned id. It then continues the
     * chain: an upload when an image is waiting, otherwise the counter party step.
     */
    private void addStatementNames(String type) throws JSONException {
        String currentStatementName = getStatementNameAsJson(type);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), currentStatementName);
        ApiUtils.getAPIService().addProjectsFinanceInfoName(body, ValueKeeper.getToken(mActivity)).enqueue(new Callback<FinanceInfoStatement>() {
            @Override
            public void onResponse(Call<FinanceInfoStatement> call, Response<FinanceInfoStatement> response) {
                if (response.isSuccessful()) {
                    FinanceInfoStatement statement = response.body();
                    statementId = statement.getId();
                    try {
                        if(imageFile != null)
                            addImage();
                        else addCounterPartyName(mTextViewCounterPartyRecommend.getText().toString());
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                    }
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<FinanceInfoStatement> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Posts the typed counter party for the project on each save that gets this far, whether or
     * not the name was among the suggestions. The returned id goes into the finance body, and
     * editMode then picks edit or add.
     */
    private void addCounterPartyName(String type) throws JSONException {
        MessageBox.showLoading(mActivity, "", "", false);
        String currentCounterPartyJson = getCounterPartyDetailsAsJson(type);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), currentCounterPartyJson);
        ApiUtils.getAPIService().addCounterParty(body, ValueKeeper.getToken(mActivity)).enqueue(new Callback<CounterParty>() {
            @Override
            public void onResponse(Call<CounterParty> call, Response<CounterParty> response) {
                if (response.isSuccessful()) {
                    CounterParty party = response.body();
                    counterPartyId = party.getId();
                    try {
                        if (editMode)
                            editFinanceInfo(((FinanceInfo) args.getSerializable("financeInfo")).getId());
                        else
                            addProjectFinanceInfo();
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                    }

                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<CounterParty> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Last save step in add mode. object is null in add mode, so the body is built from a fresh
     * JSONObject; a success shows a toast and pops the screen.
     */
    private void addProjectFinanceInfo() throws JSONException {
        MessageBox.showLoading(mActivity, "", "", false);
        JSONObject financeInfoDetailsJson = getFinanceInfoDetailAsJson(object);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), financeInfoDetailsJson.toString());
        ApiUtils.getAPIService().addProjectFinanceInfo(body, ValueKeeper.getToken(mActivity)).enqueue(new Callback<FinanceInfo>() {
            @Override
            public void onResponse(Call<FinanceInfo> call, Response<FinanceInfo> response) {
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.finance_info_added_successfully), MethodHelper.SUCCESS);
                    ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();

                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<FinanceInfo> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });

    }

    /**
     * Body for a new statement: the typed text under "Statement" and the project id under
     * "ProjectId".
     */
    private String getStatementNameAsJson(String type) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Statement", type);
        jsonObject.put("ProjectId", args.getString("projectId"));
        return jsonObject.toString();
    }

    /**
     * Body for a counter party, the same shape with the name under "Name". It is shared by
     * addCounterPartyName and addCounterPartyOnType.
     */
    private String getCounterPartyDetailsAsJson(String type) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Name", type);
        jsonObject.put("ProjectId", args.getString("projectId"));
        return jsonObject.toString();
    }

    /**
     * Writes the form values onto the given record and returns it. A non-null record is changed in
     * place. A null one is swapped for a new object that is not stored back into the field. With
     * org.json, putting a null value such as an unset id removes that key instead of writing null.
     */
    private JSONObject getFinanceInfoDetailAsJson(JSONObject object) throws JSONException {
        if(object == null)
            object = new JSONObject();
        object.put("startDate", startDate);
        object.put("endDate", endDate);
        object.put("cost", cost);
        object.put("description", description);
        // The counter party is nested with its name, the id returned by addCounterPartyName, and
        // the project.
        JSONObject counterParty = new JSONObject();
        counterParty.put("name", counterPartyName);
        counterParty.put("id", counterPartyId);
        counterParty.put("projectId", args.getString("projectId"));
        object.put("counterParty", counterParty);
        object.put("costTypeId", costTypeId);
        object.put("projectsFinanceInfoesNameId", statementId);
        object.put("projectId", args.getString("projectId"));
        // reportDate always comes from the arguments, not from the date pickers.
        object.put("reportDate", args.getString("reportDate"));
        // Holds the URL returned by addImage, or in edit mode the stored picture URL; null once
        // the image is deleted.
        object.put("pictureUrl", imagePath != null ? imagePath : JSONObject.NULL);
        return object;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_start_date:
                setStartDate();
                break;

            case R.id.button_end_date:
                setEndDate();
                break;

            case R.id.button_add:
                // getUserData must come before isValid, which reads the fields it sets.
                getUserData();
                if (isValid()) {
                    // Counts exact matches, and each match takes statementId from the same index
                    // in statementsList. With duplicate names the last match's id wins.
                    for (int i = 0; i < statementsNames.size(); i++) {
                        if (statementsNames.get(i).equals(mTextViewStatementRecommend.getText().toString())) {
                            filteredStatementsCount++;
                            statementId = statementsList.get(i).getId();
                        }
                    }
                    // Counter party matches only decide whether addCounterPartyOnType runs. The id
                    // sent in the body still comes from addCounterPartyName.
                    for (int i = 0; i < counterPartiesNames.size(); i++) {
                        if (counterPartiesNames.get(i).equals(mTextViewCounterPartyRecommend.getText().toString())) {
                            filteredCounterPartiesCount++;
                        }
                    }
                    try {
                        // A separate call posted to the cost type specific URL. Its result is only
                        // logged and does not hold up the chain below. A name already in the cost
                        // type's list is not added to it again.
                        if (filteredCounterPartiesCount == 0)
                            addCounterPartyOnType(costTypeId, mTextViewCounterPartyRecommend.getText().toString());
                        // an unknown statement is created first; otherwise go on with image upload or counter party
                        if (filteredStatementsCount == 0) {
                            addStatementNames(mTextViewStatementRecommend.getText().toString());
                        } else {
                            if(imageFile != null)
                                addImage();
                            else addCounterPartyName(mTextViewCounterPartyRecommend.getText().toString());
                        }
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                    }
                }

                break;
        }
    }


    /**
     * Sends the same name body as addCounterPartyName, but to a URL that
     * MethodHelper.getCounterPartyUrl builds from the cost type. A failure is ignored, and an
     * unsuccessful response is not reported.
     */
    private void addCounterPartyOnType(String costTypeId, String type) throws JSONException {
        String counterPartyUrl = MethodHelper.getCounterPartyUrl(costTypeId);
        MessageBox.showLoading(mActivity, "", "", false);
        String currentCounterPartyJson = getCounterPartyDetailsAsJson(type);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), currentCounterPartyJson);
        ApiUtils.getAPIService().addCounterPartyOnType(counterPartyUrl, body, ValueKeeper.getToken(mActivity)).enqueue(new Callback<CounterParty>() {
            @Override
            public void onResponse(Call<CounterParty> call, Response<CounterParty> response) {
                if (response.isSuccessful()) {
                    CounterParty party = response.body();
                    Log.e(getClass().getSimpleName(), party.getId());
                }
            }

            @Override
            public void onFailure(Call<CounterParty> call, Throwable t) {

            }
        });
    }

    /**
     * True when the end date falls before the start date; equal dates pass. Both are parsed at
     * midnight, so an end one day before the start gives true and the same day gives false. A date
     * that fails to parse leaves its Calendar at the current time from getInstance.
     */
    public boolean IsErrorTime() {
        String startDateFiller = startDate + " 00:00:00";
        String endDateFiller = endDate + " 00:00:00";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar startTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        try {
            startTime.setTime(dateFormat.parse(startDateFiller));
            endTime.setTime(dateFormat.parse(endDateFiller));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return endTime.getTimeInMillis() < startTime.getTimeInMillis();
    }

    private void setEndDate() {
        // Opens the date dialog. A picked date that is not in the future is stored as a Gregorian
        // string and shown on the button, converted with / for Persian-language phones. A future
        // date is refused with a toast and the old value stays.
        DateSelectorDialog dateDialog = DateSelectorDialog.newInstance(null, null, null);
        dateDialog.show(getFragmentManager(), "");
        dateDialog.setOnDatePicked(new DateSelectorDialog.OnDatePicked() {
            @Override
            public void onDatePicked(Date date) {
                if (!MethodHelper.IsFutureDate(date)) {
                    endDate = MethodHelper.setDateToGregDateString(date);
                    mButtonEndDate.setText("");
                    if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
                        mButtonEndDate.setText(getString(R.string.end_date) + "\n" + MethodHelper.convertGregDateToPersian(endDate, "/"));
                    else
                        mButtonEndDate.setText(getString(R.string.end_date) + "\n" + endDate);
                } else {
                    MethodHelper.showToast(mActivity, mActivity.getResources().getString(R.string.not_access_to_set_report_for_future), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void setStartDate() {
        // Same flow as setEndDate, for the start date. The order of the two dates is only checked
        // later, by IsErrorTime.
        DateSelectorDialog dateDialog = DateSelectorDialog.newInstance(null, null, null);
        dateDialog.show(getFragmentManager(), "");
        dateDialog.setOnDatePicked(new DateSelectorDialog.OnDatePicked() {
            @Override
            public void onDatePicked(Date date) {
                if (!MethodHelper.IsFutureDate(date)) {
                    startDate = MethodHelper.setDateToGregDateString(date);
                    mButtonStartDate.setText("");
                    if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
                        mButtonStartDate.setText(getString(R.string.start_date) + "\n" + MethodHelper.convertGregDateToPersian(startDate, "/"));
                    else
                        mButtonStartDate.setText(getString(R.string.start_date) + "\n" + startDate);
                } else {
                    MethodHelper.showToast(mActivity, mActivity.getResources().getString(R.string.not_access_to_set_report_for_future), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void initialDateButtons() {

    }

    private void initializeFields(View view) {
        // Every callback uses mActivity, so this must run before any request is sent.
        mActivity = getActivity();
        mEditTextStatement = view.findViewById(R.id.edit_text_statement);
        mEditTextCost = view.findViewById(R.id.edit_text_cost);
        mEditTextDescription = view.findViewById(R.id.edit_text_description);
        mTextViewCounterPartyRecommend = view.findViewById(R.id.text_view_counter_party);
        mTextViewCounterPartyRecommend.setTypeface(FontHelper.getTypeFace(mActivity));
        mTextViewStatementRecommend = view.findViewById(R.id.textView_statement);
        mTextViewStatementRecommend.setTypeface(FontHelper.getTypeFace(mActivity));
        mSpinnerCostType = view.findViewById(R.id.spinner_cost_type);
        // Disabled until counter parties for a cost type arrive.
        mTextViewCounterPartyRecommend.setEnabled(false);
        mButtonStartDate = view.findViewById(R.id.button_start_date);
        mButtonStartDate.setOnClickListener(this);
        mButtonEndDate = view.findViewById(R.id.button_end_date);
        mButtonEndDate.setOnClickListener(this);
        mButtonAdd = view.findViewById(R.id.button_add);
        mButtonAdd.setOnClickListener(this);
        counterPartiesList = new ArrayList<>();
        counterPartiesNames = new ArrayList<>();
        statementsList = new ArrayList<>();
        statementsNames = new ArrayList<>();
        mCostTypeNames = new ArrayList<>();
        args = getArguments();
        // Both dates default to the report date, so a save that never opens a picker sends equal
        // dates, which IsErrorTime accepts.
        startDate = args.getString("reportDate");
        endDate = args.getString("reportDate");
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
            mButtonStartDate.setText(getString(R.string.start_date) + "\n" + MethodHelper.convertGregDateToPersian(startDate, "/"));
            mButtonEndDate.setText(getString(R.string.end_date) + "\n" + MethodHelper.convertGregDateToPersian(endDate, "/"));
        } else {
            mButtonStartDate.setText(getString(R.string.start_date) + "\n" + args.getString("reportDate"));
            mButtonEndDate.setText(getString(R.string.end_date) + "\n" + args.getString("reportDate"));
        }
        editMode = args.getBoolean("editMode");
        firstTimeSetDataToView = true;
        // The title view belongs to the activity layout, not to this fragment's view.
        TextView fragmentTitle = mActivity.findViewById(R.id.text_view_fragment_title);
        fragmentTitle.setText(args.getString("projectName"));
        mImageViewSelectedImage = view.findViewById(R.id.image_view_selected_image);
        mButtonAddImage = view.findViewById(R.id.imageButton_add_image);
        mButtonDeleteImage = view.findViewById(R.id.button_delete_image);
        ((ActivityMain)mActivity).mImageButtonVerify.setVisibility(View.GONE);

    }


    /**
     * Uploads imageFile as multipart part "upload", with company and project ids from ValueKeeper.
     * The returned url is kept in imagePath, and the chain then moves to the counter party. A body
     * without url throws JSONException, which is only printed, and the chain stops there.
     */
    private void addImage() {
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imageFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("upload", imageFile.getName(), requestFile);
        ApiUtils.getAPIService().uploadFinanceInfoImage(body, ValueKeeper.getToken(mActivity), ValueKeeper.getCompanyId(mActivity), ValueKeeper.getProjectId(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        imagePath = jsonObject.getString("url");
                        addCounterPartyName(mTextViewCounterPartyRecommend.getText().toString());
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

    private void checkPermission() {
        // If neither storage permission is granted, the user is asked to open app settings:
        // confirming opens them and cancelling leaves the screen. Because returning from settings
        // calls this again, the prompt repeats until one permission is granted or the user
        // cancels.
        if (!externalStoragePermission()) {
            AlertDialog alertDialog = Dialogs.showDialog(mActivity, getString(R.string.youMustActiveAllPermission), getString(R.string.confirm_verify), getString(R.string.cancel), new Runnable() {
                @Override
                public void run() {
                    openSettingActivity();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                }
            }, false);
            alertDialog.show();
        }
    }

    private void setVmPolicy() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    /**
     * Opens this app's details page in system settings, with no history entry. The return comes
     * back under PERMISSION_REQUEST.
     */
    private void openSettingActivity() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + mActivity.getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(i, PERMISSION_REQUEST);
    }

    private boolean externalStoragePermission() {
        // True when either the read or the write storage permission is granted.
        return (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Builds a dialog whose first button picks from the gallery and whose second uses the camera.
     * The caller must show it.
     */
    private AlertDialog uploadFrom() {
        return Dialogs.showDialog(mActivity, getString(R.string.select_picture_from), getString(R.string.gallery), getString(R.string.camera), new Runnable() {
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

    private void openChooser(int request) {
        // Asks any app that can pick an image to return it. The result arrives under
        // CHOOSER_INTENT with the picked content Uri in data.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, request);
    }

    private void openCamera(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full photo into this new file. If the file cannot be made, a
        // toast is shown and nothing is launched.
        mImageURI = getOutputMediaFileUri();
        if (mImageURI == null) {
            MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageURI);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, requestCode);
    }

    private void processChooserImage(Intent data) {
        // The picked image is copied into a new Pictures/DRP file first, so compressBitmap
        // overwrites the copy and not the user's original.
        mImageURI = getOutputMediaFileUri();
        if (mImageURI == null) {
            MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
            return;
        }
        File file = new File(mImageURI.getPath());
        try {
            makeCopy(new File(getRealPathFromURI(mActivity, data.getData())), file);
            imageFile = compressBitmap(file, 4, 80);
            imageBytes = FileUtil.readBytesFromFile(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Errors above are only printed. The preview appears only when bytes were read;
            // otherwise a toast is shown.
            if (imageBytes != null && imageBytes.length > 0) {
                mImageViewSelectedImage.setVisibility(View.VISIBLE);
                mButtonDeleteImage.setVisibility(View.VISIBLE);
                Picasso.get().load(imageFile).into(mImageViewSelectedImage);
            } else
                MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
        }
    }

    private void processCameraImage() {
        // The camera has already written the photo to mImageURI, restored in onCreate if the
        // screen was rebuilt meanwhile. compressBitmap catches its own errors, so there is no
        // catch here.
        File file = new File(mImageURI.getPath());
        try {
            imageFile = compressBitmap(file, 4, 80);
            imageBytes = FileUtil.readBytesFromFile(imageFile);
        } finally {
            if (imageBytes != null && imageBytes.length > 0) {
                mImageViewSelectedImage.setVisibility(View.VISIBLE);
                mButtonDeleteImage.setVisibility(View.VISIBLE);
                Picasso.get().load(imageFile).into(mImageViewSelectedImage);
            } else
                MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Finds the file path behind a media content Uri through the MediaStore DATA column of the
     * first row. The cursor is closed on every way out, including exceptions.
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
     * Copies in 1 KB chunks until read returns -1 at end of file. The output is closed before the
     * input, each in its own finally.
     */
    public void makeCopy(File source, File destination) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public File compressBitmap(File file, int inSampleSize, int quality) {
        try {
            // Size in whole kilobytes, e.g. 1,536,000 bytes gives 1500, above the cap of 200,
            // while a file under 205,824 bytes is left untouched.
            long fileSize = file.length() / 1024;
            if (fileSize > MAX_FILE_SIZE) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 decodes every fourth pixel in each direction, about one
                // sixteenth of the pixels.
                options.inSampleSize = inSampleSize;
                FileInputStream stream = new FileInputStream(file);
                Bitmap originalBitmap = BitmapFactory.decodeStream(stream, null, options);
                stream.close();
                // Overwrites the same file with the JPEG, so the returned File is the one passed
                // in.
                FileOutputStream out = new FileOutputStream(file.getPath());
                originalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                out.close();
                // Recomputed after the write. The retry's sample size grows with what is left: 300
                // KB gives 300 / 512 + 1 = 1, so only quality drops from 80 to 40, while 1100 KB
                // gives 3. Each further retry halves quality again by integer division.
                fileSize = file.length() / 1024;
                // still too large: retry with a bigger sample size and lower quality
                if (fileSize > MAX_FILE_SIZE)
                    compressBitmap(file, (int) (fileSize / 512 + 1), quality / 2);
                // Recycled after any retry, which decodes its own bitmap from the file just
                // written.
                originalBitmap.recycle();
            }
        } catch (Exception e) {
            // Any error is printed and the file is returned as it stands, shrunk or not.
            e.printStackTrace();
        }
        return file;
    }

    public Uri getOutputMediaFileUri() {
        // Returns null when the folder cannot be made. openCamera and processChooserImage turn
        // that into a toast.
        File mediaFile = getOutputMediaFile();
        return mediaFile == null ? null : Uri.fromFile(mediaFile);

    }

    private File getOutputMediaFile() {
        // Shared public Pictures/DRP folder, created on first use. A failed mkdirs makes the
        // caller get null.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e(getClass().getSimpleName(), "DRP directory creation failed");
                return null;
            }
        }

        @SuppressLint("SimpleDateFormat") @SuppressWarnings("unused") String timeStamp = new SimpleDateFormat("yyyyMMddHHmmSS", Locale.getDefault()).format(new Date());
        // A random UUID gives each image its own name, so earlier images are not overwritten.
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + UUID.randomUUID().toString() + ".jpg");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes results by request code. A cancelled camera or picker leaves the previous image
        // state as it was, and returning from settings runs the permission check again.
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
