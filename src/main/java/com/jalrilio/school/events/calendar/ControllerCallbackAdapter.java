/*
 * Adapts an EventDialogController to the DoneCallback interface, so a dialog's completion
 * refreshes that controller's repeat button through the static refreshRepeatButton.
 */
package com.jalrilio.school.events.calendar;

public final class ControllerCallbackAdapter implements EventDialogController.DoneCallback {
    private final EventDialogController controller;

    public ControllerCallbackAdapter(EventDialogController controller) {
        this.controller = controller;
    }

    @Override
    public final void onDone() {
        EventDialogController.refreshRepeatButton(this.controller);
    }
}
