package com.jalrilio.school.events.calendar;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

/**
 * Forwards a picked date to onDateSet, together with the calendar and position bound when the
 * picker was opened.
 */
public final class DatePickerCalendarListener implements DatePickerDialog.OnDateSetListener {
    private final EventListenerHost controller;
    private final Calendar calendar;
    private final int position;

    public DatePickerCalendarListener(final EventListenerHost eventListenerHost, final Calendar calendar, final int n) {
        this.controller = eventListenerHost;
        this.calendar = calendar;
        this.position = n;
    }

    @Override
    public final void onDateSet(DatePickerDialog view, int year, int month, int day) {
        this.controller.onDateSet(this.calendar, this.position, view, year, month, day);
    }
}
