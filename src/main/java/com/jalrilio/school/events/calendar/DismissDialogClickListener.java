/*
 * Stateless singleton that forwards each button click to the static cancelOnClick; because the
 * constructor is private, INSTANCE is the single shared object.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    public static final DismissDialogClickListener INSTANCE = new DismissDialogClickListener();

    private DismissDialogClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EventDialogController.cancelOnClick(dialog, which);
    }
}
