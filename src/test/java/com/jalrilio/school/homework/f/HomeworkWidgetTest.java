/*
 * Drives the homework widget under Robolectric. It creates a widget and checks its date header and
 * empty label. It then stores homework for today and tomorrow and reads the rows that
 * HomeworkWidgetService's factory builds. A clock.txt whose lessons end before the pinned 10:00
 * makes a refresh move the widget to tomorrow, and a content click must start the Homework
 * activity.
 */
package com.jalrilio.school.homework.f;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.LocalClock;
import com.jalrilio.school.R;
import com.jalrilio.school.homework.HomeworkDatabaseHelper;
import com.jalrilio.school.homework.HomeworkEntry;
import com.jalrilio.school.schedule.widget.ScheduleWidgetProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.util.Calendar;

import static com.jalrilio.school.AppFlow.idle;
import static com.jalrilio.school.AppFlow.unregisterReceiver;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeworkWidgetTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        LocalClock.setTimeOfDay(10, 0);
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        unregisterReceiver(ScheduleWidgetProvider.class);
    }

    @After
    public void restoreClock() {
        LocalClock.restore();
    }

    /**
     * Reads the text of a TextView found by id inside an inflated widget or row view; the cast
     * fails if the id belongs to another kind of view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Appends the year to AppUtils.formatDayMonth, so the entries for today and tomorrow get
     * different date keys.
     */
    private static String dateKey(Calendar day) {
        return AppUtils.formatDayMonth(day) + "." + day.get(Calendar.YEAR);
    }

    @Test
    public void homeworkWidgetListsTheDaysHomeworkRefreshesAndOpensHomework() {
        Calendar today = Calendar.getInstance(), tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        int id = widgets.createWidget(HomeworkWidgetProvider.class, R.layout.widget_homework);
        View widget = widgets.getViewFor(id);
        // The header is the day name, the unpadded day of month and the month padded to two
        // digits; Calendar.MONTH counts from zero, hence the +1, so the 5th of March ends in
        // "5.03".
        assertEquals(AppUtils.getDayName(today.get(Calendar.DAY_OF_WEEK), app) + " "
                + today.get(Calendar.DAY_OF_MONTH) + "." + String.format("%02d", today.get(Calendar.MONTH) + 1),
                text(widget, R.id.date_text));
        assertEquals("No homework", text(widget, R.id.empty));

        HomeworkDatabaseHelper homework = new HomeworkDatabaseHelper(app);
        homework.addItem(new HomeworkEntry(dateKey(today), 0, "Math", "Page 12", false));
        idle();
        homework.addItem(new HomeworkEntry(dateKey(tomorrow), 0, "History", "Read 3", true));
        idle();
        assertEquals("updated through AppUtils.updateHomeworkWidget", "", text(widget, R.id.empty));
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(HomeworkWidgetService.class)
                .onGetViewFactory(new Intent());
        rows.onCreate();
        // One row only: the History entry is keyed to tomorrow, and the list shows the widget's
        // current day.
        assertEquals(1, rows.getCount());
        // apply inflates the RemoteViews into a real View so its TextViews can be read.
        View row = rows.getViewAt(0).apply(app, null);
        assertEquals("Math", text(row, R.id.lesson));
        assertEquals("Page 12", text(row, R.id.homework));

        // the day's lessons end at 09:00: a refresh moves the widget on to tomorrow
        AppUtils.writeLines(new String[]{"08:00:00", "09:00:00"}, new File(app.getFilesDir(), "clock.txt"));
        // The 10:00 clock pinned in setUp is past that 09:00 end, and the click is made on a
        // freshly fetched view of the widget.
        widgets.getViewFor(id).findViewById(R.id.refresh).performClick();
        idle();
        assertEquals(AppUtils.getDayName(tomorrow.get(Calendar.DAY_OF_WEEK), app),
                text(widgets.getViewFor(id), R.id.date_text).split(" ")[0]);
        // The factory keeps its rows until onDataSetChanged reloads them, after which the first
        // row is tomorrow's History entry.
        rows.onDataSetChanged();
        assertEquals("History", text(rows.getViewAt(0).apply(app, null), R.id.lesson));

        widgets.getViewFor(id).findViewById(R.id.content_background).performClick();
        idle();
        assertEquals("com.jalrilio.school.homework.Homework",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
