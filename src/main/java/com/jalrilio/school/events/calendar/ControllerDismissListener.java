/*
 * onCustomDismiss runs on each dismissal of the dialog this is attached to, whether it closed by
 * cancel, a button press or dismiss().
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

/**
 * Forwards time picker dismissal to the notification dialog's onCustomDismiss.
 */
public final class ControllerDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Receives every dismissal; fixed at construction.
     */
    private final NotificationDialog notificationDialog;

    public ControllerDismissListener(final NotificationDialog notificationDialog) {
        this.notificationDialog = notificationDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.notificationDialog.onCustomDismiss(dialog);
    }
}
