/*
 * Sends a dialog's dismissal to the host's onDateDialogDismissed, with the dismissed dialog.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Receives each dismissal; fixed at construction.
     */
    private final EventListenerHost controller;

    public DialogDismissListener(final EventListenerHost eventListenerHost) {
        this.controller = eventListenerHost;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.controller.onDateDialogDismissed(dialog);
    }
}
