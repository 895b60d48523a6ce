/*
 * Forwards dismissal to the builder's onDialogDismiss; unlike the cancel listener, this fires on
 * every dismissal, including one that follows a cancel.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

// DialogInterface.OnDismissListener
public final class HandlerDialogDismissListener implements DialogInterface.OnDismissListener {
    private final EventDialogBuilder handler;

    public HandlerDialogDismissListener(EventDialogBuilder handler) {
        this.handler = handler;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.handler.onDialogDismiss(dialog);
    }
}
