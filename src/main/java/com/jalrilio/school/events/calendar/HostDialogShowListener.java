/*
 * Calls the host's onColorPickerShown when the captured AppCompat AlertDialog appears, passing
 * both the typed dialog and the interface from onShow, since onShow alone supplies only the
 * interface type.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;

// DialogInterface.OnShowListener
public final class HostDialogShowListener implements DialogInterface.OnShowListener {
    private final EventListenerHost host;
    private final AlertDialog dialog;

    public HostDialogShowListener(EventListenerHost host, AlertDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        this.host.onColorPickerShown(this.dialog, dialogInterface);
    }
}
