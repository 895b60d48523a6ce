/*
 * Passes a dialog's show event to the notification dialog's applyButtonStyle, with both the
 * AlertDialog bound at construction and the DialogInterface that Android supplies.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

public final class ControllerShowListener implements DialogInterface.OnShowListener {
    private final NotificationDialog notificationDialog;
    /**
     * Kept because onShow only supplies a DialogInterface; this field keeps the appcompat
     * AlertDialog type for the handler.
     */
    private final androidx.appcompat.app.AlertDialog dialog;

    public ControllerShowListener(final NotificationDialog notificationDialog, final androidx.appcompat.app.AlertDialog dialog) {
        this.notificationDialog = notificationDialog;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        this.notificationDialog.applyButtonStyle(this.dialog, dialog);
    }
}
