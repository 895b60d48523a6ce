/*
 * Bundles two radio buttons, a DoneCallback and a shared AtomicLong so that a dialog button click
 * reaches the controller's onBoundConfirm, which receives them in constructor order followed by
 * the dialog and button id.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

import androidx.appcompat.widget.AppCompatRadioButton;

import java.util.concurrent.atomic.AtomicLong;

public final class RadioConfirmClickListener implements DialogInterface.OnClickListener {
    private final EventDialogController controller;
    /**
     * First argument to onBoundConfirm, ahead of the callback.
     */
    private final AppCompatRadioButton button;
    private final EventDialogController.DoneCallback callback;
    /**
     * Third argument, after the callback; distinct from button only if the caller passes two
     * different buttons.
     */
    private final AppCompatRadioButton button2;
    /**
     * The caller's AtomicLong object, shared so the controller sees its current value at click
     * time.
     */
    private final AtomicLong selection;

    public RadioConfirmClickListener(final EventDialogController eventDialogController, final AppCompatRadioButton appCompatRadioButton, final EventDialogController.DoneCallback eventDialogCallback, final AppCompatRadioButton appCompatRadioButton2, final AtomicLong atomicLong) {
        this.controller = eventDialogController;
        this.button = appCompatRadioButton;
        this.callback = eventDialogCallback;
        this.button2 = appCompatRadioButton2;
        this.selection = atomicLong;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the DialogInterface button constant, for example -1 for the positive button.
        this.controller.onBoundConfirm(this.button, this.callback, this.button2, this.selection, dialog, which);
    }
}
