/*
 * Routes a click on an item view to the notifications adapter's onItemClick, with the index
 * captured when the listener was created.
 */
package com.jalrilio.school.events.calendar;

import android.view.View;

public final class PickerClickListener implements View.OnClickListener {
    private final EventListenerHost.NotificationsController.NotificationsAdapter controller;
    /**
     * Fixed at construction; a listener kept after items move still reports this index.
     */
    private final int index;

    public PickerClickListener(final EventListenerHost.NotificationsController.NotificationsAdapter notificationsAdapter, final int n) {
        this.controller = notificationsAdapter;
        this.index = n;
    }

    @Override
    public final void onClick(View view) {
        this.controller.onItemClick(this.index, view);
    }
}
