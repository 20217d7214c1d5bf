/*
 * Final step of the forgot-password flow: it reads a new password twice, checks it locally, then
 * posts it with the user id from the confirmation-code step to the reset endpoint. onCreateView
 * connects the accept button to isValid. Only when that check passes does it call changePassword,
 * which sends the request asynchronously. The arguments bundle must already hold a "userId"
 * string, put there by FragConfirmationCode. On a successful response the whole hosting activity
 * is finished rather than this fragment being removed.
 */
package com.mellavex.fragments.password;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragChangePassword extends Fragment {
    private Activity mActivity;
    private EditText mEditTextNewPassword, mEditTextConfirmNewPassword;
    /**
     * Arguments bundle kept from onCreateView so that the later click handler can read "userId"
     * when it builds the request body.
     */
    private Bundle mArgs;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_change_password, container, false);

        initializeFields(v);
        mArgs = getArguments();

        v.findViewById(R.id.button_accept).setOnClickListener(v1 -> {
            // Both inputs are trimmed before checking, so leading or trailing spaces never count
            // toward the six-character minimum and are never sent to the server.
            String password = mEditTextNewPassword.getText().toString().trim();
            String confirmPassword = mEditTextConfirmNewPassword.getText().toString().trim();

            if (isValid(password, confirmPassword))
                changePassword(password);
        });

        FontHelper.applyTypefaceToAll(v, mActivity);

        return v;
    }

    private void initializeFields(View v) {
        mActivity = getActivity();
        mEditTextNewPassword = v.findViewById(R.id.edit_text_new_password);
        mEditTextConfirmNewPassword = v.findViewById(R.id.edit_text_confirm_new_password);
    }


    private void changePassword(String newPass) {
        // Shown before the request body is built; onResponse hides it before reporting the
        // outcome.
        MessageBox.showLoading(mActivity, "", "", true);

        String json = new String();

        try {
            // ConfirmPassword reuses newPass because isValid has already required the two fields
            // to match; UserID is read from the arguments under the key "userId".
            json = new JSONObject()
                    .put("NewPassword", newPass)
                    .put("ConfirmPassword", newPass)
                    .put("UserID", mArgs.getString("userId"))
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON string is sent as a raw body with an application/json content type instead of
        // through a converter.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);

        Call<ResponseBody> call = ApiUtils.getAPIService().resetPassword(body);
        // Retrofit on Android delivers these callbacks on the main thread, so the toasts and
        // finish() below can be called directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                MessageBox.hideLoading(mActivity);

                // Any 2xx status counts as success; the response body is never read.
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.password_change_successfully), Toast.LENGTH_LONG);
                    // Finishing the activity closes the one that hosts all three steps, so the
                    // mobile-number and code screens close too.
                    mActivity.finish();
                } else
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.error_has_occurred_Please_try_again), Toast.LENGTH_SHORT);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Length is checked before equality, so a short password reports only the length message. For
     * example, "abc12" (5 characters) fails the first test even when the confirmation matches.
     * "abc123" confirmed as "abc124" passes the length test and fails on equality.
     */
    private boolean isValid(String pass, String confirmPassword) {
        if (pass.length() < 6) {
            MethodHelper.showToast(mActivity, getString(R.string.password_must_be_at_least_six_chars_long), Toast.LENGTH_SHORT);
            return false;
        }

        if (!pass.equals(confirmPassword)) {
            MethodHelper.showToast(mActivity, getString(R.string.confirm_password_is_not_valid), Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }
}
