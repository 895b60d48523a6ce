/*
 * Forwards each click to the host's onSaveClick, passing the context captured at construction
 * along with the clicked view.
 */
package com.jalrilio.school.events.calendar;

import android.content.Context;
import android.view.View;

public final class SaveClickListener implements View.OnClickListener {

    private final EventListenerHost handler;
    private final Context context;

    public SaveClickListener(EventListenerHost handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    public final void onClick(View it) {
        handler.onSaveClick(context, it);
    }
}
