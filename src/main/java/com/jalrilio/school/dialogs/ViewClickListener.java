/*
 * Binds a view click to AskIconDialog.onIconClicked, passing the text and dialog fixed at
 * construction plus the clicked view, so one instance is created per clickable item.
 */
package com.jalrilio.school.dialogs;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class ViewClickListener implements View.OnClickListener {
    private final AskIconDialog actions;
    private final String text;
    private final AlertDialog dialog;

    public ViewClickListener(AskIconDialog actions, String text, AlertDialog dialog) {
        this.actions = actions;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        actions.onIconClicked(text, dialog, it);
    }
}
