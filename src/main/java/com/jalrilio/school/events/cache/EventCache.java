/*
 * Wraps EventDatabase to give callers the events for a time window and the upcoming events.
 * Repeating rows are expanded into dated copies through EventDates.occurrencesInRange. Inserts,
 * updates, deletes and lookups by id go straight to the database, and close releases it.
 */
package com.jalrilio.school.events.cache;

import android.content.Context;

import com.jalrilio.school.events.EventDates;
import com.jalrilio.school.events.model.CalendarEvent;

import java.util.ArrayList;
import java.util.Calendar;

public class EventCache {
    private EventDatabase database;

    public EventCache(Context context) {
        database = new EventDatabase(context);
    }

    public CalendarEvent getEvent(long id) {
        return database.getEvent(id);
    }

    /**
     * Builds a CalendarEvent from the event and the row id returned by the insert, which is -1
     * when the insert fails.
     */
    public CalendarEvent addEvent(CalendarEvent event) {
        long id = database.insertEvent(event);
        return new CalendarEvent(event, id);
    }

    /**
     * Non-repeating events come only from the first query and repeating ones only from the second,
     * so no stored row is listed twice.
     */
    public ArrayList<CalendarEvent> getEventsBetween(long from, long to) {
        ArrayList<CalendarEvent> out = new ArrayList<>();
        ArrayList<CalendarEvent> singleEvents = database.getEventsBetween(from, to);
        ArrayList<CalendarEvent> repeatingEvents = database.getEventsWithBoundFrom(from);//not single
        out.addAll(singleEvents);
        for (CalendarEvent event : repeatingEvents) {
            out.addAll(EventDates.occurrencesInRange(event, from, to));
        }
        return out;
    }

    public void close() {
        database.close();
    }

    public void updateEvent(CalendarEvent event, CalendarEvent newEvent) {
        database.updateEvent(event, newEvent);
    }

    /**
     * Repeating rows are added as stored, not expanded, so their start times may lie before now.
     */
    public ArrayList<CalendarEvent> getUpcomingEvents() {
        ArrayList<CalendarEvent> list = new ArrayList<>();
        Calendar currentTime = Calendar.getInstance();
        ArrayList<CalendarEvent> singleEvents = database.getSingleEventsFrom(
                currentTime.getTimeInMillis());
        list.addAll(singleEvents);
        ArrayList<CalendarEvent> repeatingEvents = database.getEventsWithBoundFrom(
                currentTime.getTimeInMillis());
        list.addAll(repeatingEvents);
        return list;
    }

    public void deleteEvent(CalendarEvent event) {
        database.deleteEvent(event);
    }
}
