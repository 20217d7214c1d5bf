/*
 * Gives every activity that extends it a base context passed through LocaleHelper.
 */
package com.mellavex.tools;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the wrapped context is in place from the
        // activity's first step.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
