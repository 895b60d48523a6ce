/*
 * Click handler that cancels the dialog it was built with; ImageAdDialog attaches it to the cancel
 * button.
 */
package com.jalrilio.school.imagead;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class CancelClickListener implements View.OnClickListener {

    private final AlertDialog dialog;

    public CancelClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.cancel();
    }
}
