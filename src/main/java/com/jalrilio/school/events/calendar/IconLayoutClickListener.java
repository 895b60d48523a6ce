/*
 * Routes to onEndSelectIcon, not onIconClick, passing the context fixed at construction with the
 * clicked view, so a layout click ends the icon selection.
 */
package com.jalrilio.school.events.calendar;

import android.content.Context;
import android.view.View;

/**
 * Forwards clicks to onEndSelectIcon, together with the context captured at construction.
 */
public final class IconLayoutClickListener implements View.OnClickListener {
    private final EventListenerHost controller;
    private final Context context;

    public IconLayoutClickListener(final EventListenerHost eventListenerHost, final Context context) {
        this.controller = eventListenerHost;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        this.controller.onEndSelectIcon(this.context, view);
    }
}
