/*
 * Forwards a dialog's show event to AskIconDialog.onDialogShown, together with the dialog,
 * resources and container captured at construction, so the handler can reach them once the window
 * exists.
 */
package com.jalrilio.school.dialogs;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

public final class ShowListener implements DialogInterface.OnShowListener {
    private final AskIconDialog actions;
    private final AlertDialog dialog;
    private final Resources resources;
    private final LinearLayout container;

    /**
     * All four references are stored as given, with no null checks.
     */
    public ShowListener(AskIconDialog actions, AlertDialog dialog, Resources resources, LinearLayout container) {
        this.actions = actions;
        this.dialog = dialog;
        this.resources = resources;
        this.container = container;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        actions.onDialogShown(dialog, resources, container, dialogInterface);
    }
}
