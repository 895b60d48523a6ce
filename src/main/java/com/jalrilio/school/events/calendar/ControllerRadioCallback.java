package com.jalrilio.school.events.calendar;

/**
 * On completion, calls the controller's static onRadioPickerDone with the bound controller.
 */
public final class ControllerRadioCallback implements EventDialogController.EventDialogCallback {
    private final EventDialogController controller;

    public ControllerRadioCallback(final EventDialogController eventDialogController) {
        this.controller = eventDialogController;
    }

    @Override
    public final void onDone() {
        EventDialogController.onRadioPickerDone(this.controller);
    }
}
