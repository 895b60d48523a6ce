package com.jalrilio.school.events.calendar;

import android.content.Context;
import android.view.View;

// View.OnClickListener
public final class HostContextClickListener implements View.OnClickListener {
    private final EventEditFragment host;
    /**
     * Context is fixed at creation and passed along with the clicked view; both reach
     * onContextClick unchanged.
     */
    private final Context context;

    public HostContextClickListener(EventEditFragment host, Context context) {
        this.host = host;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        this.host.onContextClick(this.context, view);
    }
}
