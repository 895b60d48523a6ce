/*
 * Passes the mode picked in ViewModeDialog to EventsActivity.setViewType, which switches the
 * calendar fragment and saves the choice.
 */
package com.jalrilio.school.events;

public final class EventsViewModeCallback implements ViewModeDialog.Callback {
    private final EventsActivity activity;

    public EventsViewModeCallback(final EventsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onViewModeSelected(final int viewMode) {
        activity.setViewType(viewMode);
    }
}
