/*
 * Cancels a captured AlertDialog when run, so the cancel can be posted or delayed; cancelling also
 * dismisses the dialog.
 */
package com.jalrilio.school.events.calendar;

import androidx.appcompat.app.AlertDialog;

public final class DialogCancelRunnable implements Runnable {
    private final AlertDialog dialog;

    public DialogCancelRunnable(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        this.dialog.cancel();
    }
}
