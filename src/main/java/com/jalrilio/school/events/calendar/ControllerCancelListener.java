/*
 * Adapts the DialogInterface cancel callback into a call on one NotificationDialog, handing the
 * cancelled dialog through unchanged.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

/**
 * Forwards the custom reminder dialog's cancellation to the notification dialog's onCustomCancel.
 */
public final class ControllerCancelListener implements DialogInterface.OnCancelListener {
    /**
     * Receives every cancel this listener sees; fixed at construction.
     */
    private final NotificationDialog notificationDialog;

    public ControllerCancelListener(final NotificationDialog notificationDialog) {
        this.notificationDialog = notificationDialog;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.notificationDialog.onCustomCancel(dialog);
    }
}
