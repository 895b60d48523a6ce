/*
 * Callback a long break list uses to ask its owner to delete one break.
 */
package com.jalrilio.school.initTime;

public interface BreakDeleteListener {
    void deleteBreak(LongBreak longBreak);
}
