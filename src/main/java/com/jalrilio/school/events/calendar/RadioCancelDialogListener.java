package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

/**
 * Sends the dialog's cancel event, not its dismissal, to the controller's onPickerDismissed, with
 * the cancelled dialog.
 */
public final class RadioCancelDialogListener implements DialogInterface.OnCancelListener {
    private final EventDialogController controller;

    public RadioCancelDialogListener(final EventDialogController eventDialogController) {
        this.controller = eventDialogController;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.controller.onPickerDismissed(dialog);
    }
}
