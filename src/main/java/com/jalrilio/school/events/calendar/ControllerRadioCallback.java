package com.jalrilio.school.events.calendar;

/**
 * On completion, calls the controller's static refreshBoundMessage with the bound controller.
 */
public final class ControllerRadioCallback implements EventDialogController.DoneCallback {
    private final EventDialogController controller;

    public ControllerRadioCallback(final EventDialogController eventDialogController) {
        this.controller = eventDialogController;
    }

    @Override
    public final void onDone() {
        EventDialogController.refreshBoundMessage(this.controller);
    }
}
