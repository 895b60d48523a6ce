package com.jalrilio.school.events.calendar;

public final class ControllerCallbackAdapter implements RepeatDialogController.DoneCallback {
    private final RepeatDialogController controller;

    public ControllerCallbackAdapter(RepeatDialogController controller) {
        this.controller = controller;
    }

    /**
     * Completion only triggers the static repeat-button selection on the bound controller.
     */
    @Override
    public final void onDone() {
        RepeatDialogController.selectRepeatButton(this.controller);
    }
}
