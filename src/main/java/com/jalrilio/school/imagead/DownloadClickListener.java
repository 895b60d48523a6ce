/*
 * Click handler for the download button that passes the click and its dialog to
 * ImageAdDialog.onDownloadClicked, which notifies the callback and then cancels the dialog.
 */
package com.jalrilio.school.imagead;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DownloadClickListener implements View.OnClickListener {

    private final ImageAdDialog owner;
    private final AlertDialog dialog;

    public DownloadClickListener(ImageAdDialog owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.owner.onDownloadClicked(this.dialog, view);
    }
}
