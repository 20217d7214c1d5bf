/*
 * Collects a new account's details, checks them locally and posts them as a JSON body to the
 * register endpoint. The birth date is picked on a Persian calendar, shown in that form on its
 * button and kept as a Gregorian string for the request. A successful reply is stored in the local
 * database with the typed password set on it. ActivityAccountActivation and the login screen later
 * read that record, and the activation screen opens next.
 */
package com.mellavex.DRP.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.mellavex.DRP.R;
import com.mellavex.database.Database;
import com.mellavex.models.Register;
import com.mellavex.tools.BaseActivity;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.PersianCalendar;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.zenkun.datetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityRegister extends BaseActivity {

    private Activity mActivity;

    /**
     * A snapshot of the form taken by doRegister; isValid and getUserDetailsAsJsonString read only
     * these fields, never the views.
     */
    private String mPassword, mConfirmPassword, mFirstName, mLastName, mJobTitle, mEmail, mMobile;

    private EditText mEditTextMail, mEditTextPassword, mEditTextConfirmPassword, mEditTextFirstName, mEditTextLastName, mEditTextJobTitle, mEditTextMobile;
    private Button mButtonConfirmRegister, BirthDateButton;
    /**
     * Null until a date is picked; JSONObject.put with a null value removes the key, so the
     * request then carries no birthDate.
     */
    private String BirthDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initializeFields();

        mButtonConfirmRegister.setOnClickListener(v -> doRegister());

        FontHelper.applyTypefaceToAll(getWindow().getDecorView(), this);


        BirthDateButton.setOnClickListener(view -> {
            // The picker opens at the current PersianCalendar date, with 1 added to its month
            // field. The callback's year, month and day are Persian. The Gregorian form, joined
            // with "-", goes to the request, while the Persian one is shown on the button.
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance((view1, year, monthOfYear, dayOfMonth) -> {
                BirthDate = MethodHelper.persianToGregorianDate(year, monthOfYear, dayOfMonth, "-");

                // Month and day are padded to two digits; month 3 and day 7 read as year/03/07.
                BirthDateButton.setText(String.format("%s/%s/%s", year,
                        monthOfYear < 10 ? "0" + monthOfYear : monthOfYear,
                        dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth));
            }, new PersianCalendar().get(Calendar.YEAR),
                    new PersianCalendar().get(Calendar.MONTH) + 1,
                    new PersianCalendar().get(Calendar.DAY_OF_MONTH));

            // The tag only names the dialog fragment in the fragment manager.
            datePickerDialog.show(getSupportFragmentManager(), "mEndDate");
        });
    }

    private void doRegister() {

        // Password, confirmation and mobile are trimmed when read; names, job title and email keep
        // their spaces and are trimmed only for the checks.
        mEmail = mEditTextMail.getText().toString();
        mPassword = mEditTextPassword.getText().toString().trim();
        mConfirmPassword = mEditTextConfirmPassword.getText().toString().trim();
        mFirstName = mEditTextFirstName.getText().toString();
        mLastName = mEditTextLastName.getText().toString();
        mJobTitle = mEditTextJobTitle.getText().toString();
        mMobile = mEditTextMobile.getText().toString().trim();

        if (isValid()) {
            try {
                // The loading dialog goes up before the request is built and is hidden in
                // onResponse.
                MessageBox.showLoading(mActivity, "", "", true);
                sendPostRequest();
            } catch (JSONException e) {
                Log.e("TAG", e.getMessage());
            }
        }
    }

    private void sendPostRequest() throws JSONException {

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), getUserDetailsAsJsonString());

        ApiUtils.getAPIService().registerUser(body).enqueue(new Callback<Register>() {
            @Override
            public void onResponse(@NonNull Call<Register> call, @NonNull Response<Register> response) {

                MessageBox.hideLoading(mActivity);

                if (response.isSuccessful()) {

                    MethodHelper.showToast(mActivity, getString(R.string.successfully_registration), Toast.LENGTH_LONG);

                    // The returned Register gets the locally typed password set on it. Activation
                    // and login later read the password from this stored record.
                    Database.getInstance(mActivity).insertUserDetails(response.body().setPassword(mPassword));
                    // The activation screen opens on top of this one, which stays on the back
                    // stack.
                    startActivity(new Intent(mActivity, ActivityAccountActivation.class));
                } else {

                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Register> call, @NonNull Throwable t) {


                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * The keys here are the field names the register endpoint receives; confirmPassword is sent
     * alongside password.
     */
    private String getUserDetailsAsJsonString() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("email", mEmail);
        jsonObject.put("password", mPassword);
        jsonObject.put("confirmPassword", mConfirmPassword);
        jsonObject.put("firstName", mFirstName);
        jsonObject.put("lastName", mLastName);
        jsonObject.put("jobTitle", mJobTitle);
        jsonObject.put("phoneNumber", mMobile);
        jsonObject.put("birthDate", BirthDate);

        return jsonObject.toString();
    }

    private void initializeFields() {
        mActivity = this;

        mEditTextMail = findViewById(R.id.txtEmail);
        mEditTextPassword = findViewById(R.id.txtPasswordRegister);
        mEditTextConfirmPassword = findViewById(R.id.txtConfirmPasswordRegister);
        mEditTextFirstName = findViewById(R.id.txtFirstName);
        mEditTextLastName = findViewById(R.id.txtLastName);
        mEditTextJobTitle = findViewById(R.id.txtJobTitle);
        mEditTextMobile = findViewById(R.id.txtPhone);
        mButtonConfirmRegister = findViewById(R.id.btnConfirmRegister);
        BirthDateButton = findViewById(R.id.txtBirthDate);

        mEditTextFirstName.requestFocus();
    }

    private boolean isValid() {

        // Checks run in order, and the first failure shows its message and returns, so one problem
        // is reported per tap. Here the passwords must match and be non-empty.
        if (!mPassword.equals(mConfirmPassword) || mPassword.trim().length() <= 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_correct_password), Toast.LENGTH_SHORT);
            return false;
        }

        if (mFirstName.trim().length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_your_first_name), Toast.LENGTH_SHORT);
            return false;
        }

        if (mLastName.trim().length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_your_last_name), Toast.LENGTH_SHORT);
            return false;
        }
        if (mMobile.trim().length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_your_phone_number), Toast.LENGTH_SHORT);
            return false;
        }
        if (mEmail.trim().length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_your_email_address), Toast.LENGTH_SHORT);
            return false;
        }

        if (mJobTitle.trim().length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_your_job_title), Toast.LENGTH_SHORT);
            return false;
        }

        // Length rules come after the emptiness checks: at least 2 characters for the first name
        // and 4 for the last name, after trimming.
        if (mFirstName.trim().length() < 2) {
            MethodHelper.showToast(mActivity, getString(R.string.valid_first_name_length_register), Toast.LENGTH_SHORT);
            return false;
        }

        if (mLastName.trim().length() < 4) {
            MethodHelper.showToast(mActivity, getString(R.string.valid_last_name_length_register), Toast.LENGTH_SHORT);
            return false;
        }

        // The mobile must start with 09 and have at least 11 characters, so a 10-character number
        // beginning with 09 is rejected.
        if (mMobile.trim().length() < 11 || !mMobile.startsWith("09")) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_mobile_number_correctly), Toast.LENGTH_SHORT);
            return false;
        }

        // The email only needs an "@" and a "." somewhere; their order is not checked, so "a.b@c"
        // also passes.
        if (!mEmail.contains("@") || !mEmail.contains(".")) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_email_correctly), Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }
}
