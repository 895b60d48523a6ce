/*
 * Android calls onDismiss on every dismissal, including the one that follows a cancel or an
 * AlertDialog button press, so notifyDismissed runs for each of those.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

/**
 * Forwards dismissal to the notification dialog's notifyDismissed handler.
 */
public final class ControllerDismissCloseListener implements DialogInterface.OnDismissListener {
    /**
     * Receives every dismissal; fixed at construction.
     */
    private final NotificationDialog notificationDialog;

    public ControllerDismissCloseListener(final NotificationDialog notificationDialog) {
        this.notificationDialog = notificationDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.notificationDialog.notifyDismissed(dialog);
    }
}
