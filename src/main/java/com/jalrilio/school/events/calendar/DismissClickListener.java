/*
 * A stateless click listener that cancels the clicked dialog through
 * EventDialogController.cancelOnClick; the private constructor leaves INSTANCE as the only object.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    public static final DismissClickListener INSTANCE = new DismissClickListener();

    private DismissClickListener() {
    }

    @Override
    public final void onClick(DialogInterface d, int i) {
        EventDialogController.cancelOnClick(d, i);
    }
}
