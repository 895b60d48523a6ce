/*
 * Forwards clicks on a view to the host's onCancelClick, passing the clicked view; the host
 * reference is the only state kept.
 */
package com.jalrilio.school.events.calendar;

import android.view.View;

// View.OnClickListener
public final class EditorCancelClickListener implements View.OnClickListener {
    private final EventListenerHost host;

    public EditorCancelClickListener(EventListenerHost host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        this.host.onCancelClick(v);
    }
}
