/*
 * Runnable that removes one stored event when run, by calling EventsActivity.deleteEvent2 with the
 * event captured at construction.
 */
package com.jalrilio.school.events;

import com.jalrilio.school.events.model.CalendarEvent;

public final class DeleteEventRunnable implements Runnable {
    private final EventsActivity activity;

    private final CalendarEvent event;

    public DeleteEventRunnable(final EventsActivity activity, final CalendarEvent event) {
        super();
        this.activity = activity;
        this.event = event;
    }

    @Override
    public final void run() {
        activity.deleteEvent2(event);
    }
}
