/*
 * Runs the events feature end to end in Robolectric. An EventsActivity is reached through a
 * drawer, driven through its editor fragment, pickers and dialogs, and checked against its views,
 * the EventCache database and the alarms scheduled for EventsNotificationReceiver. setUp stores
 * the preferences that let Schedule open and fixes today at local midnight as the base for every
 * event time. Because most UI work is posted to the main looper, each action is followed by idle,
 * or by idleFor where work is delayed, before the next view or dialog is looked up. Events are
 * either stored straight into EventCache before the activity opens or made in the editor; either
 * way, the first event stored in a test is found under id 1.
 */
package com.jalrilio.school.events;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.flask.colorpicker.ColorPickerView;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.android.material.navigation.NavigationView;
import com.jalrilio.school.R;
import com.jalrilio.school.Settings;
import com.jalrilio.school.events.cache.EventCache;
import com.jalrilio.school.events.calendar.CalendarFragment;
import com.jalrilio.school.events.calendar.EventListenerHost;
import com.jalrilio.school.events.calendar.EventWeekViewFragment;
import com.jalrilio.school.events.model.CalendarEvent;
import com.jalrilio.school.events.model.EventOccurrence;
import com.jalrilio.school.events.model.Reminder;
import com.jalrilio.school.notifications.EventsNotificationReceiver;
import com.jalrilio.school.schedule.Schedule;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The events screen as a user reaches it: from the drawer of Schedule (start gates passed) or of
 * Settings, with its editor, month and week views, event dialog and the stored events.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private Context context;
    /**
     * Midnight of the current day. Tests add hours or days to it so that stored events fall on
     * known dates.
     */
    private Calendar today;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Marks Schedule's start gates as passed. commit writes synchronously, so the values are
        // in place before any activity starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("is_on_boarding_completed", true)
                .putLong("birthday_millis", 946684800000L).commit();
        today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
    }

    // ---- jobs ----

    @Test
    public void opensFromScheduleAndSettingsDrawers() {
        assertTrue(openFromSchedule().getSupportFragmentManager().findFragmentById(R.id.container) instanceof CalendarFragment);

        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        idle();
        ((NavigationView.OnNavigationItemSelectedListener) settings).onNavigationItemSelected(new RoboMenuItem(R.id.Events));
        idle();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the Settings shadow and a new EventsActivity is built from it.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(EventsActivity.class.getName(), intent.getComponent().getClassName());
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
        idle();
        assertTrue(events.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CalendarFragment);
    }

    /** Every field of the editor through its own pickers and dialogs, stored and scheduled. */
    @Test
    public void createsEventInEditor() {
        EventsActivity activity = openFromSchedule();
        // The add button opens the editor fragment in fragment_container, where editor() then
        // finds it.
        activity.findViewById(R.id.fab_add).performClick();
        idle();
        View editor = editor(activity).getView();

        ((EditText) editor.findViewById(R.id.header_text)).setText("Exam");
        ((EditText) editor.findViewById(R.id.notes_text)).setText("Room 12");

        // A day in the next month keeps the event and its reminder in the future, so an alarm can
        // be scheduled for them.
        Calendar day = nextMonthDay(10);
        // Tapping the begin row opens a date picker and then a time picker, which are answered in
        // that order.
        editor.findViewById(R.id.begin_layout).performClick();
        pickDate(activity, day);
        pickTime(activity, 10, 0);
        editor.findViewById(R.id.end_layout).performClick();
        pickDate(activity, day);
        pickTime(activity, 12, 30);

        editor.findViewById(R.id.color_layout).performClick();
        idle();
        ColorPickerView picker = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ColorPickerView.class);
        View swatch = ((ViewGroup) picker.getChildAt(0)).getChildAt(3);
        swatch.performClick();
        // The color is read back from the picker after the swatch click instead of being fixed,
        // and it is compared with the stored color later.
        int picked = picker.getSelectedColor();
        clickButton(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        editor.findViewById(R.id.icon_layout).performClick();
        idle();
        LinearLayout rows = ShadowDialog.getLatestDialog().findViewById(R.id.parent);
        ((ViewGroup) rows.getChildAt(1)).getChildAt(0).performClick(); // 4th icon: "physics"
        idle();

        editor.findViewById(R.id.notifications_add).performClick();
        idle();
        // button_1_hour adds a one-hour reminder after the default one at position 0. idleFor
        // advances the looper clock so that delayed work from the dialog runs.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_1_hour).performClick();
        idleFor(500);
        // Opened again and confirmed unchanged, the reminder stays
        RecyclerView reminders = editor.findViewById(R.id.notifications_recycler_view);
        // Position 1 is the reminder just added. Reopening it and making the same choice must not
        // add a third reminder.
        reminders.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_1_hour).performClick();
        idleFor(500);

        editor.findViewById(R.id.repeat_layout).performClick();
        idle();
        // The repeat dialog stays open while the custom and bound dialogs open over it. Each inner
        // dialog is confirmed before the repeat dialog itself.
        Dialog repeat = ShadowDialog.getLatestDialog();
        repeat.findViewById(R.id.button_custom).performClick();
        idle();
        Dialog custom = ShadowDialog.getLatestDialog();
        ((Spinner) custom.findViewById(R.id.param_spinner)).setSelection(2); // days
        ((EditText) custom.findViewById(R.id.input)).setText("2");
        clickButton(custom, DialogInterface.BUTTON_POSITIVE);
        repeat.findViewById(R.id.bound_layout).performClick();
        idle();
        Dialog bound = ShadowDialog.getLatestDialog();
        // button_to switches the bound to a date and opens the shared date picker. The bound
        // dialog is confirmed before the repeat dialog that opened it.
        bound.findViewById(R.id.button_to).performClick();
        Calendar boundDay = nextMonthDay(20);
        pickDate(activity, boundDay);
        clickButton(bound, DialogInterface.BUTTON_POSITIVE);
        clickButton(repeat, DialogInterface.BUTTON_POSITIVE);

        editor.findViewById(R.id.save_button).performClick();
        idle();

        // Saving closes the editor, which leaves fragment_container empty.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        EventCache cache = new EventCache(activity);
        CalendarEvent stored = cache.getEvent(1);
        assertEquals("Exam", stored.getTitle());
        assertEquals("Room 12", stored.getDescription());
        assertEquals(at(day, 10, 0), stored.getStartTime());
        assertEquals(at(day, 12, 30), stored.getEndTime());
        assertEquals(picked, stored.getColor());
        assertEquals("physics", stored.getNotes());
        // There are two reminders: the default one and the one-hour reminder, stored as amount 1
        // of type 2.
        assertEquals(2, stored.getGuests().size());
        assertEquals(1, stored.getGuests().get(1).getAmount());
        assertEquals(2, stored.getGuests().get(1).getType());
        // The repeat is every 2 days: frequency 2 with unit code 4, bounded at midnight of the
        // picked day.
        assertEquals(2, stored.getReminder().getFrequency());
        assertEquals(4, stored.getReminder().getParam());
        assertEquals(at(boundDay, 0, 0), stored.getReminder().getBound());
        cache.close();

        // The earliest reminder of the first occurrence: one hour before 10:00.
        assertEquals(at(day, 9, 0), eventAlarm().getTriggerAtMs());
    }

    /** Dots for every date of a repeating event in the month, cards for the chosen day. */
    @Test
    public void monthViewShowsDotsAndDayCards() {
        // A weekly event today at 9:00, with no reminders.
        long start = today.getTimeInMillis() + 9 * 3600000L;
        store(new CalendarEvent(-1, start, start + 3600000L, "Concert", "", new ArrayList<>(),
                0xff00ff00, "music", new EventOccurrence(1, 5, 0)));
        EventsActivity activity = openFromSchedule();
        CalendarFragment month = (CalendarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        CompactCalendarView calendar = activity.findViewById(R.id.month_view);

        Calendar day = (Calendar) today.clone();
        int first = today.get(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= today.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            // Only days on or after today that lie a whole number of weeks away hold a dot.
            boolean weekly = d >= first && (d - first) % 7 == 0;
            assertEquals(day.getTime().toString(), weekly ? 1 : 0, calendar.getEvents(day.getTime()).size());
        }

        // The card list starts on today's date. Picking tomorrow empties it, and picking a week
        // later shows the event again.
        assertEquals(Arrays.asList("Concert"), cardTitles(activity));
        month.onDayClick(new Date(daysFromToday(1)));
        idle();
        assertEquals(new ArrayList<String>(), cardTitles(activity));
        month.onDayClick(new Date(daysFromToday(7)));
        idle();
        assertEquals(Arrays.asList("Concert"), cardTitles(activity));
    }

    /** ViewModeDialog switches to the 1-, 3- and 7-day week view, kept in lastEventViewType. */
    @Test
    public void weekViewsChosenInViewModeDialog() {
        long start = today.getTimeInMillis() + 9 * 3600000L;
        store(new CalendarEvent(-1, start, start + 3600000L, "Trip", "", new ArrayList<>(),
                0xff0000ff, "book", new EventOccurrence(0, 1, 0)));
        EventsActivity activity = openFromSchedule();
        // Each row holds the mode's button, the value stored under lastEventViewType and the
        // number of visible days.
        int[][] modes = {{R.id.button_day, 1, 1}, {R.id.button_3_days, 2, 3}, {R.id.button_week, 3, 7}};
        for (int[] mode : modes) {
            shadowOf(activity).clickMenuItem(R.id.action_view_mode);
            idle();
            ShadowDialog.getLatestDialog().findViewById(mode[0]).performClick();
            // idleFor advances the looper clock so that work posted with a delay has run before
            // the dialog and fragment are checked.
            idleFor(500);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EventWeekViewFragment);
            WeekView weekView = activity.findViewById(R.id.week_view);
            assertEquals(mode[2], weekView.getNumberOfVisibleDays());
            assertEquals(mode[1], PreferenceManager.getDefaultSharedPreferences(context).getInt("lastEventViewType", 0));
            // The month listener is called directly with a 1-based month and must return the
            // single stored event.
            List<? extends WeekViewEvent> shown = weekView.getMonthChangeListener()
                    .onMonthChange(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
            assertEquals(1, shown.size());
            assertEquals("Trip", shown.get(0).getName());
        }

        // A fresh activity opens in the last stored mode, the 7-day view. Switching to month then
        // stores 4 and brings back CalendarFragment.
        EventsActivity restarted = Robolectric.buildActivity(EventsActivity.class).setup().get();
        idle();
        assertEquals(7, ((WeekView) restarted.findViewById(R.id.week_view)).getNumberOfVisibleDays());
        shadowOf(restarted).clickMenuItem(R.id.action_view_mode);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_month).performClick();
        idleFor(500);
        assertTrue(restarted.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CalendarFragment);
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(context).getInt("lastEventViewType", 0));
    }

    /** A card opens EventDialogBuilder's dialog; Edit opens the editor on that event and saves it. */
    @Test
    public void opensEventDialogAndEditsEvent() {
        long start = today.getTimeInMillis() + 15 * 3600000L;
        store(new CalendarEvent(-1, start, start + 3600000L, "Meeting", "Bring notes",
                new ArrayList<>(Arrays.asList(new Reminder(5, 1))), 0xffff0000, "math",
                new EventOccurrence(0, 1, 0)));
        EventsActivity activity = openFromSchedule();

        // Card 0 is today's only event. Its click layout opens the event dialog, which shows the
        // title, the notes and one row per reminder.
        clickCard(activity, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Meeting", ((TextView) dialog.findViewById(R.id.header_text)).getText().toString());
        assertEquals("Bring notes", ((TextView) dialog.findViewById(R.id.notes_text)).getText().toString());
        assertEquals(1, ((ViewGroup) dialog.findViewById(R.id.notifications_container)).getChildCount());
        // The neutral button opens the editor, filled in with this event.
        clickButton(dialog, DialogInterface.BUTTON_NEUTRAL);

        View editor = editor(activity).getView();
        EditText title = editor.findViewById(R.id.header_text);
        assertEquals("Meeting", title.getText().toString());
        title.setText("Staff meeting");
        editor.findViewById(R.id.save_button).performClick();
        idle();

        assertEquals(Arrays.asList("Staff meeting"), cardTitles(activity));
        EventCache cache = new EventCache(activity);
        assertEquals("Staff meeting", cache.getEvent(1).getTitle());
        // Editing keeps the id and the start time; only the title changed.
        assertEquals(start, cache.getEvent(1).getStartTime());
        cache.close();
    }

    /** Delete in the event dialog asks through PermissionDialog, then removes the event. */
    @Test
    public void deletesEventAfterConfirmation() {
        long start = today.getTimeInMillis() + 15 * 3600000L;
        store(new CalendarEvent(-1, start, start + 3600000L, "Old", "", new ArrayList<>(),
                0xffff0000, "math", new EventOccurrence(0, 1, 0)));
        EventsActivity activity = openFromSchedule();

        clickCard(activity, 0);
        // The negative button asks for confirmation before anything is removed.
        clickButton(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_event_message),
                ((TextView) confirm.findViewById(R.id.textView)).getText().toString());
        // Only after the positive button is pressed is the card gone and the row absent from the
        // database.
        clickButton(confirm, DialogInterface.BUTTON_POSITIVE);

        assertEquals(new ArrayList<String>(), cardTitles(activity));
        EventCache cache = new EventCache(activity);
        assertNull(cache.getEvent(1));
        cache.close();
    }

    /** After a restart the events come back from the database and their reminders are rescheduled. */
    @Test
    public void eventsComeBackAfterRestartAndRemindersAreScheduled() {
        EventsActivity activity = openFromSchedule();
        activity.findViewById(R.id.fab_add).performClick();
        idle();
        View editor = editor(activity).getView();
        ((EditText) editor.findViewById(R.id.header_text)).setText("Olympiad");
        Calendar day = nextMonthDay(10);
        editor.findViewById(R.id.begin_layout).performClick();
        pickDate(activity, day);
        pickTime(activity, 8, 0);
        editor.findViewById(R.id.notifications_add).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_custom).performClick();
        idle();
        Dialog custom = ShadowDialog.getLatestDialog();
        // Nothing typed yet, so there is no amount to confirm
        assertFalse(((androidx.appcompat.app.AlertDialog) custom).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((Spinner) custom.findViewById(R.id.param_spinner)).setSelection(1); // hours before
        ((EditText) custom.findViewById(R.id.input)).setText("2");
        clickButton(custom, DialogInterface.BUTTON_POSITIVE);
        editor.findViewById(R.id.save_button).performClick();
        idle();
        // The activity is finished and a new one is built without the drawer intent, so the event
        // can come back only from the database.
        activity.finish();

        // Clearing the recorded alarms makes sure the alarm found later comes from the menu's
        // reschedule, not from saving.
        ShadowAlarmManager.reset();
        EventsActivity restarted = Robolectric.buildActivity(EventsActivity.class).setup().get();
        idle();
        // The event is in the next month, so the month view is moved forward once before the day
        // is picked.
        restarted.findViewById(R.id.button_forward).performClick();
        idle();
        CalendarFragment month = (CalendarFragment) restarted.getSupportFragmentManager().findFragmentById(R.id.container);
        // onDayClick picks that day on the month fragment, which fills the card list that is
        // checked next.
        month.onDayClick(new Date(at(day, 0, 0)));
        idle();
        assertEquals(Arrays.asList("Olympiad"), cardTitles(restarted));
        assertEquals(1, ((CompactCalendarView) restarted.findViewById(R.id.month_view)).getEvents(new Date(at(day, 0, 0))).size());

        shadowOf(restarted).clickMenuItem(R.id.action_update_notifications);
        idle();
        // The earlier of its reminders (the default 10 minutes and the custom 2 hours before).
        assertEquals(at(day, 6, 0), eventAlarm().getTriggerAtMs());
    }

    // ---- helpers ----

    private EventsActivity openFromSchedule() {
        // Selects Events through Schedule's drawer listener, checks that the recorded intent
        // targets EventsActivity and builds that activity from it. It idles after each step so
        // that posted work runs.
        Schedule schedule = Robolectric.buildActivity(Schedule.class).setup().get();
        idle();
        ((NavigationView.OnNavigationItemSelectedListener) schedule).onNavigationItemSelected(new RoboMenuItem(R.id.Events));
        idle();
        Intent intent = shadowOf(schedule).getNextStartedActivity();
        assertEquals(EventsActivity.class.getName(), intent.getComponent().getClassName());
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private void store(CalendarEvent event) {
        // Opens its own EventCache and closes it, so the activity created afterwards reads the
        // event from the database.
        EventCache cache = new EventCache(context);
        cache.addEvent(event);
        cache.close();
    }

    private static EventListenerHost editor(EventsActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The editor is found through its EventListenerHost role; anything else in
        // fragment_container fails here.
        assertTrue(fragment instanceof EventListenerHost);
        return (EventListenerHost) fragment;
    }

    private static ViewGroup cards(EventsActivity activity) {
        Fragment month = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The cards live in a child fragment of the month fragment, inside its view with the id
        // container.
        Fragment cards = month.getChildFragmentManager().findFragmentById(R.id.events_layout);
        return cards.getView().findViewById(R.id.container);
    }

    private static List<String> cardTitles(EventsActivity activity) {
        ViewGroup container = cards(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Collects one title per card, in view order.
            titles.add(((TextView) container.getChildAt(i).findViewById(R.id.header_text)).getText().toString());
        }
        return titles;
    }

    private static void clickCard(EventsActivity activity, int index) {
        // The click layout inside a card is what opens its dialog.
        cards(activity).getChildAt(index).findViewById(R.id.click_layout).performClick();
        idle();
    }

    private long daysFromToday(int days) {
        Calendar day = (Calendar) today.clone();
        // Calendar.add rolls over the ends of months and years.
        day.add(Calendar.DAY_OF_MONTH, days);
        return day.getTimeInMillis();
    }

    private Calendar nextMonthDay(int dayOfMonth) {
        Calendar day = (Calendar) today.clone();
        // Moving to the 1st before adding a month keeps the add from clamping a late day. The
        // result is midnight of the given day in the month after today's.
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.add(Calendar.MONTH, 1);
        day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return day;
    }

    private static long at(Calendar day, int hour, int minute) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Zeroing seconds and milliseconds gives whole-minute times to compare against.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static void pickDate(EventsActivity activity, Calendar day) {
        idle();
        // The picker is a fragment found by the tag it is shown under. The month is passed as
        // Calendar gives it, 0-based.
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
    }

    private static void pickTime(EventsActivity activity, int hour, int minute) {
        idle();
        TimePickerDialog picker = (TimePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Timepickerdialog");
        RadialPickerLayout radial = picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker);
        // The radial layout is set directly rather than by dragging, and then OK confirms it.
        radial.setTime(new Timepoint(hour, minute));
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
    }

    private static void clickButton(Dialog dialog, int which) {
        // Dialogs come as either the framework AlertDialog or the AppCompat AlertDialog, and the
        // two share no type for looking up buttons.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    private ShadowAlarmManager.ScheduledAlarm eventAlarm() {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm found = null;
        // Only alarms whose PendingIntent targets EventsNotificationReceiver count. Exactly one
        // must exist, so a second alarm or none at all fails here.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (EventsNotificationReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                assertNull("one event alarm", found);
                found = alarm;
            }
        }
        assertNotNull("event alarm", found);
        return found;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // A depth-first search that returns the first view of the given type, or null when none is
        // found.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idle() {
        // Runs everything already posted to the main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock by millis and runs the tasks that come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
