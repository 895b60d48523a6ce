package com.jalrilio.school.events.calendar;

import android.content.Context;
import android.view.View;

/**
 * Forwards clicks to onIconClick, together with the context captured when the listener was
 * created.
 */
public final class IconClickListener implements View.OnClickListener {
    private final EventListenerHost controller;
    private final Context context;

    public IconClickListener(final EventListenerHost eventListenerHost, final Context context) {
        this.controller = eventListenerHost;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        this.controller.onIconClick(this.context, view);
    }
}
