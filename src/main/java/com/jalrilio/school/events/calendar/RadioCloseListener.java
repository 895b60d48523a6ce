/*
 * Handles dismissal, so onRepeatCancelled runs however the dialog closes, including after a cancel
 * or a button press.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

/**
 * Forwards entry dialog dismissal to the controller's onRepeatCancelled.
 */
public final class RadioCloseListener implements DialogInterface.OnDismissListener {
    /**
     * Receives each dismissal; fixed at construction.
     */
    private final EventDialogController controller;

    public RadioCloseListener(final EventDialogController eventDialogController) {
        this.controller = eventDialogController;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.controller.onRepeatCancelled(dialog);
    }
}
