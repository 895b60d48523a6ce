/*
 * Adapts ItemActionListener to NotificationsController, so an item action becomes an edit of the
 * given position with the given reminder.
 */
package com.jalrilio.school.events.calendar;

import com.jalrilio.school.events.model.Reminder;

/**
 * Forwards the picked position and reminder to the controller's edit.
 */
public final class ViewPickerCallback implements EventListenerHost.ItemActionListener {
    private final EventListenerHost.NotificationsController controller;

    public ViewPickerCallback(final EventListenerHost.NotificationsController notificationsController) {
        this.controller = notificationsController;
    }

    @Override
    public final void onItemAction(int n, Reminder reminder) {
        // n and reminder pass through unchanged; this class does no range or null check.
        this.controller.edit(n, reminder);
    }
}
