/*
 * Hands a shown dialog to the controller's applyButtonColors. The AppCompat AlertDialog is
 * captured at construction so the controller gets the typed dialog as well as the DialogInterface
 * that onShow supplies, which is declared only as the interface type.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;

// DialogInterface.OnShowListener
public final class ControllerDialogShowListener implements DialogInterface.OnShowListener {
    private final EventDialogController controller;
    private final AlertDialog dialog;

    public ControllerDialogShowListener(EventDialogController controller, AlertDialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        this.controller.applyButtonColors(this.dialog, dialogInterface);
    }
}
