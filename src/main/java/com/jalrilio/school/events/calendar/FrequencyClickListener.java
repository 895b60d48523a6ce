package com.jalrilio.school.events.calendar;

import android.content.Context;
import android.view.View;

// View.OnClickListener
public final class FrequencyClickListener implements View.OnClickListener {
    /**
     * Fields match the other context click listeners, but this one routes to onFrequencyClick,
     * not onNotificationsAddClick or onNotificationsHeaderClick.
     */
    private final EventListenerHost host;
    private final Context context;

    public FrequencyClickListener(EventListenerHost host, Context context) {
        this.host = host;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        this.host.onFrequencyClick(this.context, view);
    }
}
