/*
 * Shows, adds, edits, deletes and verifies the single weather record of one project on one report
 * date. The fragment arguments supply the project id, report date, names and access level. On
 * creating the view, the code fetches the record with getWeather and renders it through setData,
 * or shows the empty state on a 404. The accept button runs isValid, which also parses the
 * temperatures into fields, then posts a new record or sends an edit. An edit needs the server
 * copy that getWeatherById stored in object. Each successful add or edit calls getWeather again to
 * redraw the record.
 */
package com.mellavex.fragments.add;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.adapter.AdpSpinner;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.Weather;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.LogHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.APIService;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragAddWeather extends Fragment {

    private Spinner mSpinnerWeatherCondition, mSpinnerAtmosphericSituation;
    private EditText mEditTextMinTemprature, mEditTextMaxTemprature, mEditTextDescription;
    private Activity mActivity;
    private RelativeLayout mRelativeWeather;
    private Button mButtonAccept;
    private LinearLayout mLinearAddWeather;
    private TextView mTextViewWeather, mTextViewMaxTemp, mTextViewMinTemp, mTextViewDate, mTextViewNoWeatherStatus, mTextViewProjectTitle, mTextViewDescription,mTextViewWeather2;
    private Weather weather;
    private ArrayList<Weather> mListWeather;
    private ImageView mImageViewWeather, mImageViewEdit, mImageViewDelete;
    private Bundle args;
    private AccessLevel accessLevel;
    private APIService mAPIService;
    /**
     * Becomes true once setData has shown a record, and then isValid blocks adding a second one
     * unless editMode is on.
     */
    private boolean mExistWeather;
    private ImageButton mImageButtonCheck;
    /**
     * Boxed flag, so it must be set before isValid or getWeatherDetailsAsJson unboxes it;
     * initializeFields sets it to false and the edit icon sets it to true.
     */
    private Boolean editMode;
    /**
     * minTemp and maxTemp are filled only by isValid, and getWeatherDetailsAsJson reads them, so
     * validation has to run before any request body is built.
     */
    private int minTemp;
    private int maxTemp;
    /**
     * Server JSON of the current record, filled by getWeatherById and used as the base of the edit
     * body, so fields not set by this screen keep their server values.
     */
    private JSONObject object;
    private String description;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_add_weather, container, false);
        // initializeFields must run first, because it sets mActivity, args and accessLevel, which
        // every later step reads.
        initializeFields(view);
        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);
        if (accessLevel != null) {
            // Only user type 1 keeps the add form visible; other types see the record only, unless
            // they open it with the edit icon.
            if (accessLevel.getUserType() != 1) {
                mLinearAddWeather.setVisibility(View.GONE);
            }
        }
        // The request is asynchronous, so the spinners and listeners below are wired before any
        // result arrives.
        getWeather();
        mSpinnerWeatherCondition.setAdapter(new AdpSpinner(mActivity, Arrays.asList(mActivity.getResources().getStringArray(R.array.weather_conditions)) , mActivity.getResources().getDrawable(R.drawable.ic_air) ));
        mSpinnerAtmosphericSituation.setAdapter(new AdpSpinner(mActivity, Arrays.asList(mActivity.getResources().getStringArray(R.array.atmospheric_situation)) , mActivity.getResources().getDrawable(R.drawable.ic_wind) ));
        mButtonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isValid()) {
                    try {
                        // editMode chooses between updating the fetched record and posting a new
                        // one; a JSONException while building the body is only logged, and no
                        // request is sent.
                        if (editMode){
                            editWeather();
                        } else {
                            sendPostRequest();
                        }
                    } catch (JSONException e) {
                        Log.e("TAG", e.getMessage());
                    }

                }
            }
        });

        mEditTextMinTemprature.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing "123" turns into "12"; the inner setText fires this listener
                // again with length 2, which passes through untouched.
                if (s.length() > 0 && ! String.valueOf(s.charAt(0)).equals("-")){
                    // values without a leading minus are limited to two digits
                    if (s.length() == 3){
                        mEditTextMinTemprature.setText(s.subSequence(0, s.length() - 1));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEditTextMaxTemprature.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same two-digit limit as the minimum field; for example, "-15" keeps its three
                // characters because it starts with a minus.
                if (s.length() > 0 && ! String.valueOf(s.charAt(0)).equals("-")){
                    // values without a leading minus are limited to two digits
                    if (s.length() == 3){
                        mEditTextMaxTemprature.setText(s.subSequence(0, s.length() - 1));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mImageViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning on edit mode lets isValid pass even though a record exists, and it drops
                // verify and lastUserLevel from the request body.
                editMode = true;
                mLinearAddWeather.setVisibility(View.VISIBLE);
                // The form is filled from the shown record at once, while the server copy needed
                // for sending the edit is fetched in the background.
                setDataOnView();
                getWeatherById();
            }
        });

        mImageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deletion runs only through the Runnable given to the yes/no dialog, and it
                // passes along the record currently held in weather.
                MessageBox.show(mActivity, "", getString(R.string.are_you_sure_to_delete_added_weather),
                        MessageBox.MessageBoxButtons.yesNo, new Runnable() {
                            @Override
                            public void run() {
                                deleteWeather(weather);
                            }
                        }, null, null);

            }
        });





        FontHelper.applyTypefaceToAll(view, FontHelper.getTypeFace(mActivity));
        return view;
    }

    /**
     * Stores the parsed server record in object for editWeather; if parsing fails, object keeps
     * its old value, which may be null, and a later edit fetches again.
     */
    private void getWeatherById() {
        MessageBox.showLoading(mActivity, "", "", false);
        ApiUtils.getAPIService().getWeatherById(weather.getId(), ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()){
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

    private void setDataOnView() {
        mEditTextMaxTemprature.setText(String.valueOf(weather.getMaxDegree()));
        mEditTextMinTemprature.setText(String.valueOf(weather.getMinDegree()));
        mEditTextDescription.setText(weather.getDescription());
        // Spinner positions are used directly as the atmosphere and climate codes, matching
        // getWeatherDetailsAsJson, which sends getSelectedItemPosition; the two stay consistent
        // only while the array order matches the codes.
        mSpinnerAtmosphericSituation.setSelection(weather.getAtmosphere());
        mSpinnerWeatherCondition.setSelection(weather.getClimate());
    }

    /**
     * Sends the edited fields merged into the server copy; it requires getWeatherById to have
     * filled object.
     */
    private void editWeather() throws JSONException {
        // With no server copy yet, this tap starts the fetch and sends nothing; a later tap sends
        // the edit once object is set.
        if (object == null) {
            MessageBox.hideLoading(mActivity, true);
            getWeatherById();
            return;
        }

        final RequestBody body = RequestBody.create(MediaType.parse("application/json"), getWeatherDetailsAsJson(object));

        ApiUtils.getAPIService().editWeather(body, weather.getId(), ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                MessageBox.hideLoading(mActivity, true);

                if (response.isSuccessful()){
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.weather_edited_successfully), Toast.LENGTH_LONG);
                    // Reloading redraws the record with the new values; editMode stays on, so the
                    // next accept sends another edit.
                    getWeather();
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
     * Spinner adapter over a string array that builds a new TextView on every call and does not
     * reuse the recycled view passed in.
     */
    public class AdpSpinnerWeather extends BaseAdapter {

        private Context mContext;
        private String[] mItems;

        public AdpSpinnerWeather(Context context, String[] list) {
            this.mContext = context;
            this.mItems = list;
        }

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public Object getItem(int i) {
            return mItems[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView txt = new TextView(mContext);
            txt.setGravity(Gravity.CENTER);
            txt.setText(mItems[i]);
            txt.setPadding(25, 0, 15, 0);
            // The closed spinner shows the orange arrow drawable on the left and the air icon on
            // the right.
            txt.setCompoundDrawablesWithIntrinsicBounds( mContext.getResources().getDrawable(R.drawable.ic_arrow_down_orange), null,mContext.getResources().getDrawable(R.drawable.ic_air), null);
            txt.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            txt.setTypeface(FontHelper.getTypeFace(mContext));

            return txt;
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup) {
            TextView txt = new TextView(mContext);
            txt.setGravity(Gravity.CENTER);
            txt.setText(mItems[i]);
            txt.setPadding(0, 25, 0, 25);
            // The first row of the drop-down list is drawn in the primary color, and every other
            // row in black.
            if (i == 0) {
                txt.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            } else {
                txt.setTextColor(mContext.getResources().getColor(R.color.black));
            }
            txt.setTypeface(FontHelper.getTypeFace(mContext));

            return txt;
        }
    }

    /**
     * Loads the record for the project id and report date from the arguments, then renders it and
     * decides whether the host activity's check button is shown.
     */
    private void getWeather() {
        try {
            MessageBox.showLoading(mActivity, "", "", false);
            mAPIService.getWeatherByProjectId(args.getString("projectId"), args.getString("reportDate"), ValueKeeper.getToken(mActivity)).enqueue(new Callback<Weather>() {
                @Override
                public void onResponse(@NonNull Call<Weather> call, @NonNull Response<Weather> response) {

                    MessageBox.hideLoading(mActivity, true);
                    if (response.isSuccessful()) {
                            weather = response.body();
                            setData();

                            // The check button shows when the user type is not 4 and the record's
                            // verify level is below that type. For example, type 2 with verify 1
                            // shows it, and verify 2 hides it.
                            if (accessLevel.getUserType() != 4){
                                if (weather.getVerify() < accessLevel.getUserType()){
                                    mImageButtonCheck.setVisibility(View.VISIBLE);
                                } else {
                                    mImageButtonCheck.setVisibility(View.INVISIBLE);
                                }
                            }
                            else {
                                mImageButtonCheck.setVisibility(View.INVISIBLE);
                            }

                            // The listener is attached again on every successful load, and each
                            // time it replaces the previous one.
                            mImageButtonCheck.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    verifyWeather();
                                }
                            });


                    } else {
                        try {
                            // A 404 means there is no record for that date, so the empty state is
                            // shown instead of an error.
                            if (response.code() != 404) {
                                MethodHelper.handleFailed(mActivity, response);
                            } else {
                                showEmptyList();
                            }
                        } catch (Exception ex) {
                            LogHelper.showErrorLog(LogHelper.getTag(), ex.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Weather> call, @NonNull Throwable t) {

                    MessageBox.hideLoading(mActivity, true);
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.error), Toast.LENGTH_SHORT);
                    t.printStackTrace();
                }
            });

        } catch (Exception ex) {
            LogHelper.showErrorLog(LogHelper.getTag(), ex.getMessage());
        }
    }

    private void showEmptyList() {

        mRelativeWeather.setVisibility(View.GONE);
        mTextViewNoWeatherStatus.setVisibility(View.VISIBLE);
        ImageButton mImageButton = mActivity.findViewById(R.id.imageButton_check);
        mImageButton.setVisibility(View.GONE);

    }

    /**
     * Confirms the weather of this project and date at the current user's level; on success the
     * fragment leaves the back stack.
     */
    private void verifyWeather() {
        ApiUtils.getAPIService().verifyWeathers(
                     args.getString("projectId"),
                     args.getString("reportDate"),
                     ValueKeeper.getToken(mActivity)).enqueue(new Callback<ArrayList<Weather>>() {
            @Override
            public void onResponse(Call<ArrayList<Weather>> call, Response<ArrayList<Weather>> response) {

                // The callback can arrive after the fragment is gone, so nothing is touched unless
                // it is still added.
                if (isAdded()){
                    if (response.isSuccessful()){
                        MethodHelper.showToast(mActivity, mActivity.getString(R.string.weather_confirmed), Toast.LENGTH_LONG);
                        ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                    } else {
                        MethodHelper.handleFailed(mActivity, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Weather>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }

        });
    }

    /**
     * A null body shows the empty message. Otherwise the code fills the summary views and the edit
     * and delete icons, and marks that a record exists.
     */
    private void setData() {

        if (weather == null) {
            mRelativeWeather.setVisibility(View.GONE);
            mTextViewNoWeatherStatus.setVisibility(View.VISIBLE);
        } else {
            // Keeps only the part before "T" and splits it on "-", so a value shaped
            // "YYYY-MM-DDThh:mm:ss" gives year, month and day in that order.
            String[] dateSplitted = weather.getDate().split("T")[0].split("-");
            if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
                mTextViewDate.setText(MethodHelper.convertGregDateToPersian(dateSplitted[0], dateSplitted[1], dateSplitted[2]));
            } else {
                mTextViewDate.setText(dateSplitted[0] + "-" + dateSplitted[1] + "-" + dateSplitted[2]);
            }
            mTextViewMinTemp.setText(weather.getMinDegree().toString());
            mTextViewMaxTemp.setText(weather.getMaxDegree().toString());
            mTextViewDescription.setText(weather.getDescription());
            // Codes 1 to 5 map to labels; any other atmosphere code leaves the view's previous
            // text unchanged.
            switch (weather.getAtmosphere()) {
                case 1:
                    mTextViewWeather2.setText(R.string.calm);
                    break;
                case 2:
                    mTextViewWeather2.setText(R.string.dusty);
                    break;
                case 3:
                    mTextViewWeather2.setText(R.string.populated);
                    break;
                case 4:
                    mTextViewWeather2.setText(R.string.wind);
                    break;
                case 5:
                    mTextViewWeather2.setText(R.string.Hurricane);
                    break;
            }

            // Codes 1 to 5 each set a label and an icon; any other climate code leaves both
            // unchanged.
            switch (weather.getClimate()) {
                case 1:
                    mTextViewWeather.setText(R.string.sunny);
                    mImageViewWeather.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_sun));
                    break;
                case 2:
                    mTextViewWeather.setText(R.string.partly_cloudy);
                    mImageViewWeather.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_cloud));
                    break;
                case 3:
                    mTextViewWeather.setText(R.string.cloudy);
                    mImageViewWeather.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_cloudy));
                    break;
                case 4:
                    mTextViewWeather.setText(R.string.rainy);
                    mImageViewWeather.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_rain));
                    break;
                case 5:
                    mTextViewWeather.setText(R.string.snowy);
                    mImageViewWeather.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_snowflake));
                    break;

            }

            // Edit shows only when the record's verify level is exactly one below the user type,
            // and never for type 4. For example, type 2 needs verify 1.
            if (accessLevel.getUserType() != 4 && weather.getVerify() == accessLevel.getUserType() - 1)
                mImageViewEdit.setVisibility(View.VISIBLE);
            else
                mImageViewEdit.setVisibility(View.GONE);

            // Delete shows only for records that no level has verified yet (verify 0), and never
            // for user type 4.
            if (accessLevel.getUserType() != 4 && weather.getVerify() == 0)
                mImageViewDelete.setVisibility(View.VISIBLE);
            else
                mImageViewDelete.setVisibility(View.GONE);

            mRelativeWeather.setVisibility(View.VISIBLE);
            mTextViewNoWeatherStatus.setVisibility(View.GONE);
            mExistWeather = true;
        }


    }

    /**
     * Posts a new record built on an empty JSON object; this local object hides the field of the
     * same name, so no fetched data is mixed in.
     */
    private void sendPostRequest() throws JSONException {

        JSONObject object = new JSONObject();
        MessageBox.showLoading(mActivity, "", "", false);
        final RequestBody body = RequestBody.create(MediaType.parse("application/json"), getWeatherDetailsAsJson(object));
        mAPIService.addWeather(body, ValueKeeper.getToken(mActivity)).enqueue(new Callback<Weather>() {
            @Override
            public void onResponse(Call<Weather> call, Response<Weather> response) {
                MessageBox.hideLoading(mActivity, true);
                int statusCode = response.code();
                // Any status from 200 to 219 counts as success, and the reload then sets
                // mExistWeather, so a second add is refused.
                if (statusCode >= 200 && statusCode < 220) {
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.weather_status_inserted_successfully), Toast.LENGTH_LONG);
                    getWeather();
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<Weather> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });

    }

    /**
     * Checks in order and stops at the first failure with a toast. The checks are: existing record
     * when not editing, placeholder climate, placeholder atmosphere, unparsable temperatures, then
     * minimum above maximum.
     */
    private boolean isValid() {

        if (mExistWeather && !editMode) {
            MethodHelper.showToast(mActivity, getString(R.string.weather_status_exist), Toast.LENGTH_SHORT);
            return false;
        }

        // A spinner still showing its prompt text counts as no choice made; the check compares the
        // shown string, not the position.
        if (mSpinnerWeatherCondition.getSelectedItem().toString().equals(getString(R.string.weather_status))) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_weather_status), Toast.LENGTH_SHORT);
            return false;
        }

        if (mSpinnerAtmosphericSituation.getSelectedItem().toString().equals(getString(R.string.atmosphere_status))) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_atmosphere_status), Toast.LENGTH_SHORT);
            return false;
        }

        try {
            // An empty field or a lone "-" throws NumberFormatException, which the catch reports
            // as missing temperatures.
            minTemp = Integer.valueOf(mEditTextMinTemprature.getText().toString());
            maxTemp = Integer.valueOf(mEditTextMaxTemprature.getText().toString());
        } catch (Exception ex) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_min_and_max_temperature), Toast.LENGTH_SHORT);
            return false;
        }

        // Equal values pass; for example, min 5 and max 5 is valid, while min 6 and max 5 is
        // rejected.
        if (minTemp > maxTemp) {
            MethodHelper.showToast(mActivity, getString(R.string.invalid_min_and_max_temperature), Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }


    /**
     * Writes the form values into the given object, overwriting keys that already exist, and
     * returns it as a JSON string; both "date" and "reportDate" take the report date argument.
     */
    public String getWeatherDetailsAsJson(JSONObject object) throws JSONException {

        object.put("climate", mSpinnerWeatherCondition.getSelectedItemPosition());
        object.put("description", mEditTextDescription.getText().toString());
        object.put("atmosphere", mSpinnerAtmosphericSituation.getSelectedItemPosition());
        object.put("minDegree", minTemp);
        object.put("maxDegree", maxTemp);
        object.put("date", args.get("reportDate"));
        object.put("projectId", args.getString("projectId"));
        object.put("reportDate", args.getString("reportDate"));
        // Only new records get an initial verify of 0 and lastUserLevel of 1; an edit keeps
        // whatever the server copy holds.
        if (!editMode) {
            object.put("verify", 0);
            object.put("lastUserLevel", 1);
        }

        return object.toString();
    }

    /**
     * Binds the views and reads the arguments. imageButton_check and text_view_project_title are
     * looked up in the host activity, not in this fragment's view.
     */
    private void initializeFields(View view) {
        // mActivity is set first because the activity-level lookups below depend on it.
        mActivity = getActivity();
        mImageButtonCheck = mActivity.findViewById(R.id.imageButton_check);
        mSpinnerWeatherCondition = view.findViewById(R.id.spinner_weather_conditions);
        mSpinnerAtmosphericSituation = view.findViewById(R.id.spinner_atmospheric_situation);
        mEditTextMinTemprature = view.findViewById(R.id.edittext_min_temprature);
        mEditTextMaxTemprature = view.findViewById(R.id.edittext_max_temprature);
        mEditTextDescription = view.findViewById(R.id.edit_text_description);
        mTextViewDescription = view.findViewById(R.id.text_view_description);
        mRelativeWeather = view.findViewById(R.id.relative_weather);
        mLinearAddWeather = view.findViewById(R.id.linear_add_weather);
        mTextViewWeather = view.findViewById(R.id.text_view_weather);
        mTextViewWeather2 = view.findViewById(R.id.text_view_weather2);

        mTextViewMaxTemp = view.findViewById(R.id.text_view_max_temp);
        mTextViewMinTemp = view.findViewById(R.id.text_view_min_temp);
        mTextViewDate = view.findViewById(R.id.text_view_date);
        mTextViewNoWeatherStatus = view.findViewById(R.id.textView_no_weather_status);
        mImageViewWeather = view.findViewById(R.id.image_view_cloud);
        mImageViewEdit = view.findViewById(R.id.image_view_edit);
        mButtonAccept = view.findViewById(R.id.button_accept);


        // getArguments must not be null here, since the access level, names, project id and report
        // date all come from it.
        args = getArguments();
        accessLevel = (AccessLevel) args.getSerializable("accessLevel");

        // Builds a three-line title from the company, the project and the report date. The date is
        // converted to the Persian calendar when the phone language is "fa".
        String title = getString(R.string.company) +
                " " + args.getString("companyName") + "\n" +
                getString(R.string.project) + " " +
                args.getString("projectName") + " \n" +
                getString(R.string.weather_report) + " ";
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
            title = title + MethodHelper.convertGregDateToPersian(args.getString("reportDate"));
        } else {
            title = title + args.getString("reportDate");
        }

        TextView mTextViewProjectTitle = ((TextView) mActivity.findViewById(R.id.text_view_project_title));
        mTextViewProjectTitle.setText(title);

        mAPIService = ApiUtils.getAPIService();
        // These values are reset on every view creation, so a recreated view starts in add mode
        // with no record known.
        mExistWeather = false;
        ImageButton mImageButton = mActivity.findViewById(R.id.imageButton_check);
        // The shared check button stays hidden until getWeather decides its visibility from the
        // loaded record.
        mImageButton.setVisibility(View.GONE);
        editMode = false;


        mImageViewDelete = view.findViewById(R.id.image_view_delete);
    }

    /**
     * Deletes the given record using the project id held by ValueKeeper, not the one in the
     * arguments; on success the fragment leaves the back stack.
     */
    private void deleteWeather(Weather weather){
        ApiUtils.getAPIService().deleteWeather(weather.getId(), ValueKeeper.getProjectId(mActivity), ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()){
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.weather_has_been_deleted), Toast.LENGTH_LONG);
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


}
