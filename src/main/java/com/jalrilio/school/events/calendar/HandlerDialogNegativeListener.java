/*
 * Routes a dialog button click to the builder's onEditClick, passing the dialog and the button
 * index; the builder does the work and this class keeps only its reference.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

// DialogInterface.OnClickListener
public final class HandlerDialogNegativeListener implements DialogInterface.OnClickListener {
    private final EventDialogBuilder handler;

    public HandlerDialogNegativeListener(EventDialogBuilder handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.handler.onEditClick(dialog, which);
    }
}
