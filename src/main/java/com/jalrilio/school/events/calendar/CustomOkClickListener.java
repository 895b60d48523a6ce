/*
 * Keeps the spinner and text field of a dialog and, on a button click, passes them with the dialog
 * and button id to the handler's onCustomConfirm.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

public final class CustomOkClickListener implements DialogInterface.OnClickListener {

    private final NotificationDialog handler;
    private final Spinner spinner;
    private final EditText input;

    public CustomOkClickListener(NotificationDialog handler, Spinner spinner, EditText input) {
        this.handler = handler;
        this.spinner = spinner;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface d2, int w) {
        handler.onCustomConfirm(spinner, input, d2, w);
    }
}
