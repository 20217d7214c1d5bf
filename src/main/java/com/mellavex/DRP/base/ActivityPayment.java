/*
 * Shows a payment page whose URL arrives in the "address" intent extra, in a WebView with a
 * read-only address line that follows each finished page load. The user can leave only through the
 * close button: back shows a hint, and close asks for confirmation before restarting
 * ActivityLoading in a fresh task, which reloads company data.
 */
package com.mellavex.DRP.base;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mellavex.DRP.R;
import com.mellavex.tools.BaseActivity;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;

public class ActivityPayment extends BaseActivity implements View.OnClickListener {

    private Activity mActivity;
    private WebView mWebViewPayment;
    private ImageButton mImageButtonClose;
    private TextView mTextViewAddress;

    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView; here it also comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initializeFields();
        webViewConfig();
        // Shows the starting URL right away; onPageFinished later replaces it with the page
        // actually loaded, e.g. after a redirect.
        mTextViewAddress.setText(address);
        mWebViewPayment.loadUrl(address);
        FontHelper.applyTypefaceToAll(getWindow().getDecorView(), FontHelper.getTypeFace(mActivity));
    }

    private void initializeFields() {
        mActivity = this;
        mWebViewPayment = findViewById(R.id.webView_payment);
        mImageButtonClose = findViewById(R.id.imageButton_close);
        mImageButtonClose.setOnClickListener(this);
        mTextViewAddress = findViewById(R.id.textView_address);
        address = getIntent().getStringExtra("address");
    }

    private void webViewConfig() {
        // Overview mode with a wide viewport fits the page width to the screen; pinch zoom stays
        // enabled while the on-screen zoom buttons are hidden.
        mWebViewPayment.getSettings().setLoadWithOverviewMode(true);
        mWebViewPayment.getSettings().setUseWideViewPort(true);
        mWebViewPayment.getSettings().setBuiltInZoomControls(true);
        mWebViewPayment.getSettings().setDisplayZoomControls(false);
        mWebViewPayment.getSettings().setJavaScriptEnabled(true);
        mWebViewPayment.setWebViewClient(new WebViewClient(){
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel(); // Refuse pages with invalid SSL certificates
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs for every finished load, so the address line always shows the latest
                    // URL, not the one passed in.
                    mTextViewAddress.setText(url);
                }
        });
    }

    @Override
    public void onBackPressed() {
        // Back only shows the hint, so the back key never pops this activity.
        MethodHelper.showToast(mActivity, getString(R.string.use_X_key_to_exit), MethodHelper.MESSAGE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageButton_close) {
            MessageBox.show(mActivity, getString(R.string.notice), getString(R.string.sure_to_exit_from_this_page), MessageBox.MessageBoxButtons.yesNo, new Runnable() {
                @Override
                public void run() {
                    // CLEAR_TASK with NEW_TASK removes this page and everything below it before
                    // ActivityLoading starts. No action is passed for the other dialog choices.
                    startActivity(new Intent(mActivity, ActivityLoading.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }, null, null);
        }
    }
}
