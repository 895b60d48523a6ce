package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

// DialogInterface.OnClickListener
public final class CallbackDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Holds only the callback, not a controller, so the static onDoneClick receives everything it
     * needs as arguments.
     */
    private final RepeatDialogController.DoneCallback callback;

    public CallbackDialogClickListener(RepeatDialogController.DoneCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RepeatDialogController.onDoneClick(this.callback, dialog, which);
    }
}
