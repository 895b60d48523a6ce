package com.jalrilio.school.events.calendar;

import android.view.View;

import java.util.ArrayList;

/**
 * Forwards clicks to onOptionClicked, together with the option list and dialog captured at
 * construction. The list is shared, not copied.
 */
public final class ArrayClickListener implements View.OnClickListener {
    private final NotificationDialog notificationDialog;
    private final ArrayList channelOptions;
    private final androidx.appcompat.app.AlertDialog defaultColorIfNull;

    public ArrayClickListener(final NotificationDialog notificationDialog, final ArrayList channelOptions, final androidx.appcompat.app.AlertDialog dialog) {
        this.notificationDialog = notificationDialog;
        this.channelOptions = channelOptions;
        this.defaultColorIfNull = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.notificationDialog.onOptionClicked(this.channelOptions, this.defaultColorIfNull, view);
    }
}
