package com.jalrilio.school.events.calendar;

import android.content.Context;
import android.view.View;

// View.OnClickListener
public final class HostContextViewClickListener implements View.OnClickListener {
    /**
     * Fields match the other context click listeners, but this one routes to onContextViewClick,
     * not onContextClick or onDeleteClick.
     */
    private final EventEditFragment host;
    private final Context context;

    public HostContextViewClickListener(EventEditFragment host, Context context) {
        this.host = host;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        this.host.onContextViewClick(this.context, view);
    }
}
