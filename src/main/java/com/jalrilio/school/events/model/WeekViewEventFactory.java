package com.jalrilio.school.events.model;

import com.alamkanak.weekview.x;
import com.alamkanak.weekview.z;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.events.EventDates;

import java.util.Calendar;

/**
 * Adapts a CalendarEvent for the week view. Start and end are read in the default time zone, and
 * the colour is drawn at 50% alpha.
 */
public class WeekViewEventFactory implements x

{

  private CalendarEvent event;

  public WeekViewEventFactory(CalendarEvent event) {
    this.event = event;
  }

  @Override
  public z a() {

    String title = event.getTitle();
    long startTime = event.getStartTime();
    long endTime = event.getEndTime();

    boolean allDay = EventDates.isAllDay(event);

    Calendar start = Calendar.getInstance();
    start.setTimeInMillis(startTime);
    Calendar end = Calendar.getInstance();
    end.setTimeInMillis(endTime);

    int color = event.getColor();
    return new z<>(event.getId(), title, start, end, null,
        AppUtils.withAlpha(color, 0.5f), allDay, this);
  }

  public CalendarEvent getEvent() {
    return event;
  }
}
