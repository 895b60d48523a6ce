/*
 * Wraps the controller's lockBoundLayout in a Runnable, so it can be queued with post or
 * postDelayed and run on a later message-loop pass.
 */
package com.jalrilio.school.events.calendar;

public final class RadioRefreshRunnable implements Runnable {
    private final EventDialogController controller;

    public RadioRefreshRunnable(final EventDialogController eventDialogController) {
        this.controller = eventDialogController;
    }

    @Override
    public final void run() {
        this.controller.lockBoundLayout();
    }
}
