/*
 * Forwards the dialog's show event to ViewModeDialog.onDialogShow, which tints the dialog window's
 * background once the window exists.
 */
package com.jalrilio.school.events;

import android.content.DialogInterface;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    private final ViewModeDialog owner;

    public DialogShowListener(final ViewModeDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onShow(final DialogInterface dialogInterface) {
        owner.onDialogShow(dialogInterface);
    }
}
