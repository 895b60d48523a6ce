/*
 * Forwards a click on the add button to EventsActivity.onAddClicked, which opens the event editor
 * for a new event.
 */
package com.jalrilio.school.events;

import android.view.View;

public final class AddButtonClickListener implements View.OnClickListener {
    private final EventsActivity activity;

    public AddButtonClickListener(final EventsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        activity.onAddClicked(view);
    }
}
