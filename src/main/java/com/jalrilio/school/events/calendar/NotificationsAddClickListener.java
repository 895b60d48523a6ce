package com.jalrilio.school.events.calendar;

import android.content.Context;
import android.view.View;

// View.OnClickListener
public final class NotificationsAddClickListener implements View.OnClickListener {
    private final EventListenerHost host;
    /**
     * Context is fixed at creation and passed along with the clicked view; both reach
     * onNotificationsAddClick unchanged.
     */
    private final Context context;

    public NotificationsAddClickListener(EventListenerHost host, Context context) {
        this.host = host;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        this.host.onNotificationsAddClick(this.context, view);
    }
}
