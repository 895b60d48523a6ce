/*
 * Holds the fragment given at construction and calls its onBackClick with the clicked view on each
 * click.
 */
package com.jalrilio.school.events.calendar;

import android.view.View;

/**
 * Forwards clicks to the fragment's onBackClick.
 */
public final class BackClickListener implements View.OnClickListener {
    private final CalendarFragment controller;

    public BackClickListener(final CalendarFragment calendarFragment) {
        this.controller = calendarFragment;
    }

    @Override
    public final void onClick(View view) {
        this.controller.onBackClick(view);
    }
}
