/*
 * Middle step of the forgot-password flow: it sends the code the user typed, together with the
 * mobile number passed in by FragMobileNumber, to the server for checking. A successful response
 * body is taken as the user id and stored under "userId" in the same arguments bundle. That bundle
 * is then handed to a new FragChangePassword through the host activity's addFragment. The host
 * must be an ActivityForgetPassword, since the activity is cast to that type.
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
import com.mellavex.DRP.base.ActivityForgetPassword;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragConfirmationCode extends Fragment {
    private Activity mActivity;
    /**
     * Arguments received from the previous step; the bundle is extended in place rather than
     * copied, so the next fragment sees both "Mobile" and "userId".
     */
    private Bundle mArgs;
    private EditText mEditTextCode;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_confirmation_code, container, false);

        mActivity = getActivity();
        mEditTextCode = v.findViewById(R.id.edit_text_code);
        mArgs = getArguments();

        v.findViewById(R.id.button_accept).setOnClickListener(v1 -> {
            String validationCode = mEditTextCode.getText().toString().trim();
            if (this.isValid(validationCode))
                validateCode(validationCode);
        });

        FontHelper.applyTypefaceToAll(v, mActivity);

        return v;

    }

    /**
     * Only emptiness is checked; any non-empty trimmed text is sent, whatever its length or
     * characters.
     */
    private boolean isValid(String code) {
        if (code.length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.please_enter_validation_code), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    private void validateCode(String vCode) {
        MessageBox.showLoading(mActivity, "", "", true);

        // The key is "Mobile" with a capital M, matching what FragMobileNumber writes.
        String mobile = this.mArgs.getString("Mobile");

        Call<String> call = ApiUtils.getAPIService().confirmCodeForForgotPassword(mobile, vCode);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                MessageBox.hideLoading(mActivity);
                // On a 2xx status the plain string body becomes the userId that the next step
                // sends as UserID. Any other status is passed whole to MethodHelper.handleFailed,
                // unlike the fixed toasts used in the other two steps.
                if (response.isSuccessful()) {
                    mArgs.putString("userId", response.body());
                    Fragment frag = new FragChangePassword();
                    frag.setArguments(mArgs);
                    ((ActivityForgetPassword) mActivity).addFragment(frag);
                } else
                    MethodHelper.handleFailed(mActivity, response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

}
