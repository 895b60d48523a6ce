/*
 * A click listener that passes each click, with the clicked view, to the host's end-date handler.
 */
package com.jalrilio.school.events.calendar;

import android.view.View;

public final class EndDateClickListener implements View.OnClickListener {
    private final EventListenerHost host;

    public EndDateClickListener(EventListenerHost host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        host.onEndDateClick(view);
    }
}
