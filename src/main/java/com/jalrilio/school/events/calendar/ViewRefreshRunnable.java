package com.jalrilio.school.events.calendar;

import android.content.Context;

import com.jalrilio.school.events.model.EventOccurrence;

/**
 * Reopens the repeat editor with the occurrence bound at construction. The context is captured so
 * the dialog can open later.
 */
public final class ViewRefreshRunnable implements Runnable {
    private final EventListenerHost controller;
    private final Context context;
    private final EventOccurrence event;

    public ViewRefreshRunnable(final EventListenerHost eventListenerHost, final Context context, final EventOccurrence event) {
        this.controller = eventListenerHost;
        this.context = context;
        this.event = event;
    }

    @Override
    public final void run() {
        this.controller.onFrequencyChosen(this.context, this.event);
    }
}
