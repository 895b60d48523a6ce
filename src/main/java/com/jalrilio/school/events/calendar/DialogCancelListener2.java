package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

/**
 * Forwards a cancel of the dialog it is set on to onCustomCancelled.
 */
public final class DialogCancelListener2 implements DialogInterface.OnCancelListener {

    private final EventDialogController handler;

    public DialogCancelListener2(EventDialogController handler) {
        this.handler = handler;
    }

    @Override
    public final void onCancel(DialogInterface it) {
        handler.onCustomCancelled(it);
    }
}
