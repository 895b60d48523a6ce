/*
 * Arms and re-arms the app's AlarmManager alarms for three reminders: a daily homework reminder
 * (id 2056), a one-shot time-to-end reminder (id 2057) and per-event reminders keyed by event id.
 * The homework and time-to-end times are kept in default SharedPreferences under the keys "2056"
 * and "2057" as epoch milliseconds. getScheduledTime supplies a 21:00 default and saves it when
 * nothing is stored. Existing alarms are detected by probing for their PendingIntent with
 * FLAG_NO_CREATE. The receivers call back into this class after each firing to schedule the next
 * one.
 */
package com.jalrilio.school.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalrilio.school.TimeToEnd;
import com.jalrilio.school.events.EventDates;
import com.jalrilio.school.events.cache.EventCache;
import com.jalrilio.school.events.model.CalendarEvent;

import java.util.Calendar;

public class NotificationScheduler {

    /**
     * The application context is kept instead of the caller's, so an Activity passed to the
     * constructor is not retained.
     */
    private Context appContext;

    public NotificationScheduler(Context context) {

        appContext = context.getApplicationContext();
    }

    /**
     * With override false an alarm that already exists is left untouched and false is returned.
     * With override true it is replaced, because the later getBroadcast reuses the matching
     * PendingIntent and setRepeating replaces the alarm registered for it.
     */
    private boolean scheduleAlarm(int id, Class cls, long interval, boolean override) {

        Intent nIntent = new Intent(appContext, cls);
        PendingIntent nPendingIntent =
                PendingIntent.getBroadcast(appContext, id, nIntent, PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so a non-null result
        // means this alarm was armed before.
        if (nPendingIntent != null && !override) {
            return false;
        }
        nPendingIntent = PendingIntent.getBroadcast(appContext, id, nIntent, 0);

        AlarmManager a_mgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        Calendar alarmStartTime = Calendar.getInstance();
        Calendar scheduledTime = getScheduledTime(id);
        // Only the hour and minute of the stored time are used, so an old stored date still gives
        // today's slot.
        alarmStartTime.set(Calendar.HOUR_OF_DAY, scheduledTime.get(Calendar.HOUR_OF_DAY));
        alarmStartTime.set(Calendar.MINUTE, scheduledTime.get(Calendar.MINUTE));
        alarmStartTime.set(Calendar.SECOND, 0);

        // If the slot is not later than now, the first firing moves to tomorrow. For example, if
        // it is now 21:30 and the stored time is 21:00, the alarm starts tomorrow at 21:00 and
        // then repeats every interval.
        if (alarmStartTime.getTime().compareTo(Calendar.getInstance().getTime()) <=0) {

            alarmStartTime.add(Calendar.DATE, 1);

        }

        // Set the alarm to start at time
        a_mgr.setRepeating(AlarmManager.RTC_WAKEUP,
                alarmStartTime.getTimeInMillis(), interval,
                nPendingIntent);
        return true;
    }

    /**
     * Any null returned by TimeToEnd.getEndDate is passed on unchanged and handled by
     * scheduleTimeToEnd.
     */
    private Calendar getTimeToEndCalendar(Context context) {

        return TimeToEnd.getEndDate(context);
    }

    /**
     * Only ids 2056 and 2057 are stored; any other id returns 0, which callers treat as "no stored
     * time".
     */
    private long getStoredTime(int id) {
        long dateStored = 0L;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
        switch (id) {
            case 2056:
                dateStored = settings.getLong(String.valueOf(2056), 0L);
                break;
            case 2057:
                dateStored = settings.getLong(String.valueOf(2057), 0L);
                break;
        }
        return dateStored;
    }

    /**
     * True while the stored time-to-end moment still lies in the future, which means its one-shot
     * alarm has not fired yet. Callers in this class reach it only after hasStoredTime(2057), so
     * the default-writing branch of getScheduledTime is not taken from here.
     */
    private boolean isTimeToEndPending() {

        return getScheduledTime(2057).getTime().compareTo(Calendar.getInstance().getTime()) > 0;
    }

    private void enableBootReceiver() {

        ComponentName bootReceiver = new ComponentName(appContext, NotificationsBootReceiver.class);

        PackageManager packageManager = appContext.getPackageManager();
        // Turns on NotificationsBootReceiver at run time. DONT_KILL_APP keeps the running process
        // alive while the component state changes.
        packageManager.setComponentEnabledSetting(
                bootReceiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    private boolean hasStoredTime(int id) {
        return getStoredTime(id) != 0L;
    }

    /**
     * Arms a single, non-repeating alarm at the date TimeToEnd.getEndDate gives, and records that
     * date under 2057 so isTimeToEndPending can later tell whether it has passed. It returns false
     * and changes nothing when no date is available.
     */
    private boolean scheduleTimeToEnd() {
        Intent notificationIntent = new Intent(appContext, TimeToEndNotificationReceiver.class);

        Calendar scheduledTime = getTimeToEndCalendar(appContext);
        if (scheduledTime == null) {
            return false;
        }
        PendingIntent contentIntent =
                PendingIntent.getBroadcast(appContext, 2057, notificationIntent, 0);
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        saveScheduledTime(2057, scheduledTime);
        alarmManager.set(AlarmManager.RTC_WAKEUP, scheduledTime.getTimeInMillis(), contentIntent);
        // Calendar.MONTH counts from 0, so 1 is added to log the usual month number.
        String logMsg = "TimeToEnd notification is created for " +
                (scheduledTime.get(Calendar.MONTH) + 1) + "." +
                scheduledTime.get(Calendar.DAY_OF_MONTH) + " " +
                scheduledTime.get(Calendar.HOUR_OF_DAY) + ":" +
                scheduledTime.get(Calendar.MINUTE);
        Log.d("School_notification", logMsg);
        return true;
    }

    /**
     * Never returns null. When nothing is stored, the result is the next 21:00:00 (today if still
     * ahead, otherwise tomorrow), and that value is saved, so later calls return the same moment.
     * For ids other than 2056 and 2057 the save is refused, so the default is recomputed on each
     * call.
     */
    public Calendar getScheduledTime(int id) {
        long time = getStoredTime(id);
        Calendar scheduledTime = Calendar.getInstance();
        if (time == 0L) {
            scheduledTime = Calendar.getInstance();
            //Set default time
            scheduledTime.set(Calendar.HOUR_OF_DAY, 21);
            scheduledTime.set(Calendar.MINUTE, 0);
            scheduledTime.set(Calendar.SECOND, 0);

            if (scheduledTime.getTime().compareTo(Calendar.getInstance().getTime()) <=0) {
                scheduledTime.add(Calendar.DATE, 1);
            }
            saveScheduledTime(id, scheduledTime);
        }
        else {
            scheduledTime.setTimeInMillis(time);
        }
        return scheduledTime;
    }

    /**
     * Arms the homework and time-to-end alarms only where none exists yet, then enables the boot
     * receiver. Calling it repeatedly does not duplicate alarms.
     */
    public void scheduleAllNotifications() {
        //Homework reminder
        String logMsg;
        Intent notificationIntent = new Intent(appContext, HomeworkNotificationReceiver.class);
        PendingIntent contentIntent =
                PendingIntent.getBroadcast(appContext, 2056, notificationIntent, PendingIntent.FLAG_NO_CREATE);
        boolean scheduledOK = false;
        if (contentIntent == null) {
            NotificationScheduler scheduler = new NotificationScheduler(appContext);
            // A second scheduler over the same application context behaves the same as this one.
            // scheduleRepeating probes again, and because the probe above found nothing, it arms
            // the alarm.
            scheduledOK = scheduler.scheduleRepeating(2056, HomeworkNotificationReceiver.class, AlarmManager.INTERVAL_DAY);
            // The logged date is the stored value, whose hour and minute match the alarm, although
            // its day may lie in the past.
            Calendar scheduledTime = scheduler.getScheduledTime(2056);
            if (scheduledOK) {
                logMsg = "Homework notification is created for " +
                        (scheduledTime.get(Calendar.MONTH) + 1) + "." +
                        scheduledTime.get(Calendar.DAY_OF_MONTH) + " " +
                        scheduledTime.get(Calendar.HOUR_OF_DAY) + ":" +
                        scheduledTime.get(Calendar.MINUTE) +
                        ", repeating interval: 1 day";
            } else {
                logMsg = "Homework notification is not created";
            }
            Log.d("School_notification", logMsg);
        }

        //TimeToEnd reminder
        notificationIntent = new Intent(appContext, TimeToEndNotificationReceiver.class);
        contentIntent = PendingIntent.getBroadcast(appContext, 2057, notificationIntent, PendingIntent.FLAG_NO_CREATE);

        if (contentIntent == null) {
            // With recreate false, an already pending time-to-end time is left as it is.
            scheduledOK = new NotificationScheduler(appContext).updateTimeToEnd(false);
            if (!scheduledOK) {
                logMsg = "TimeToEnd notification is not created";
                Log.d("School_notification", logMsg);
            }
        }
        enableBootReceiver();
    }

    /**
     * Uses NotificationChannel, which exists only on Android O and later, so callers guard the
     * call with an SDK check. The channel ids must match the ids passed to the
     * NotificationCompat.Builder calls in the three receivers. Recreating an existing channel id
     * does not reset the importance or the user's changes, so it can run on every broadcast.
     */
    public void createNotificationChannels(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel hwChannel =
                new NotificationChannel("School_homework", "Homework", NotificationManager.IMPORTANCE_HIGH);
        hwChannel.enableLights(true);
        hwChannel.enableVibration(true);
        hwChannel.setLightColor(Color.GREEN);
        hwChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(hwChannel);

        NotificationChannel tteChannel =
                new NotificationChannel("School_timeToEnd", "Time To End", NotificationManager.IMPORTANCE_HIGH);
        tteChannel.enableLights(true);
        tteChannel.enableVibration(true);
        tteChannel.setLightColor(Color.GREEN);
        tteChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(tteChannel);

        NotificationChannel eventChannel =
                new NotificationChannel("School_events", "Events", NotificationManager.IMPORTANCE_HIGH);
        eventChannel.enableLights(true);
        eventChannel.enableVibration(true);
        eventChannel.setLightColor(Color.BLUE);
        eventChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(eventChannel);
    }

    /**
     * Extras are not part of PendingIntent matching. Therefore the same component plus the event
     * id as request code finds the alarm that scheduleEventNotification set with the id extra.
     */
    public void cancelEventNotification(CalendarEvent event) {

        Intent notificationIntent =
                new Intent(appContext, EventsNotificationReceiver.class);
        PendingIntent contentIntent =
                PendingIntent.getBroadcast(appContext, (int) event.getId(), notificationIntent, 0);
        AlarmManager alarmManager = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
        // The alarm is cancelled only when the event has no guests; otherwise this method does
        // nothing.
        if (event.getGuests().size() == 0) {
            alarmManager.cancel(contentIntent);
        }
    }

    public boolean scheduleRepeating(int notificationId, Class cls, long interval) {

        return scheduleAlarm(notificationId, cls, interval, false);
    }

    /**
     * Only 2056 and 2057 are written. Any other id returns false, and apply still commits an empty
     * edit. The write is asynchronous, but later reads in the same process see it.
     */
    public boolean saveScheduledTime(int id, Calendar time) {
        boolean result = true;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = settings.edit();
        switch (id) {
            case 2056:
                editor.putLong(String.valueOf(2056), time.getTimeInMillis());
                break;
            case 2057:
                editor.putLong(String.valueOf(2057), time.getTimeInMillis());
                break;
            default:
                result = false;
                break;
        }
        editor.apply();
        return result;
    }

    /**
     * With recreate true, any existing time-to-end alarm is cancelled and a new one is armed from
     * TimeToEnd.getEndDate. Otherwise a new alarm is armed only when no time is stored, or when
     * the stored time has already passed. For example, a stored time from yesterday leads to
     * rescheduling, while one set for tomorrow returns false and keeps the current alarm.
     */
    public boolean updateTimeToEnd(boolean recreate) {
        Intent notificationIntent = new Intent(appContext, TimeToEndNotificationReceiver.class);
        PendingIntent contentIntent =
                PendingIntent.getBroadcast(appContext,
                        2057,
                        notificationIntent,
                        PendingIntent.FLAG_NO_CREATE);
        boolean scheduledOK;
        if (recreate) {
            if (contentIntent != null) {
                AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(contentIntent);
            }
            return scheduleTimeToEnd();
        }
        else if (hasStoredTime(2057) && !isTimeToEndPending()) {

            scheduledOK = scheduleTimeToEnd();
        }
        else {
            if (!hasStoredTime(2057)) {
                scheduledOK = scheduleTimeToEnd();
            }
            else {
                scheduledOK = false;
            }
        }
        return scheduledOK;
    }

    public void scheduleAllEvents() {

        EventCache cache = new EventCache(appContext);
        // Each upcoming event from the cache is scheduled or cancelled individually; a false
        // result for one event does not stop the loop.
        for (CalendarEvent event : cache.getUpcomingEvents()) {
            scheduleEventNotification(event);
        }
    }

    public boolean rescheduleNotification(int id) {
        boolean result = true;
        switch (id) {
            case 2056:
                // override true lets a newly picked hour replace the daily alarm that already
                // exists.
                result = scheduleAlarm(2056, HomeworkNotificationReceiver.class, AlarmManager.INTERVAL_DAY, true);
                break;
            case 2057:
                // For 2057 the alarm time comes from TimeToEnd.getEndDate, and scheduleTimeToEnd
                // overwrites any time saved under 2057 just before.
                result = updateTimeToEnd(true);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * An event without guests has its alarm cancelled and still returns true. Otherwise a one-shot
     * alarm is set at EventDates.nextNotification. When that gives no date, false is returned and
     * no new alarm is set.
     */
    public boolean scheduleEventNotification(CalendarEvent event) {
        boolean result = true;
        if (event.getGuests().size() == 0) {
            cancelEventNotification(event);
            return result;
        }
        Intent i = new Intent(appContext, EventsNotificationReceiver.class);
        // EventsNotificationReceiver reads this extra back, and without it the receiver returns at
        // once.
        i.putExtra(NotificationExtras.EVENT_ID_KEY, event.getId());

        PendingIntent contentIntent =
                PendingIntent.getBroadcast(appContext, (int) event.getId(), i, 0);

        AlarmManager alarmManager = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);

        Calendar scheduledTime = EventDates.nextNotification(event);
        if (scheduledTime != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, scheduledTime.getTimeInMillis(), contentIntent);
        }
        else {
            result = false;
        }
        return result;
    }

}
