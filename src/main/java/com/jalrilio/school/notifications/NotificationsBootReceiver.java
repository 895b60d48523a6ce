package com.jalrilio.school.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms do not survive a reboot. NotificationScheduler enables this receiver, and on
 * BOOT_COMPLETED it sets the homework, time-to-end and event alarms again.
 */
public class NotificationsBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            NotificationScheduler scheduler = new NotificationScheduler(context);
            scheduler.rescheduleNotification(2056);
            scheduler.rescheduleNotification(2057);
            scheduler.scheduleAllEvents();
        }
    }
}
