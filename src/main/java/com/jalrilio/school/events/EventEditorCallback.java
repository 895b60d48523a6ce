/*
 * Callback from the event editor when a result is saved or when the editor is closed.
 */
package com.jalrilio.school.events;

import com.jalrilio.school.events.model.CalendarEvent;

public interface EventEditorCallback {
    void onEventSaved(CalendarEvent baseEvent, CalendarEvent newEvent);

    void onEditorClosed();
}
