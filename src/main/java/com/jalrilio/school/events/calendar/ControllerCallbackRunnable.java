package com.jalrilio.school.events.calendar;

/**
 * Binds the callback when created; each run hands that same callback to the controller, however
 * late it executes.
 */
public final class ControllerCallbackRunnable implements Runnable {
    private final RepeatDialogController controller;
    private final RepeatDialogController.DoneCallback callback;

    public ControllerCallbackRunnable(RepeatDialogController controller,
                                      RepeatDialogController.DoneCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.controller.runCallback(this.callback);
    }
}
