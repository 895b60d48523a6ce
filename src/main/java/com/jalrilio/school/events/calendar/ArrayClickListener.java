package com.jalrilio.school.events.calendar;

import android.view.View;

import java.util.ArrayList;

/**
 * Forwards clicks to onOptionClick, together with the option list and dialog captured at
 * construction. The list is shared, not copied.
 */
public final class ArrayClickListener implements View.OnClickListener {
    private final NotificationDialog notificationDialog;
    private final ArrayList channelOptions;
    private final androidx.appcompat.app.d_2 defaultColorIfNull;

    public ArrayClickListener(final NotificationDialog notificationDialog, final ArrayList channelOptions, final androidx.appcompat.app.d_2 dialog) {
        this.notificationDialog = notificationDialog;
        this.channelOptions = channelOptions;
        this.defaultColorIfNull = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.notificationDialog.onOptionClick(this.channelOptions, this.defaultColorIfNull, view);
    }
}
