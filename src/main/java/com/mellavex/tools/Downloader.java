package com.mellavex.tools;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader extends Thread {

    public interface OnDownloadComplete {
        void onComplete(String localFilePath);

        void onFailed(Throwable e);

        void onCanceled();
    }

    private final String url;
    private final OnDownloadComplete listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Downloader(String url, OnDownloadComplete listener) {
        this.url = url;
        this.listener = listener;
    }

    public static Downloader init(Activity activity, String url, OnDownloadComplete listener) {
        return new Downloader(url, listener);
    }

    @Override
    public void run() {
        File file = null;
        try {
            File dir = new File(ValueKeeper.DOWN_PATH);
            dir.mkdirs();
            file = new File(dir, Uri.parse(url).getLastPathSegment());
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() / 100 != 2)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (isInterrupted()) {
                        out.close();
                        file.delete();
                        handler.post(listener::onCanceled);
                        return;
                    }
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            String path = file.getAbsolutePath();
            handler.post(() -> listener.onComplete(path));
        } catch (Exception e) {
            if (file != null)
                file.delete();
            handler.post(() -> listener.onFailed(e));
        }
    }
}
