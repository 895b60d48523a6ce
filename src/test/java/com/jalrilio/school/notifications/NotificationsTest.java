/*
 * Checks the homework, time-to-end and calendar-event reminders through Robolectric's shadow
 * AlarmManager and NotificationManager. Alarms are found by the receiver class or event id inside
 * their PendingIntent. Times are compared to the minute against local days built from LocalClock.
 * Each test arms alarms by startup, NotificationScheduler or the boot broadcast and fires them. It
 * then checks each notification's channel, text and tap target, and that a switched-off reminder
 * posts nothing.
 */
package com.jalrilio.school.notifications;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.LocalClock;
import com.jalrilio.school.R;
import com.jalrilio.school.Settings;
import com.jalrilio.school.events.cache.EventCache;
import com.jalrilio.school.events.model.CalendarEvent;
import com.jalrilio.school.events.model.EventOccurrence;
import com.jalrilio.school.events.model.Reminder;
import com.jalrilio.school.schedule.Schedule;
import com.jalrilio.school.schedule.ScheduleHelper;
import com.jalrilio.school.schedule.ScheduleItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static com.jalrilio.school.AppFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Application app;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        LocalClock.setTimeOfDay(10, 0);
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        notifications = app.getSystemService(NotificationManager.class);
    }

    @After
    public void restoreClock() {
        LocalClock.restore();
    }

    /**
     * Returns the last scheduled alarm whose PendingIntent targets the given receiver class, or
     * null if none does.
     */
    private ScheduledAlarm alarmFor(Class<?> receiver) {
        ScheduledAlarm found = null;
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                found = alarm;
            }
        }
        return found;
    }

    /** "yyyy-MM-dd HH:mm" of the local day (today + days) at hour:minute. */
    private static String dayAt(int days, int hour, int minute) {
        Calendar c = LocalClock.midnightPlusDays(days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return minuteOf(c.getTimeInMillis());
    }

    private static String minuteOf(long millis) {
        // Formats in the default time zone and drops seconds, so trigger times compare as local
        // wall-clock minutes.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(millis);
    }

    private static String tapTarget(Notification n) {
        // Class name of the activity that the notification's tap intent starts.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void remindersAreArmedAtStartAndTheNotificationsScreenMovesThem() {
        Schedule schedule = startSchedule();
        ScheduledAlarm homework = alarmFor(HomeworkNotificationReceiver.class);
        // At 10:00 the default 21:00 is still ahead, so the first trigger is today, repeating once
        // a day.
        assertEquals(dayAt(0, 21, 0), minuteOf(homework.triggerAtTime));
        assertEquals(AlarmManager.INTERVAL_DAY, homework.interval);
        assertNotNull(alarmFor(TimeToEndNotificationReceiver.class));
        // Arming the reminders also leaves the boot receiver component enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, NotificationsBootReceiver.class)));

        Settings settings = openFromDrawer(schedule, R.id.Settings, Settings.class);
        ((View) settings.findViewById(R.id.notifications).getParent()).performClick();
        NotificationsActivity screen = next(settings, NotificationsActivity.class);
        TextView time = screen.findViewById(R.id.homework_reminder_time);
        assertEquals("21:00", time.getText().toString());
        screen.findViewById(R.id.homework_reminder_layout).performClick();
        TimePickerDialog picker = (TimePickerDialog) latestDialog();
        picker.updateTime(19, 30);
        // Confirming 19:30 updates the label and re-arms the alarm for today, since 10:00 is
        // before 19:30.
        ok(picker);
        assertEquals("19:30", time.getText().toString());
        assertEquals(dayAt(0, 19, 30), minuteOf(alarmFor(HomeworkNotificationReceiver.class).triggerAtTime));
        // Clicking each of these rows toggles its switch; the fresh activity below shows both
        // switched off.
        screen.findViewById(R.id.time_to_end_reminder_layout).performClick();
        screen.findViewById(R.id.events_reminder_layout).performClick();

        // A new activity reads the saved settings, so these checks prove the changes were stored
        // and not only shown.
        NotificationsActivity again = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        assertEquals("19:30", ((TextView) again.findViewById(R.id.homework_reminder_time)).getText().toString());
        assertFalse(((Switch) again.findViewById(R.id.time_to_end_reminder_switch)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.events_reminder_switch)).isChecked());
    }

    @Test
    public void theHomeworkReminderDefaultsTo2100AndOnceThatHasPassedStartsTomorrow() {
        LocalClock.setTimeOfDay(22, 0);
        new NotificationScheduler(app).scheduleAllNotifications();
        ScheduledAlarm homework = alarmFor(HomeworkNotificationReceiver.class);
        // At 22:00 today's 21:00 has passed, so the first trigger moves to tomorrow.
        assertEquals(dayAt(1, 21, 0), minuteOf(homework.triggerAtTime));
        // The trigger time is also kept in default preferences under key "2056", the same number
        // as the homework notification's id.
        assertEquals(dayAt(1, 21, 0), minuteOf(PreferenceManager.getDefaultSharedPreferences(app).getLong("2056", 0)));
    }

    @Test
    public void homeworkReminderIsPostedOnlyWhileSwitchedOn() {
        new NotificationScheduler(app).scheduleAllNotifications();
        alarms.fireAlarm(alarmFor(HomeworkNotificationReceiver.class));
        idle();
        Notification homework = shadowOf(notifications).getNotification(2056);
        assertEquals("School_homework", homework.getChannelId());
        assertEquals("Homework", shadowOf(homework).getContentTitle());
        assertEquals("Check your homework for tomorrow.", shadowOf(homework).getContentText());
        assertEquals("com.jalrilio.school.homework.Homework", tapTarget(homework));

        // Clears the first notification so the size check below sees only what the second firing
        // posts.
        notifications.cancelAll();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("hmReminderNotificationState", false).commit();
        alarms.fireAlarm(alarmFor(HomeworkNotificationReceiver.class));
        idle();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void timeToEndReminderComesFiveMinutesBeforeTheFirstLessonAndIsReArmed() throws Exception {
        // Two seconds before 08:25, the time the reminder is due for a first lesson at 08:30.
        LocalClock.setTimeOfDay(8, 24, 58);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Today's schedule gets a Math lesson, so there is a first lesson to remind about.
        new ScheduleHelper(app).getDayLessons(1, today).insertItem(new ScheduleItem(1, "Math", "12", false, false, ""));
        // A 00:00:00 zero-lesson pair, then lesson 1 at 08:30-09:15; 08:30 minus five minutes
        // gives the 08:25 trigger.
        AppUtils.writeLines(new String[]{"00:00:00", "00:00:00", "08:30:00", "09:15:00"},
                new File(app.getFilesDir(), "clock.txt"));
        new NotificationScheduler(app).scheduleAllNotifications();
        ScheduledAlarm alarm = alarmFor(TimeToEndNotificationReceiver.class);
        assertEquals(dayAt(0, 8, 25), minuteOf(alarm.triggerAtTime));

        while (System.currentTimeMillis() <= alarm.triggerAtTime) Thread.sleep(100);  // its time comes
        // Fired only once the current time is past the trigger, after roughly two seconds of real
        // waiting from 08:24:58.
        alarms.fireAlarm(alarm);
        idle();
        Notification timeToEnd = shadowOf(notifications).getNotification(2057);
        assertEquals("School_timeToEnd", timeToEnd.getChannelId());
        assertEquals("The first lesson starts in 5 minutes.", shadowOf(timeToEnd).getContentText());
        assertEquals("com.jalrilio.school.TimeToEnd", tapTarget(timeToEnd));
        // After firing, the next trigger is midnight at the start of the next day.
        assertEquals("re-armed for the next day", dayAt(1, 0, 0),
                minuteOf(alarmFor(TimeToEndNotificationReceiver.class).triggerAtTime));

        notifications.cancelAll();
        LocalClock.setTimeOfDay(7, 0);
        // At 07:00 today's 08:25 is still ahead, so updateTimeToEnd(true) re-arms the alarm for
        // today.
        new NotificationScheduler(app).updateTimeToEnd(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("tteReminderNotificationState", false).commit();
        alarms.fireAlarm(alarmFor(TimeToEndNotificationReceiver.class));
        idle();
        assertEquals(0, shadowOf(notifications).size());
        // The switched-off firing posts nothing, and afterwards the alarm still points at today's
        // 08:25.
        assertEquals(dayAt(0, 8, 25), minuteOf(alarmFor(TimeToEndNotificationReceiver.class).triggerAtTime));
    }

    /**
     * Stores an event from tomorrow 12:00 to 13:00 (3600000 ms is one hour) with the given
     * reminders and returns the id EventCache gave it.
     */
    private long addEventTomorrowNoon(String title, String text, Reminder... reminders) {
        Calendar start = LocalClock.midnightPlusDays(1);
        start.set(Calendar.HOUR_OF_DAY, 12);
        CalendarEvent event = new CalendarEvent(0, start.getTimeInMillis(), start.getTimeInMillis() + 3600000L,
                title, text, new ArrayList<>(Arrays.asList(reminders)), 0, "", new EventOccurrence(0, 1, 0));
        return new EventCache(app).addEvent(event).getId();
    }

    /**
     * Returns the first alarm whose intent carries this event id, or null; the -1 default keeps
     * alarms without the extra from matching any other id.
     */
    private ScheduledAlarm eventAlarm(long eventId) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getLongExtra(NotificationExtras.EVENT_ID_KEY, -1) == eventId) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void afterARebootTheBootReceiverArmsEveryReminderAgain() {
        long eventId = addEventTomorrowNoon("Trip", "Bring lunch", new Reminder(1, 3));
        new NotificationScheduler(app).scheduleAllNotifications();      // as at the app's start
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        // Cancels every alarm, as a reboot clears them, so any alarm found afterwards was armed by
        // the boot broadcast.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarmManager.cancel(alarm.operation);
        assertEquals(0, alarms.getScheduledAlarms().size());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(dayAt(0, 21, 0), minuteOf(alarmFor(HomeworkNotificationReceiver.class).triggerAtTime));
        assertNotNull(alarmFor(TimeToEndNotificationReceiver.class));
        // The event starts tomorrow at 12:00, and a day earlier is today at 12:00.
        assertEquals("a day before the event", dayAt(0, 12, 0), minuteOf(eventAlarm(eventId).triggerAtTime));
    }

    @Test
    public void eventReminderIsPostedOnTheEventsChannelAndOpensEvents() {
        // Two reminders, so one can fire while another is still armed.
        long eventId = addEventTomorrowNoon("Trip", "Bring lunch", new Reminder(1, 3), new Reminder(10, 1));
        new NotificationScheduler(app).scheduleAllEvents();
        alarms.fireAlarm(eventAlarm(eventId));
        idle();
        // Event notifications use the event id, cast to int, as their notification id.
        Notification reminder = shadowOf(notifications).getNotification((int) eventId);
        assertEquals("School_events", reminder.getChannelId());
        assertEquals("Trip", shadowOf(reminder).getContentTitle());
        assertEquals("Bring lunch", shadowOf(reminder).getContentText());
        assertEquals("com.jalrilio.school.events.EventsActivity", tapTarget(reminder));
        assertNotNull("the next reminder is armed", eventAlarm(eventId));

        notifications.cancelAll();
        // With showEventNotification off, firing the remaining alarm must post nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showEventNotification", false).commit();
        alarms.fireAlarm(eventAlarm(eventId));
        idle();
        assertEquals(0, shadowOf(notifications).size());
    }
}
