package com.mellavex.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ProgressBar;

import com.mellavex.DRP.R;

import java.util.WeakHashMap;

public class MessageBox {

    public enum MessageBoxButtons {yesNo, retryCancel}

    private static final WeakHashMap<Activity, Dialog> loadings = new WeakHashMap<>();

    public static void showLoading(Activity activity, String title, String message, boolean cancelable) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;
        Dialog dialog = loadings.get(activity);
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(new ProgressBar(activity));
            if (!"".equals(title))
                builder.setTitle(title);
            if (!"".equals(message))
                builder.setMessage(message);
            dialog = builder.create();
            loadings.put(activity, dialog);
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        if (!dialog.isShowing())
            dialog.show();
    }

    public static void hideLoading(Activity activity) {
        Dialog dialog = activity == null ? null : loadings.remove(activity);
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed())
            dialog.dismiss();
    }

    public static void hideLoading(Activity activity, boolean dismiss) {
        hideLoading(activity);
    }

    public static void show(Activity activity, String title, String message, MessageBoxButtons buttons,
                            Runnable positive, Runnable negative, Runnable third) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;
        boolean yesNo = buttons == MessageBoxButtons.yesNo;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(yesNo ? R.string.yes : R.string.retry, (dialog, which) -> {
                    dialog.dismiss();
                    if (positive != null)
                        positive.run();
                })
                .setNegativeButton(yesNo ? R.string.no : R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    if (negative != null)
                        negative.run();
                });
        if (title != null && !"".equals(title))
            builder.setTitle(title);
        builder.show();
    }
}
