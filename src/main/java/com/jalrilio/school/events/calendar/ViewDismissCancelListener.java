/*
 * Sends a dialog's cancel event to the host's onColorPickerCancelled, with the cancelled dialog.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

public final class ViewDismissCancelListener implements DialogInterface.OnCancelListener {
    /**
     * Receives each cancel; fixed at construction.
     */
    private final EventListenerHost controller;

    public ViewDismissCancelListener(final EventListenerHost eventListenerHost) {
        this.controller = eventListenerHost;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.controller.onColorPickerCancelled(dialog);
    }
}
