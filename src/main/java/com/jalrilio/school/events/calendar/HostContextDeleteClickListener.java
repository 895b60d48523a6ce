package com.jalrilio.school.events.calendar;

import android.content.Context;
import android.view.View;

// View.OnClickListener
public final class HostContextDeleteClickListener implements View.OnClickListener {
    /**
     * Same fields as HostContextClickListener but routes to onDeleteClick; the two differ only in
     * target, so check which one a view gets.
     */
    private final EventEditFragment host;
    private final Context context;

    public HostContextDeleteClickListener(EventEditFragment host, Context context) {
        this.host = host;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        this.host.onDeleteClick(this.context, view);
    }
}
