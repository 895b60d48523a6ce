/*
 * onBoundDismissed runs on every dismissal, including the one Android performs after a cancel or a
 * button press.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

/**
 * Forwards time picker dismissal to the controller's onBoundDismissed.
 */
public final class RadioDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Receives each dismissal; fixed at construction.
     */
    private final EventDialogController controller;

    public RadioDismissListener(final EventDialogController eventDialogController) {
        this.controller = eventDialogController;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.controller.onBoundDismissed(dialog);
    }
}
