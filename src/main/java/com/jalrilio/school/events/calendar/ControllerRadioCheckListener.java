/*
 * Routes a radio group's checked-change events to the controller's onRepeatChecked, passing the
 * group and the id of the newly checked button; that id is -1 when the selection is cleared.
 */
package com.jalrilio.school.events.calendar;

import android.widget.RadioGroup;

public final class ControllerRadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    private final EventDialogController controller;

    public ControllerRadioCheckListener(EventDialogController controller) {
        this.controller = controller;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        this.controller.onRepeatChecked(radioGroup, i);
    }
}
