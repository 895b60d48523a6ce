package com.jalrilio.school.events.calendar;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alamkanak.weekview.WeekView;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.events.EventSource;
import com.jalrilio.school.events.model.CalendarEvent;
import com.jalrilio.school.events.model.WeekViewEventFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Week calendar screen backed by the host's EventSource. If the host activity does not implement
 * EventSource, onAttach throws ClassCastException.
 */
public class EventWeekViewFragment extends Fragment implements com.alamkanak.weekview.q.a_2, com.alamkanak.weekview.m<WeekViewEventFactory> {
    private int numberOfDays;
    private EventSource eventsSource;
    private WeekView<WeekViewEventFactory> weekView;

    /**
     * Supplies events for the requested range by wrapping each CalendarEvent. Returns an empty
     * list when the source returns none.
     */
    @Override
    public List<com.alamkanak.weekview.x<WeekViewEventFactory>> a(Calendar start, Calendar end) {
        ArrayList<CalendarEvent> events = eventsSource.getEventsBetween(start.getTimeInMillis(), end.getTimeInMillis());
        ArrayList<com.alamkanak.weekview.x<WeekViewEventFactory>> res = new ArrayList<>();

        for (CalendarEvent event : events) {
            res.add(new WeekViewEventFactory(event));
        }

        return res;
    }

    /**
     * A click on an event passes it straight to deleteEvent on the source.
     */
    @Override
    public void a(WeekViewEventFactory weekViewEventFactory, RectF event) {
        CalendarEvent query = weekViewEventFactory.getEvent();
        eventsSource.deleteEvent(query);
    }

    @Override
    public void onAttach(Context context) {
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

        // numberOfDays is read only here, so setNumberOfVisibleDays must be called before the view
        // is created. It stays 0 if never set.
        weekView = (WeekView<WeekViewEventFactory>) view.findViewById(R.id.week_view);

        //Set visible days and week behavior
        weekView.setNumberOfVisibleDays(numberOfDays);
        weekView.setMonthChangeListener(this);
        weekView.post(new TaskRunnableStarter(this));
        weekView.setOnEventClickListener(this);

        //Apply the theme colors to the week view
        weekView.setBackgroundColor(settings.getBackgroundColor());
        weekView.setDayBackgroundColor(settings.getBackgroundColor());
        weekView.setTodayBackgroundColor(settings.getBackgroundColor());
        weekView.setHeaderRowBackgroundColor(settings.getBackgroundColor());
        weekView.setTimeColumnBackgroundColor(settings.getBackgroundColor());

        weekView.setTimeColumnTextColor(settings.getTextColor());
        weekView.setTodayHeaderTextColor(settings.getDialogTextColor());
        weekView.setEventTextColor(settings.getTextColor());

        int headerSize = AppUtils.getTextSizeSetting(context, 11);
        int eventSize = AppUtils.getTextSizeSetting(context, 10);
        weekView.setHeaderRowTextSize(headerSize);
        weekView.setTimeColumnTextSize(headerSize);
        weekView.setEventTextSize(eventSize);

        //Header bottom line and current time marker
        weekView.setShowHeaderRowBottomLine(true);
        weekView.setHeaderRowBottomLineWidth(4);
        weekView.setHeaderRowBottomLineColor(settings.getFabAccentColor());

        weekView.setDaySeparatorColor(settings.getDialogTextColor());
        // 2 dp converted to pixels, for example 6 px at density 3.0. The dot radius and corner
        // radius below follow the same rule.
        weekView.setDaySeparatorStrokeWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));

        weekView.setShowNowLineDot(true);
        weekView.setNowLineDotColor(settings.getFabAccentColor());
        weekView.setNowLineDotRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));

        weekView.setEventCornerRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));

        // Runs 250 ms later, after the settings above, and receives the same theme colors.
        weekView.postDelayed(new TaskWithItemRunnable(this, settings), 250L);
    }

    //Methods to expose utilities within the inner weekView
    public void refreshWeekView() {
        // refreshWeekView, redrawWeekView and invalidateWeekView make the identical call. weekView
        // is set only in onViewCreated, so these need the view to exist.
        weekView.d();
    }

    public void redrawWeekView() {
        weekView.d();
    }

    /**
     * Takes effect only if called before onViewCreated. Later calls never reach the week view.
     */
    public void setNumberOfVisibleDays(int numberOfVisibleDays) {
        numberOfDays = numberOfVisibleDays;
    }

    public void applyTheme(ThemeColors settings) {
        // Only the header row text color changes here. Every other color stays as set in
        // onViewCreated.
        weekView.setHeaderRowTextColor(settings.getTextColor());
    }

    public void refreshHeaderLayout() {
        // refreshHeaderLayout and refreshHeader make the same call.
        weekView.c();
    }

    public void refreshHeader() {
        weekView.c();
    }

    public void invalidateWeekView() {
        weekView.d();
    }
}
