/*
 * Confirms a newly registered mobile number with a code the user types. onCreate reads the pending
 * registration from the local database. On accept, a non-empty code is sent with that record's
 * phone number and user id. A successful reply clears the stored record, copies its fields into
 * ValueKeeper and restarts the app at the login screen with the credentials filled in.
 */
package com.mellavex.DRP.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityAccountActivation extends BaseActivity {

    private Activity mActivity;

    private EditText mEditTextCode;

    private Register mRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_activation);

        mActivity = this;

        mEditTextCode = findViewById(R.id.edit_text_code);

        // mRegister is loaded once and used later by validateCode and saveUserDetails; this screen
        // expects a registration to have been stored before it opens.
        mRegister = Database.getInstance(mActivity).getUserDetails();

        findViewById(R.id.button_accept).setOnClickListener(v -> {

            // The code is trimmed, so input made only of spaces counts as empty and isValid
            // rejects it.
            String str = mEditTextCode.getText().toString().trim();

            if (isValid(str)) {
                validateCode(str);
            }
        });

        FontHelper.applyTypefaceToAll(getWindow().getDecorView(), this);
    }

    private boolean isValid(String str) {

        if (str.length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.please_enter_validation_code), Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }

    private void validateCode(String code) {

        // A loading dialog covers the request; onResponse hides it before handling either outcome.
        MessageBox.showLoading(mActivity, "", "", true);

        String mobile = mRegister.getPhoneNumber();
        String userID = mRegister.getId();

        ApiUtils.getAPIService().confirmMobile(mobile, code, userID).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                MessageBox.hideLoading(mActivity);

                if (response.isSuccessful()) {

                    MethodHelper.showToast(mActivity, getString(R.string.your_account_has_been_activated), Toast.LENGTH_LONG);

                    // The stored record is deleted first, but mRegister still holds its in-memory
                    // copy, so saveUserDetails can read every field.
                    Database.getInstance(mActivity).deleteUserDetails();

                    saveUserDetails(mRegister);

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

    private void saveUserDetails(Register details) {

        ValueKeeper.setEmail(details.getEmail(), true, mActivity);
        ValueKeeper.setPassword(details.getPassword(), mActivity, true);
        ValueKeeper.setStrMobile(details.getPhoneNumber(), true, mActivity);
        ValueKeeper.setName(details.getFirstName(), mActivity, true);
        ValueKeeper.setFamily(details.getLastName(), true, mActivity);

        // The new-task and clear-task flags drop this screen and the rest of the back stack. The
        // login screen starts fresh, with the phone number as userName and the password as extras.
        Intent intent = new Intent(mActivity, ActivityLogin.class)
                .putExtra("userName", details.getPhoneNumber())
                .putExtra("password", details.getPassword())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}
