/*
 * Forwards a dialog cancel to the controller's onCustomDialogClosed, which clears its open-dialog
 * flag so another dialog may be shown.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {

    private final EventDialogController dialog;

    public CancelListener(EventDialogController dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface d) {
        dialog.onCustomDialogClosed(d);
    }
}
