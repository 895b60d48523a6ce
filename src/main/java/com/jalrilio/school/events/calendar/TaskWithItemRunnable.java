/*
 * Applies a ThemeColors value to the week view fragment on whichever thread runs it, so the call
 * can be posted; the fragment and colors are fixed at construction.
 */
package com.jalrilio.school.events.calendar;

import com.jalrilio.school.ThemeColors;

public final class TaskWithItemRunnable implements Runnable {
    private final EventWeekViewFragment taskRunner;
    private final ThemeColors item;

    public TaskWithItemRunnable(EventWeekViewFragment task, ThemeColors item) {
        this.taskRunner = task;
        this.item = item;
    }

    @Override
    public final void run() {
        this.taskRunner.applyTheme(this.item);
    }
}
