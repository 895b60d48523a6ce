/*
 * Shared stateless button listener that forwards every click to the static closeOnClick; the
 * private constructor leaves INSTANCE as the only instance, so it is reused across dialogs.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

// DialogInterface.OnClickListener
public final class DialogNoOpClickListener implements DialogInterface.OnClickListener {
    public static final DialogNoOpClickListener INSTANCE = new DialogNoOpClickListener();

    private DialogNoOpClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EventDialogController.closeOnClick(dialog, which);
    }
}
