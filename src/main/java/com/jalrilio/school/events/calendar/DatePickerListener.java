/*
 * Forwards a date chosen in a material date picker to the controller's onBoundDateSet, putting a
 * shared AtomicLong and a radio button bound at construction ahead of the picker and its year,
 * month and day.
 */
package com.jalrilio.school.events.calendar;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.concurrent.atomic.AtomicLong;

public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    private final EventDialogController controller;
    /**
     * Holds the caller's AtomicLong object itself, so a value the controller stores in it is seen
     * by every other holder of that object.
     */
    private final AtomicLong pendingTimestamp;
    private final AppCompatRadioButton target;

    public DatePickerListener(final EventDialogController eventDialogController, final AtomicLong atomicLong, final AppCompatRadioButton appCompatRadioButton) {
        this.controller = eventDialogController;
        this.pendingTimestamp = atomicLong;
        this.target = appCompatRadioButton;
    }

    @Override
    public final void onDateSet(DatePickerDialog view, int year, int month, int day) {
        this.controller.onBoundDateSet(this.pendingTimestamp, this.target, view, year, month, day);
    }
}
