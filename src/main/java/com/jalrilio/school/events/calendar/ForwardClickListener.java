/*
 * Holds the fragment given at construction and calls its onForwardClick with the clicked view on
 * each click.
 */
package com.jalrilio.school.events.calendar;

import android.view.View;

/**
 * Forwards clicks to the fragment's onForwardClick.
 */
public final class ForwardClickListener implements View.OnClickListener {
    private final CalendarFragment controller;

    public ForwardClickListener(final CalendarFragment calendarFragment) {
        this.controller = calendarFragment;
    }

    @Override
    public final void onClick(View view) {
        this.controller.onForwardClick(view);
    }
}
