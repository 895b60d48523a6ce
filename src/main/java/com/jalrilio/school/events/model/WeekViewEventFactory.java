package com.jalrilio.school.events.model;

import com.alamkanak.weekview.WeekViewEvent;
import com.jalrilio.school.AppUtils;

import java.util.Calendar;

/**
 * Adapts a CalendarEvent for the week view. Start and end are read in the default time zone, and
 * the colour is drawn at 50% alpha. The week view has no all-day row, so an all-day event is drawn
 * as a block over its whole day.
 */
public class WeekViewEventFactory extends WeekViewEvent

{

  private CalendarEvent event;

  public WeekViewEventFactory(CalendarEvent event) {
    this.event = event;

    String title = event.getTitle();
    long startTime = event.getStartTime();
    long endTime = event.getEndTime();

    Calendar start = Calendar.getInstance();
    start.setTimeInMillis(startTime);
    Calendar end = Calendar.getInstance();
    end.setTimeInMillis(endTime);

    int color = event.getColor();
    setId(event.getId());
    setName(title);
    setStartTime(start);
    setEndTime(end);
    setColor(AppUtils.withAlpha(color, 0.5f));
  }

  public CalendarEvent getEvent() {
    return event;
  }
}
