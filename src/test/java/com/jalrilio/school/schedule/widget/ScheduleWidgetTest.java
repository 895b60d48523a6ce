/*
 * Checks the schedule home-screen widget as the shadow widget manager renders it. The main test
 * walks one widget through four stages in order, and each stage depends on the state the one
 * before it left: empty, with two lessons, refreshed after today stops being a school day, and
 * opening the schedule from its header. The row factory of ScheduleWidgetService is set up
 * directly to check the list rows. A second test checks which update broadcasts
 * AppUtils.updateWidgets sends for one schedule widget and one homework widget.
 */
package com.jalrilio.school.schedule.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.LocalClock;
import com.jalrilio.school.R;
import com.jalrilio.school.homework.f.HomeworkWidgetProvider;
import com.jalrilio.school.schedule.ScheduleHelper;
import com.jalrilio.school.schedule.ScheduleItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.jalrilio.school.AppFlow.idle;
import static com.jalrilio.school.AppFlow.unregisterReceiver;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleWidgetTest {
    private Application app;
    private ShadowAppWidgetManager widgets;
    private int today;

    @Before
    public void setUp() {
        // The clock is pinned to 10:00 and restored in restoreClock after each test, so a fixed
        // time leaks into no other test.
        LocalClock.setTimeOfDay(10, 0);
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Calendar numbers days 1 (Sunday) to 7 (Saturday), the same numbering the "days"
        // preference and the day-name lookups use below.
        today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // The homework provider's receiver is taken out because of the explicit-broadcast
        // behaviour described on the second test.
        unregisterReceiver(HomeworkWidgetProvider.class);
    }

    @After
    public void restoreClock() {
        LocalClock.restore();
    }

    /**
     * The view must exist and be a TextView, or this throws.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** Every day of the week but today is a school day: the widget then shows the next one. */
    private void skipToday() {
        String days = "";
        // For example, with today = 3 (Tuesday) this builds "124567".
        for (int d = 1; d <= 7; d++) if (d != today) days += d;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("days", days).commit();
    }

    @Test
    public void scheduleWidgetListsTheDaysLessonsRefreshesAndOpensSchedule() {
        int id = widgets.createWidget(ScheduleWidgetProvider.class, R.layout.widget_schedule);
        View widget = widgets.getViewFor(id);
        assertEquals(AppUtils.getDayName(today, app), text(widget, R.id.day_text));
        // With no lessons stored yet, the empty view carries the placeholder text.
        assertEquals("No lessons", text(widget, R.id.empty));

        ScheduleHelper schedule = new ScheduleHelper(app);
        // Both lessons go into week 1 of today, numbered 1 and 2. idle() runs after each insert so
        // the checks below see the widget after the change.
        schedule.getDayLessons(1, today).insertItem(new ScheduleItem(1, "Math", "12", false, false, ""));
        idle();
        schedule.getDayLessons(1, today).insertItem(new ScheduleItem(2, "Physics", "7", false, false, ""));
        idle();
        // Once lessons exist, the empty view's text is cleared.
        assertEquals("updated through AppUtils.updateScheduleWidget", "", text(widget, R.id.empty));
        // The sDay and sWeek extras select which day and week the factory lists.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(ScheduleWidgetService.class)
                .onGetViewFactory(new Intent().putExtra("sDay", today).putExtra("sWeek", 1));
        rows.onCreate();
        assertEquals(2, rows.getCount());
        // Row index 1 is the second lesson; apply inflates the RemoteViews without a parent.
        View second = rows.getViewAt(1).apply(app, null);
        assertEquals("2.", text(second, R.id.number_text));
        assertEquals("Physics", text(second, R.id.lesson_text));
        assertEquals("7", text(second, R.id.cabinet_text));

        skipToday();
        widgets.getViewFor(id).findViewById(R.id.refresh).performClick();
        idle();
        // This wraps Saturday around to Sunday: today = 7 gives 7 % 7 + 1 = 1, and today = 3 gives
        // 4.
        int nextDay = today % 7 + 1;
        assertEquals(AppUtils.getDayName(nextDay, app), text(widgets.getViewFor(id), R.id.day_text));
        // The factory was built for today, yet it reports no rows after the reload once today is
        // left out of the school days.
        rows.onDataSetChanged();
        assertEquals(0, rows.getCount());

        widgets.getViewFor(id).findViewById(R.id.header_background).performClick();
        idle();
        // The tap on the header must have started the Schedule activity, checked by class name.
        assertEquals("com.jalrilio.school.schedule.Schedule",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Robolectric hands an explicit broadcast to every receiver whose filter matches (see
     * AppFlow.unregisterReceiver), so the update intents are checked as sent; each provider's
     * handling of them is what the refresh tests drive.
     */
    @Test
    public void updateWidgetsAsksBothProvidersToUpdateTheirWidgets() {
        int scheduleId = widgets.createWidget(ScheduleWidgetProvider.class, R.layout.widget_schedule);
        int homeworkId = widgets.createWidget(HomeworkWidgetProvider.class, R.layout.widget_homework);
        AppUtils.updateWidgets(app);
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // getShortClassName returns the name relative to the app package, hence the leading
            // dot in the expected strings.
            sent.add(intent.getAction() + " " + intent.getComponent().getShortClassName() + " "
                    + Arrays.toString(intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)));
        }
        // Exactly two broadcasts are expected, schedule first, each carrying only its own
        // provider's widget id.
        assertEquals(Arrays.asList(
                AppWidgetManager.ACTION_APPWIDGET_UPDATE + " .schedule.widget.ScheduleWidgetProvider [" + scheduleId + "]",
                AppWidgetManager.ACTION_APPWIDGET_UPDATE + " .homework.f.HomeworkWidgetProvider [" + homeworkId + "]"), sent);
    }
}
