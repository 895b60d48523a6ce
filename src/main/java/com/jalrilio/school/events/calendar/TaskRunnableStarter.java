package com.jalrilio.school.events.calendar;

/**
 * Calls refreshHeaderLayout on whichever thread executes it; only the fragment is captured.
 */
public final class TaskRunnableStarter implements Runnable {
    private final EventWeekViewFragment taskRunner;

    public TaskRunnableStarter(EventWeekViewFragment task) {
        this.taskRunner = task;
    }

    @Override
    public final void run() {
        this.taskRunner.refreshHeaderLayout();
    }
}
