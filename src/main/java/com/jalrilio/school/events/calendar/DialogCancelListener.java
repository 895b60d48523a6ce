/*
 * Passes a dialog's cancel event to the notification dialog's notifyCancelled.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    private final NotificationDialog notificationDialog;

    public DialogCancelListener(final NotificationDialog notificationDialog) {
        this.notificationDialog = notificationDialog;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Android fires this for cancel(), a back press or an outside touch on a cancelable
        // dialog, not for a plain dismiss().
        this.notificationDialog.notifyCancelled(dialog);
    }
}
