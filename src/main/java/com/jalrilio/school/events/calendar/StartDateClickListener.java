/*
 * Unlike the context-carrying listeners, this holds no context, so onStartDateClick gets only the
 * clicked view.
 */
package com.jalrilio.school.events.calendar;

import android.view.View;

/**
 * Forwards any click on the bound view to onStartDateClick.
 */
public final class StartDateClickListener implements View.OnClickListener {
    private final EventListenerHost controller;

    public StartDateClickListener(final EventListenerHost eventListenerHost) {
        this.controller = eventListenerHost;
    }

    @Override
    public final void onClick(View view) {
        this.controller.onStartDateClick(view);
    }
}
