/*
 * Contract for loading the events in a time range and deleting one event.
 */
package com.jalrilio.school.events;

import com.jalrilio.school.events.model.CalendarEvent;

import java.util.ArrayList;

public interface EventSource {
    ArrayList<CalendarEvent> getEventsBetween(long from, long to);
    void deleteEvent(CalendarEvent event);
}
