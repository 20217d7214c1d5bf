/*
 * Runs as a Firebase JobDispatcher job that turns a scheduled reminder into a system notification.
 * onStartJob reads the reminder as JSON from the job's "reminder" extra, posts it through
 * sendNotification, then cancels its own tag. Tapping the notification or its action opens
 * DialogNotification with the reminder attached.
 */
package com.mellavex.DRP;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.gson.Gson;
import com.mellavex.DRP.base.DialogNotification;
import com.mellavex.models.ReminderEntity;

public class NotificationService extends JobService {

    /*
     * If you return true on this method, you should call "jobFinished()"
     * when you are finished working in another thread
     */
    @Override
    public boolean onStartJob(JobParameters job) {
        sendNotification(getApplicationContext(),
                new Gson().fromJson(job.getExtras().getString("reminder"), ReminderEntity.class));
        // Cancelling by the job's own tag after the first run stops the dispatcher from running
        // this job again.
        new FirebaseJobDispatcher(new GooglePlayDriver(getApplicationContext())).cancel(job.getTag());
        return false;
    }

    /*
     * method for Sending Notification
     * */
    public void sendNotification(Context context, ReminderEntity reminderEntity) {
        //for Opening a dialog if notification selected
        Intent intent = new Intent(context, DialogNotification.class);
        // Passing the entity itself requires ReminderEntity to be Serializable or Parcelable for
        // this putExtra overload.
        intent.putExtra("reminder", reminderEntity);
        // The time-based request code gives each notification a distinct PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(reminderEntity.getTitle())
                .setContentText(reminderEntity.getStatetment())
                .setSmallIcon(R.drawable.ic_reminder_notif)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_drp))
                .setSound(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
                .setShowWhen(true)
                .addAction(android.R.drawable.ic_menu_view, context.getResources().getString(R.string.show_more), pendingIntent)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setStyle(new NotificationCompat.BigTextStyle().bigText(reminderEntity.getTitle()));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Because the ID is fixed, a new reminder replaces one that is still showing instead
            // of stacking beside it.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }

    /**
     * Returning false tells the dispatcher not to retry the job if it is stopped early.
     */
    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
