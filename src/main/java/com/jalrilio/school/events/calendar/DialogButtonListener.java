package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

/**
 * A stateless button listener; every press goes to the static NotificationDialog.cancelDialog with
 * the dialog and button id.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public static final DialogButtonListener INSTANCE = new DialogButtonListener();

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private DialogButtonListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        NotificationDialog.cancelDialog(dialog, which);
    }
}
