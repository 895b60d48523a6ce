/*
 * Blocks on the click listener's shared lock until notified, or interrupted, then posts a
 * ScheduleIconUpdater to the UI thread if selectedIcon is non-empty.
 */
package com.jalrilio.school.schedule;

class ScheduleIconWaiter implements Runnable {

    final ScheduleIconClickListener listener;

    ScheduleIconWaiter(ScheduleIconClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        synchronized (this.listener.lock) {
            try {
                this.listener.lock.wait();
            } catch (InterruptedException e) {
            }
            if (!this.listener.schedule.selectedIcon.equals("")) {
                this.listener.schedule.runOnUiThread(new ScheduleIconUpdater(this));
            }
        }
    }
}
