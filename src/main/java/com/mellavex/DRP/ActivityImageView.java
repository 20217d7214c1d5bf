package com.mellavex.DRP;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mellavex.models.Picture;
import com.mellavex.tools.BaseActivity;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityImageView extends BaseActivity {
    private Activity mActivity;
    private WebView mWebView;
    private FloatingActionButton mFabVerify;
    private FloatingActionButton mFabDelete;
    private String pictureId;
    private Picture mPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_image_view);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        initializeFields();
        // The "verify" extra being true hides the verify button; the screen is assumed to be
        // opened for an already verified picture.
        if (getIntent().getBooleanExtra("verify", false))
            mFabVerify.setVisibility(View.INVISIBLE);
        else
            mFabVerify.setVisibility(View.VISIBLE);

        TextView mTextViewTitle = findViewById(R.id.text_view_image_title);
        mTextViewTitle.setText(mPicture.getPictureName());
        // The picture is shown in a WebView so that pinch zoom can be used. Wide viewport plus
        // overview mode fit the image to the screen, and the on-screen zoom buttons are hidden.
        mWebView.loadUrl(mPicture.getPicturePath());
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mFabVerify.setOnClickListener(v -> {
            verifyPicture(mPicture.getId());
        });
        mFabDelete.setOnClickListener((v) -> {
            MessageBox.show(mActivity,"", mActivity.getResources().
                    getString(R.string.are_you_sure_to_delete_this_image),
                    MessageBox.MessageBoxButtons.yesNo, () -> {
                        // Deletes the picture from the intent extra again, not mPicture; both come
                        // from the same "image" extra.
                        deletePicture((Picture) getIntent().getSerializableExtra("image"));
                    }, null, null);
        });
        FontHelper.applyTypefaceToAll(getWindow().getDecorView(),
                FontHelper.getTypeFace(mActivity));
    }

    private void initializeFields() {
        mActivity = this;
        mWebView = findViewById(R.id.webViewImageLoader);
        mFabVerify = findViewById(R.id.fab_verify);
        mFabDelete = findViewById(R.id.fab_delate);
        // Without the "image" extra mPicture stays null, and the next line and onCreate
        // dereference it.
        if(getIntent().hasExtra("image"))
            mPicture = (Picture) getIntent().getSerializableExtra("image");
        // Delete is hidden once a picture is verified (any nonzero verify value) or for access
        // level 4.
        mFabDelete.setVisibility(mPicture.getVerify() != 0 || getIntent().getIntExtra("accessLevel", 0) == 4
                ? View.INVISIBLE : View.VISIBLE);
    }

    private void verifyPicture(String pictureId) {
        ApiUtils.getAPIService()
                .verifyPictureById(pictureId, getIntent().getStringExtra("projectId"),
                        ValueKeeper.getToken(mActivity))
                .enqueue(new Callback<Picture>() {
                    @Override
                    public void onResponse(Call<Picture> call, Response<Picture> response) {
                        if (response.isSuccessful()) {
                            MethodHelper.showToast(mActivity, getString(R.string.image_confirmed), Toast.LENGTH_LONG);
                            // The screen closes only after the server confirms; on error it stays
                            // open and handleFailed reports the failure.
                            mActivity.finish();
                        } else {
                            MethodHelper.handleFailed(mActivity, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<Picture> call, Throwable t) {
                        MethodHelper.handleError(mActivity, t);
                    }
                });
    }

    private void deletePicture(Picture picture){
        ApiUtils.getAPIService().deletePicture(picture.getId(),
                        ValueKeeper.getToken(mActivity))
                .enqueue(new Callback<ArrayList<Picture>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Picture>> call, Response<ArrayList<Picture>> response) {
                        if (response.isSuccessful()) {
                            MethodHelper.showToast(mActivity, getString(R.string.image_has_been_deleted), Toast.LENGTH_LONG);
                            finish();
                        } else {
                            MethodHelper.handleFailed(mActivity, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Picture>> call, Throwable t) {
                        MethodHelper.handleError(mActivity, t);
                    }
                });
    }
}
