/*
 * Displays the static about-us layout as a BaseActivity screen, with no further logic or state.
 */
package com.mellavex.DRP.drawer;

import android.os.Bundle;

import com.mellavex.DRP.R;
import com.mellavex.tools.BaseActivity;

public class ActivityAboutUs extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_about_us);
    }
}
