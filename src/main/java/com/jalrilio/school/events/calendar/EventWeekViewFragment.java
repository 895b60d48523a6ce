/*
 * Hosts a WeekView page whose events come from the attaching context, which must implement
 * EventSource. For each month the view requests, onMonthChange asks the source for that month's
 * millisecond range and wraps every CalendarEvent in a WeekViewEventFactory; onEventClick unwraps
 * one and passes it to the source's deleteEvent. onViewCreated wires the listeners, applies
 * ThemeColors and text sizes and queues two tasks, and the public helpers forward to the WeekView
 * after that.
 */
package com.jalrilio.school.events.calendar;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.events.EventSource;
import com.jalrilio.school.events.model.CalendarEvent;
import com.jalrilio.school.events.model.WeekViewEventFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EventWeekViewFragment extends Fragment implements WeekView.EventClickListener, MonthLoader.MonthChangeListener {
    /**
     * Read only in onViewCreated; set it with setNumberOfVisibleDays before the view is created,
     * or the WeekView gets the int default 0.
     */
    private int numberOfDays;
    private EventSource eventsSource;
    private WeekView weekView;

    /**
     * Supplies the events of the requested month (newMonth counts from 1) by wrapping each
     * CalendarEvent. Returns an empty list when the source returns none.
     */
    @Override
    public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        // Calendar months count from 0, so newMonth 3 becomes index 2; clear() first zeros every
        // field, so start is midnight on day 1 in the default time zone.
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(newYear, newMonth - 1, 1);
        Calendar end = (Calendar) start.clone();
        // Adding one month rolls the year over, so newMonth 12 ends at January 1 of newYear + 1.
        end.add(Calendar.MONTH, 1);
        ArrayList<CalendarEvent> events = eventsSource.getEventsBetween(start.getTimeInMillis(), end.getTimeInMillis());
        ArrayList<WeekViewEventFactory> res = new ArrayList<>();

        for (CalendarEvent event : events) {
            res.add(new WeekViewEventFactory(event));
        }

        return res;
    }

    @Override
    public void onEventClick(WeekViewEvent weekViewEvent, RectF event) {
        // The cast holds because onMonthChange gives the WeekView only WeekViewEventFactory
        // objects.
        CalendarEvent query = ((WeekViewEventFactory) weekViewEvent).getEvent();
        eventsSource.deleteEvent(query);
    }

    @Override
    public void onAttach(Context context) {
        // Set before super.onAttach; a context that is not an EventSource throws
        // ClassCastException here.
        eventsSource = (EventSource) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_week_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = requireContext();
        ThemeColors settings = new ThemeColors(context);

        weekView = (WeekView) view.findViewById(R.id.week_view);

        //Set visible days and week behavior
        weekView.setNumberOfVisibleDays(numberOfDays);
        weekView.setMonthChangeListener(this);
        // post queues TaskRunnableStarter on the UI thread's message loop, so it runs after this
        // method returns and the view is attached.
        weekView.post(new TaskRunnableStarter(this));
        weekView.setOnEventClickListener(this);

        //Apply the theme colors to the week view
        weekView.setBackgroundColor(settings.getBackgroundColor());
        weekView.setDayBackgroundColor(settings.getBackgroundColor());
        weekView.setTodayBackgroundColor(settings.getBackgroundColor());
        weekView.setHeaderRowBackgroundColor(settings.getBackgroundColor());
        weekView.setHeaderColumnBackgroundColor(settings.getBackgroundColor());

        weekView.setHeaderColumnTextColor(settings.getTextColor());
        weekView.setTodayHeaderTextColor(settings.getDialogTextColor());
        weekView.setEventTextColor(settings.getTextColor());

        int headerSize = AppUtils.getTextSizeSetting(context, 11);
        int eventSize = AppUtils.getTextSizeSetting(context, 10);
        weekView.setTextSize(headerSize);
        weekView.setEventTextSize(eventSize);

        //Hour separators and current time marker
        weekView.setHourSeparatorColor(settings.getDialogTextColor());
        // 2 dp converted to pixels, for example 6 px at density 3.0. The line thickness and corner
        // radius below follow the same rule.
        weekView.setHourSeparatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));

        weekView.setShowNowLine(true);
        weekView.setNowLineColor(settings.getFabAccentColor());
        weekView.setNowLineThickness((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));

        // The cast truncates: 5 dp at density 2.625 is 13.125 px and becomes 13.
        weekView.setEventCornerRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));

        // Runs TaskWithItemRunnable with the same ThemeColors about 250 ms later on the UI thread.
        weekView.postDelayed(new TaskWithItemRunnable(this, settings), 250L);
    }

    //Methods to expose utilities within the inner weekView
    public void refreshWeekView() {
        // refreshWeekView, redrawWeekView and invalidateWeekView all call notifyDatasetChanged;
        // every helper needs weekView, which exists only after onViewCreated.
        weekView.notifyDatasetChanged();
    }

    public void redrawWeekView() {
        weekView.notifyDatasetChanged();
    }

    public void setNumberOfVisibleDays(int numberOfVisibleDays) {
        numberOfDays = numberOfVisibleDays;
    }

    /**
     * Changes only the header column text color; the other colors set in onViewCreated stay as
     * they were.
     */
    public void applyTheme(ThemeColors settings) {
        weekView.setHeaderColumnTextColor(settings.getTextColor());
    }

    public void refreshHeaderLayout() {
        // refreshHeaderLayout and refreshHeader both scroll the view to today.
        weekView.goToToday();
    }

    public void refreshHeader() {
        weekView.goToToday();
    }

    public void invalidateWeekView() {
        weekView.notifyDatasetChanged();
    }
}
