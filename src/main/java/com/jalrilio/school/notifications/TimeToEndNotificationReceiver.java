/*
 * Shows the time-to-end reminder when its one-shot alarm fires, then arms the next one, because
 * AlarmManager does not repeat this alarm. Two preferences decide whether the notification is
 * posted; either way a new alarm is set, so the chain keeps going while the reminder is muted.
 * Tapping the notification opens the TimeToEnd screen.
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
import com.jalrilio.school.TimeToEnd;

public class TimeToEndNotificationReceiver extends BroadcastReceiver {

    public TimeToEndNotificationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent tteIntent = new Intent(context, TimeToEnd.class);
        tteIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 2057 matches the time-to-end alarm's request code and the notification id used below.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 2057, tteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Resources res = AppUtils.getLocalizedResources(context);

        // The time-to-end channel must exist on Android O and later before this notification can
        // appear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (new NotificationScheduler(context)).createNotificationChannels(context);
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // If the keys have never been written, the reminder is shown. The switch in
        // NotificationsActivity ("tteReminderNotificationState") turns it off.
        boolean tteReminderState = settings.getBoolean("notification_show_timeToEnd", true)
                && settings.getBoolean("tteReminderNotificationState", true);

        if (tteReminderState) {
            NotificationCompat.Builder timeToEndNotificationBuilder = new NotificationCompat.Builder(context, "School_timeToEnd");
            timeToEndNotificationBuilder.setContentIntent(contentIntent);
            timeToEndNotificationBuilder.setContentTitle(res.getString(R.string.title_activity_time_to_end));
            timeToEndNotificationBuilder.setContentText(res.getString(R.string.notification_time_to_end));
            int drawableRes = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) ? R.drawable.logo_notification_png : R.drawable.logo_notification;
            timeToEndNotificationBuilder.setSmallIcon(drawableRes);
            Notification timeToEndNotification = timeToEndNotificationBuilder.build();

            // The fixed id 2057 means a new reminder replaces any earlier one still shown.
            notificationManager.notify(2057, timeToEndNotification);
            (new NotificationScheduler(context)).updateTimeToEnd(false);
        }
        else {
            (new NotificationScheduler(context)).updateTimeToEnd(true);
        }
    }
}
