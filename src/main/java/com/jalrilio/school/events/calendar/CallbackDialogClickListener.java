package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

// DialogInterface.OnClickListener
public final class CallbackDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Holds only the callback, not a controller, so the static cancelCustomDialog receives everything it
     * needs as arguments.
     */
    private final EventDialogController.DoneCallback callback;

    public CallbackDialogClickListener(EventDialogController.DoneCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EventDialogController.cancelCustomDialog(this.callback, dialog, which);
    }
}
