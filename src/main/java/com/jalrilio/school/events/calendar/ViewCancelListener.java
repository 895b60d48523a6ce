/*
 * Handles cancel only, so onDateDialogDismissed runs for cancel(), a back press or an outside
 * touch, not for a plain dismiss().
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

/**
 * Forwards dialog cancellation to the host's onDateDialogDismissed handler.
 */
public final class ViewCancelListener implements DialogInterface.OnCancelListener {
    /**
     * Receives each cancel; fixed at construction.
     */
    private final EventListenerHost controller;

    public ViewCancelListener(final EventListenerHost eventListenerHost) {
        this.controller = eventListenerHost;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.controller.onDateDialogDismissed(dialog);
    }
}
