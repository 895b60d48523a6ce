/*
 * Routes a dialog button click to the builder's onOkClick with the dialog and button index; other
 * listeners send clicks to onEditClick or onDeleteClick.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

// DialogInterface.OnClickListener
public final class HandlerDialogClickListener implements DialogInterface.OnClickListener {
    private final EventDialogBuilder handler;

    public HandlerDialogClickListener(EventDialogBuilder handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.handler.onOkClick(dialog, which);
    }
}
