/*
 * Runnable that closes a ViewModeDialog; it is posted with a delay after a mode is picked.
 */
package com.jalrilio.school.events;

public final class DismissDialogRunnable implements Runnable {
    private final ViewModeDialog owner;

    public DismissDialogRunnable(final ViewModeDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.dismiss();
    }
}
