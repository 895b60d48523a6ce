/*
 * Adapts DialogInterface.OnClickListener to an AskIconDialog, forwarding each click, with its
 * dialog and button index, to that object's onCancel.
 */
package com.jalrilio.school.dialogs;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    private final AskIconDialog actions;

    public DialogClickListener(AskIconDialog actions) {
        this.actions = actions;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        actions.onCancel(dialogInterface, i);
    }
}
