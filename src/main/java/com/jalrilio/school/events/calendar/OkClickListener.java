/*
 * Forwards a click on the repeat dialog's OK button to onRepeatConfirmed, which reports the edited
 * rule and then cancels the dialog.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

public final class OkClickListener implements DialogInterface.OnClickListener {

    private final EventDialogController dialog;

    public OkClickListener(EventDialogController dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface d, int v) {
        dialog.onRepeatConfirmed(d, v);
    }
}
