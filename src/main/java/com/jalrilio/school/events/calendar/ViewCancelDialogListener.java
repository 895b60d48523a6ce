/*
 * Handles cancel only, so onIconDialogDismissed runs for cancel(), a back press or an outside
 * touch, not for a plain dismiss().
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

/**
 * Forwards icon picker cancellation to the host's onIconDialogDismissed handler.
 */
public final class ViewCancelDialogListener implements DialogInterface.OnCancelListener {
    /**
     * Receives each cancel; fixed at construction.
     */
    private final EventListenerHost controller;

    public ViewCancelDialogListener(final EventListenerHost eventListenerHost) {
        this.controller = eventListenerHost;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.controller.onIconDialogDismissed(dialog);
    }
}
