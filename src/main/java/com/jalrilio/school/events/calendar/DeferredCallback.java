/*
 * A Runnable that keeps a dialog controller and a done callback, and when run asks that controller
 * to open its custom dialog with the callback.
 */
package com.jalrilio.school.events.calendar;

public final class DeferredCallback implements Runnable {
    private final EventDialogController controller;
    private final EventDialogController.DoneCallback callback;

    public DeferredCallback(EventDialogController controller,
                            EventDialogController.DoneCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final void run() {
        controller.openCustomDialog(this.callback);
    }
}
