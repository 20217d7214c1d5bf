/*
 * Opens the link in the URL extra with any app that handles ACTION_VIEW, then finishes at once, so
 * this activity only hands the link on and shows an empty layout meanwhile.
 */
package com.mellavex.oneSignal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mellavex.DRP.R;
import com.mellavex.tools.Args;
import com.mellavex.tools.BaseActivity;

public class ActGoToAddress extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        setContentView(layout);
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra(Args.URL)));
            startActivity(browserIntent);
        } catch (Exception e) {
            if (getIntent().getStringExtra(Args.URL).contains("bazaar://details?id")) {
                Toast.makeText(this, getString(R.string.please_install_bazar_on_your_device), Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }



}
