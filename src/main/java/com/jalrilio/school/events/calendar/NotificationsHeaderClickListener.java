package com.jalrilio.school.events.calendar;

import android.content.Context;
import android.view.View;

// View.OnClickListener
public final class NotificationsHeaderClickListener implements View.OnClickListener {
    /**
     * Same fields as NotificationsAddClickListener but routes to onNotificationsHeaderClick; the two differ only in
     * target, so check which one a view gets.
     */
    private final EventListenerHost host;
    private final Context context;

    public NotificationsHeaderClickListener(EventListenerHost host, Context context) {
        this.host = host;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        this.host.onNotificationsHeaderClick(this.context, view);
    }
}
