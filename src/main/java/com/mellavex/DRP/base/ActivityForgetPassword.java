/*
 * Puts FragMobileNumber into R.id.container once, on the first creation, and gives later steps
 * addFragment to swap themselves out, so Back walks back through the earlier steps.
 */
package com.mellavex.DRP.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.fragments.password.FragMobileNumber;
import com.mellavex.tools.BaseActivity;
import com.mellavex.tools.FontHelper;

/**
 * Hosts the forgotten-password steps: mobile number, confirmation code, new password. Each step
 * calls addFragment for the next one; the last step finishes this activity.
 */
public class ActivityForgetPassword extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        // On recreation the fragment manager restores the current step itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new FragMobileNumber())
                    .commit();
        }

        FontHelper.applyTypefaceToAll(getWindow().getDecorView(), this);
    }

    /**
     * replace plus addToBackStack(null) lets Back return to the previous step.
     * commitAllowingStateLoss does not throw if it is called after the state has been saved, e.g.
     * from a network callback, but such a transaction can be lost if the activity is recreated.
     */
    public void addFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
