package com.mellavex.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.mellavex.DRP.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

    public static void shareApk(Activity activity) {
        File apk = new File(activity.getCacheDir(), ValueKeeper.ApkName + ".apk");
        try (InputStream in = new FileInputStream(activity.getApplicationInfo().sourceDir);
             OutputStream out = new FileOutputStream(apk)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
        } catch (Exception e) {
            LogHelper.showErrorLog(LogHelper.getTag(), e.getMessage());
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, "com.mellavex.fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("application/vnd.android.package-archive")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_application)));
    }
}
