package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

// DialogInterface.OnDismissListener
public final class HostDialogDismissListener implements DialogInterface.OnDismissListener {
    private final EventListenerHost host;

    public HostDialogDismissListener(EventListenerHost host) {
        this.host = host;
    }

    /**
     * Runs on every dismissal, whether by button, cancel or code, so onDateDialogDismissed sees all of
     * them.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.host.onDateDialogDismissed(dialog);
    }
}
