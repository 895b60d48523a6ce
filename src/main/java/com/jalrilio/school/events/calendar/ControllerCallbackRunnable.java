/*
 * Defers opening the controller's bound dialog: when run, it passes the DoneCallback captured at
 * construction to openBoundDialog, so completion goes to that callback whenever the runnable
 * actually executes.
 */
package com.jalrilio.school.events.calendar;

public final class ControllerCallbackRunnable implements Runnable {
    private final EventDialogController controller;
    private final EventDialogController.DoneCallback callback;

    public ControllerCallbackRunnable(EventDialogController controller,
                                      EventDialogController.DoneCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.controller.openBoundDialog(this.callback);
    }
}
