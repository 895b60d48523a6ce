/*
 * Passes a shown dialog to the builder's styleDialog along with the DialogInterface from onShow.
 * It holds the framework android.app.AlertDialog, not the AppCompat type the controller and host
 * show listeners hold, so the two kinds are not interchangeable.
 */
package com.jalrilio.school.events.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;

// DialogInterface.OnShowListener
public final class HandlerDialogShowListener implements DialogInterface.OnShowListener {
    private final EventDialogBuilder handler;
    private final AlertDialog dialog;

    public HandlerDialogShowListener(EventDialogBuilder handler, AlertDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        this.handler.styleDialog(this.dialog, dialogInterface);
    }
}
