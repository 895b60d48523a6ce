/*
 * Forwards a dialog's cancel event to the builder's onDialogCancel; Android fires it on back
 * press, outside touch or cancel(), but not on a plain dismiss.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

// DialogInterface.OnCancelListener
public final class HandlerDialogCancelListener implements DialogInterface.OnCancelListener {
    private final EventDialogBuilder handler;

    public HandlerDialogCancelListener(EventDialogBuilder handler) {
        this.handler = handler;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.handler.onDialogCancel(dialog);
    }
}
