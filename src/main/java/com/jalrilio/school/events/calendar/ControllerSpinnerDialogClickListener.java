/*
 * Ties a spinner, a text field and a DoneCallback to a dialog button, so a click calls the
 * controller's onCustomRepeatConfirm with all three plus the clicked dialog and button index. The
 * widgets are fixed at construction, so the confirm handler reads the exact instances passed here
 * rather than looking them up at click time.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

// DialogInterface.OnClickListener
public final class ControllerSpinnerDialogClickListener implements DialogInterface.OnClickListener {
    private final EventDialogController controller;
    private final Spinner spinner;
    private final EditText editText;
    private final EventDialogController.DoneCallback callback;

    public ControllerSpinnerDialogClickListener(EventDialogController controller, Spinner spinner,
                                                EditText editText, EventDialogController.DoneCallback callback) {
        this.controller = controller;
        this.spinner = spinner;
        this.editText = editText;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.controller.onCustomRepeatConfirm(this.spinner, this.editText, this.callback, dialog, which);
    }
}
