/*
 * Forwards a dialog's dismissal to the controller's onCustomDismissed, passing the dismissed
 * dialog through unchanged; the controller reference is the only state kept.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

public final class ControllerDialogDismissListener implements DialogInterface.OnDismissListener {
    private final EventDialogController controller;

    public ControllerDialogDismissListener(EventDialogController controller) {
        this.controller = controller;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.controller.onCustomDismissed(dialog);
    }
}
