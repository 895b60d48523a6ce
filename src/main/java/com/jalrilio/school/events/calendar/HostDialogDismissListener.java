package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

// DialogInterface.OnDismissListener
public final class HostDialogDismissListener implements DialogInterface.OnDismissListener {
    private final EventEditFragment host;

    public HostDialogDismissListener(EventEditFragment host) {
        this.host = host;
    }

    /**
     * Runs on every dismissal, whether by button, cancel or code, so onDialogDismiss sees all of
     * them.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.host.onDialogDismiss(dialog);
    }
}
