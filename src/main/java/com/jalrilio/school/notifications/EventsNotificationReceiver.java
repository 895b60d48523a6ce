/*
 * Posts a notification for one calendar event when its alarm broadcast arrives, then arms the
 * alarm for that event's next notification. The event id comes in as an intent extra, and the
 * event itself is loaded from EventCache. A user preference can hide the notification, but
 * rescheduling still happens whenever the event is found. Tapping the notification opens
 * EventsActivity.
 */
package com.jalrilio.school.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.jalrilio.school.R;
import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.events.cache.EventCache;
import com.jalrilio.school.events.model.CalendarEvent;

/**
 * A {@link BroadcastReceiver} for event notifications.
 */
public class EventsNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A missing extra yields -1, which means there is no event to look up.
        long eventId = intent.getLongExtra(NotificationExtras.EVENT_ID_KEY, -1);

        if (eventId == -1) {
            return;
        }

        Intent eventActivity = new Intent(context, EventsActivity.class);
        eventActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationScheduler scheduler = new NotificationScheduler(context);
        // The cast keeps only the low 32 bits of the event id. The result serves both as this
        // request code and as the notification id below, so each event gets its own PendingIntent.
        PendingIntent activityPendingIntent = PendingIntent.getActivity(context, (int) eventId, eventActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder eventNotificationBuilder;

        // On Android O and later a notification needs its channel to exist before it is posted, so
        // the channels are created on each broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scheduler.createNotificationChannels(context);
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean showNotification =
                settings.getBoolean("showEventNotification", true);
        EventCache cache = new EventCache(context);
        CalendarEvent cachedEvent = cache.getEvent(eventId);

        // Both conditions must hold to post. A switched-off preference only suppresses display,
        // while an event missing from the cache stops both display and rescheduling.
        if (showNotification && cachedEvent != null) {
            eventNotificationBuilder = new NotificationCompat.Builder(context, "School_events");
            eventNotificationBuilder.setContentIntent(activityPendingIntent);
            eventNotificationBuilder.setContentTitle(cachedEvent.getTitle());
            // An empty description leaves a title-only notification.
            if (cachedEvent.getDescription().length() > 0) {
                eventNotificationBuilder.setContentText(cachedEvent.getDescription());
            }
            // KitKat and older get the PNG icon; newer versions get the other drawable.
            int drawableRes = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) ?
                    R.drawable.logo_notification_png : R.drawable.logo_notification;
            eventNotificationBuilder.setSmallIcon(drawableRes);
            Notification eventNotification = eventNotificationBuilder.build();
            // Posting with the same id a second time for one event replaces the earlier
            // notification instead of adding another.
            notificationManager.notify((int) eventId, eventNotification);
        }
        // Schedule next event notification even if current is not shown
        if (cachedEvent != null) {
            // scheduleEventNotification sets a one-shot alarm, so this call is the only thing that
            // keeps the event's notifications recurring.
            scheduler.scheduleEventNotification(cachedEvent);
        }
    }
}
