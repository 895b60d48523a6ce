package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

// DialogInterface.OnDismissListener
public final class HostDismissHandler implements DialogInterface.OnDismissListener {
    /**
     * Routes to onTimeDialogDismissed, not onDateDialogDismissed; the two dismiss listeners are not
     * interchangeable.
     */
    private final EventListenerHost host;

    public HostDismissHandler(EventListenerHost host) {
        this.host = host;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.host.onTimeDialogDismissed(dialog);
    }
}
