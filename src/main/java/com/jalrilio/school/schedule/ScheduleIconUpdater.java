/*
 * Runs on the UI thread, posted by ScheduleIconWaiter, and sets the clicked icon view to the
 * resource the resolver returns for selectedIcon.
 */
package com.jalrilio.school.schedule;

class ScheduleIconUpdater implements Runnable {

    final ScheduleIconWaiter waiter;

    ScheduleIconUpdater(ScheduleIconWaiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public void run() {
        ScheduleIconClickListener listener = this.waiter.listener;
        listener.iconView.setImageResource(listener.iconResolver.getIconRes(listener.schedule.selectedIcon));
    }
}
