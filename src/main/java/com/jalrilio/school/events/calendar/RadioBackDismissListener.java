package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

/**
 * Forwards dismissal of the bound date dialog to the controller's onDatePickerDismissed.
 */
public final class RadioBackDismissListener implements DialogInterface.OnDismissListener {
    private final EventDialogController controller;

    public RadioBackDismissListener(final EventDialogController eventDialogController) {
        this.controller = eventDialogController;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.controller.onDatePickerDismissed(dialog);
    }
}
