/*
 * Shows the daily homework reminder when the repeating alarm set by NotificationScheduler fires.
 * It builds a notification with localized title and text on the homework channel. A tap opens the
 * Homework screen. A preference decides whether it is posted, and nothing is rescheduled here,
 * because the alarm itself repeats daily.
 */
package com.jalrilio.school.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.homework.Homework;

/**
 * A {@link BroadcastReceiver} for homework notifications.
 */
public class HomeworkNotificationReceiver extends BroadcastReceiver {

    public HomeworkNotificationReceiver() {
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent hmIntent = new Intent(context, Homework.class);
        hmIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 2056 is the same number the scheduler uses as the homework alarm's request code and as
        // the notification id below.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 2056, hmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The text comes from the app's chosen locale rather than the system default.
        Resources res = AppUtils.getLocalizedResources(context);

        // Channels must exist on Android O and later before the notify call can show anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (new NotificationScheduler(context)).createNotificationChannels(context);
        }

        // The builder is filled in even when the reminder is switched off; only the notify call
        // depends on the preference.
        NotificationCompat.Builder homeworkNotificationBuilder =
                new NotificationCompat.Builder(context, "School_homework");
        homeworkNotificationBuilder.setContentIntent(contentIntent);
        homeworkNotificationBuilder.setContentTitle(
                res.getString(R.string.title_activity_homework));
        homeworkNotificationBuilder.setContentText(
                res.getString(R.string.notification_homework));
        int drawableRes = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) ?
                R.drawable.logo_notification_png : R.drawable.logo_notification;
        homeworkNotificationBuilder.setSmallIcon(drawableRes);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference is read at each firing, so switching it off does not stop the daily
        // alarm; it only keeps the notification from being posted. It defaults to true until the
        // user changes it.
        boolean hmReminderState =
                settings.getBoolean("hmReminderNotificationState", true);

        if (hmReminderState) {
            Notification homeworkNotification = homeworkNotificationBuilder.build();
            // The fixed id 2056 means each day's reminder replaces the previous one still in the
            // tray.
            notificationManager.notify(2056, homeworkNotification);
        }
    }
}
