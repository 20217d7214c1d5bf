package com.mellavex.tools;

import android.app.Activity;

import com.mellavex.DRP.R;

public class DownloadAPK {

    private final Activity activity;

    public DownloadAPK(Activity activity) {
        this.activity = activity;
    }

    public void downloadFile(String url) {
        MessageBox.showLoading(activity, "", "", false);
        Downloader.init(activity, url, new Downloader.OnDownloadComplete() {
            @Override
            public void onComplete(String localFilePath) {
                MessageBox.hideLoading(activity);
                Utils.installAPK(activity, localFilePath);
            }

            @Override
            public void onFailed(Throwable e) {
                MessageBox.hideLoading(activity);
                Utils.showToast(activity, Utils.Type.ERROR, Utils.Duration.SHORT, R.string.error_in_download_file);
            }

            @Override
            public void onCanceled() {
                MessageBox.hideLoading(activity);
            }
        }).start();
    }
}
