// Stand-in for Firebase JobDispatcher's GooglePlayDriver: schedules each job as an AlarmManager alarm that starts its JobService.
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class GooglePlayDriver implements Driver {

    private final Context context;
    // Remembers each tag's service, which cancel(tag) needs to rebuild the same PendingIntent.
    private final SharedPreferences services;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
        services = this.context.getSharedPreferences("com.firebase.jobdispatcher", Context.MODE_PRIVATE);
    }

    /**
     * Schedules through AlarmManager rather than Google Play services, and always reports success.
     */
    @Override
    public int schedule(Job job) {
        services.edit().putString(job.getTag(), job.getService().getName()).apply();
        Intent intent = new Intent(context, job.getService())
                .putExtra(JobService.EXTRA_TAG, job.getTag())
                .putExtra(JobService.EXTRA_EXTRAS, job.getExtras());
        JobTrigger trigger = job.getTrigger();
        // The same tag gives the same PendingIntent, so the new alarm replaces the earlier one.
        alarmManager().setWindow(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + trigger.windowStart * 1000L,
                (trigger.windowEnd - trigger.windowStart) * 1000L, pendingIntent(job.getTag(), intent));
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }

    @Override
    public int cancel(String tag) {
        String service = services.getString(tag, null);
        if (service != null) {
            PendingIntent operation = pendingIntent(tag, new Intent().setClassName(context, service));
            alarmManager().cancel(operation);
            operation.cancel();
            services.edit().remove(tag).apply();
        }
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    private PendingIntent pendingIntent(String tag, Intent intent) {
        return PendingIntent.getService(context, tag.hashCode(), intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
