/*
 * First step of the forgot-password flow: it takes a mobile number, checks its shape, and asks the
 * server to send a code to it by SMS. On success it opens FragConfirmationCode through the host
 * ActivityForgetPassword's addFragment, with a fresh bundle holding the number under "Mobile". Any
 * non-success status is reported as there being no such user. That number is the only state passed
 * forward.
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

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragMobileNumber extends Fragment {
    private Activity mActivity;
    private EditText mEditTextMobile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mobile_number, container, false);

        mActivity = getActivity();
        mEditTextMobile = v.findViewById(R.id.edit_text_mobile);

        v.findViewById(R.id.button_accept).setOnClickListener(v1 -> {
            String mobileNo = mEditTextMobile.getText().toString().trim();
            if (isValid(mobileNo))
                getCode(mobileNo);
        });

        FontHelper.applyTypefaceToAll(v, mActivity);

        return v;

    }

    /**
     * Accepts any trimmed string of at least 11 characters that begins with 09. Characters after
     * the prefix are not checked to be digits, and longer inputs also pass. For example, a
     * 10-character input starting with 09 is rejected, and so is an 11-character input starting
     * with 9.
     */
    private boolean isValid(String mobileNo) {
        if (mobileNo.length() >= 11 && mobileNo.startsWith("09"))
            return true;

        MethodHelper.showToast(mActivity, getString(R.string.enter_correct_phone_number), Toast.LENGTH_SHORT);
        return false;
    }


    private void getCode(String mobileNo) {
        MessageBox.showLoading(mActivity, "", "", true);

        // The number is sent exactly as validated, after trimming.
        Call<ResponseBody> call = ApiUtils.getAPIService().sendSmsForForgotPassword(mobileNo);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                MessageBox.hideLoading(mActivity);
                // mobileNo is captured from getCode's parameter, so the bundle holds the number
                // that was requested even if the text field was edited while the call was running.
                if (response.isSuccessful()) {
                    Fragment frag = new FragConfirmationCode();
                    Bundle args = new Bundle();
                    args.putString("Mobile", mobileNo);
                    frag.setArguments(args);
                    ((ActivityForgetPassword) mActivity).addFragment(frag);
                } else {
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.There_is_no_such_user), Toast.LENGTH_SHORT);
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }
}
