/*
 * Runs when the dialog is cancelled, for example by back, and hands that dialog to the
 * controller's onCustomCancelled.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

/**
 * Forwards a cancel of the repeat dialog to onCustomCancelled.
 */
public final class RepeatCancelListener implements DialogInterface.OnCancelListener {

    private final EventDialogController handler;

    public RepeatCancelListener(EventDialogController handler) {
        this.handler = handler;
    }

    @Override
    public final void onCancel(DialogInterface it) {
        handler.onCustomCancelled(it);
    }
}
