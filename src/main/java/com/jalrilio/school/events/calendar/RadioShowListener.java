/*
 * Behaves the same as RadioShowDialogListener: on show it passes the bound AlertDialog and the
 * shown DialogInterface to the controller's applyDialogColors.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

public final class RadioShowListener implements DialogInterface.OnShowListener {
    private final EventDialogController controller;
    /**
     * Kept because onShow supplies only a DialogInterface.
     */
    private final androidx.appcompat.app.AlertDialog dialog;

    public RadioShowListener(final EventDialogController eventDialogController, final androidx.appcompat.app.AlertDialog dialog) {
        this.controller = eventDialogController;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        this.controller.applyDialogColors(this.dialog, dialog);
    }
}
