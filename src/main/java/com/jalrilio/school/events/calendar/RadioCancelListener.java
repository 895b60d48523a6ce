/*
 * Implements only the cancel callback, so a dismiss() or a button press that closes the dialog
 * does not reach onBoundCancelled.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

/**
 * Forwards button dialog cancellation to the controller's onBoundCancelled.
 */
public final class RadioCancelListener implements DialogInterface.OnCancelListener {
    /**
     * Receives each cancel; fixed at construction.
     */
    private final EventDialogController controller;

    public RadioCancelListener(final EventDialogController eventDialogController) {
        this.controller = eventDialogController;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.controller.onBoundCancelled(dialog);
    }
}
