package com.jalrilio.school.events.calendar;

import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Relays a click to the controller's onBoundPickClick, together with a shared AtomicLong and the
 * radio button it was built with, ahead of the clicked view.
 */
public final class RadioButtonClickListener implements View.OnClickListener {
    private final EventDialogController controller;
    /**
     * The same AtomicLong object the caller passed in; a change the controller makes through it is
     * seen by every other holder.
     */
    private final AtomicLong pendingTimestamp;
    /**
     * Passed as given; it need not be the clicked view.
     */
    private final AppCompatRadioButton target;

    public RadioButtonClickListener(final EventDialogController eventDialogController, final AtomicLong atomicLong, final AppCompatRadioButton appCompatRadioButton) {
        this.controller = eventDialogController;
        this.pendingTimestamp = atomicLong;
        this.target = appCompatRadioButton;
    }

    @Override
    public final void onClick(View view) {
        this.controller.onBoundPickClick(this.pendingTimestamp, this.target, view);
    }
}
