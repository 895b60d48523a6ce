package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

// DialogInterface.OnDismissListener
public final class HostDismissHandler implements DialogInterface.OnDismissListener {
    /**
     * Routes to onPickerDismiss, not onDialogDismiss; the two dismiss listeners are not
     * interchangeable.
     */
    private final EventEditFragment host;

    public HostDismissHandler(EventEditFragment host) {
        this.host = host;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.host.onPickerDismiss(dialog);
    }
}
