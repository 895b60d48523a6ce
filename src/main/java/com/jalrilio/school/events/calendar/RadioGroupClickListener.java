/*
 * Passes the bound group first and the clicked view second, so the handler gets the group even
 * when the click comes from a view outside it.
 */
package com.jalrilio.school.events.calendar;

import android.view.View;

import com.jalrilio.school.customViews.MyRadioGroup;

/**
 * Forwards clicks to onCustomRadioClick, together with the repeat radio group bound at
 * construction.
 */
public final class RadioGroupClickListener implements View.OnClickListener {
    /**
     * Receives each click; fixed at construction.
     */
    private final EventDialogController controller;
    private final MyRadioGroup target;

    public RadioGroupClickListener(final EventDialogController eventDialogController, final MyRadioGroup myRadioGroup) {
        this.controller = eventDialogController;
        this.target = myRadioGroup;
    }

    @Override
    public final void onClick(View view) {
        this.controller.onCustomRadioClick(this.target, view);
    }
}
