package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

// DialogInterface.OnClickListener
public final class HandlerDialogPositiveListener implements DialogInterface.OnClickListener {
    /**
     * Only routes the click; whatever the positive button commits happens in the builder's
     * onDeleteClick.
     */
    private final EventDialogBuilder handler;

    public HandlerDialogPositiveListener(EventDialogBuilder handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.handler.onDeleteClick(dialog, which);
    }
}
