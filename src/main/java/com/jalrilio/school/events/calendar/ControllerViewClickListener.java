/*
 * Sends clicks on any view it is attached to into the controller's onBoundClick, passing the
 * clicked view so one instance can serve several views.
 */
package com.jalrilio.school.events.calendar;

import android.view.View;

// View.OnClickListener
public final class ControllerViewClickListener implements View.OnClickListener {
    private final EventDialogController controller;

    public ControllerViewClickListener(EventDialogController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        this.controller.onBoundClick(v);
    }
}
