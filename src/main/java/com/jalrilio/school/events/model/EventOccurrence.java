package com.jalrilio.school.events.model;

/**
 * How an event repeats: every frequency steps of param (1 no repeat, 2 minute, 3 hour, 4 day,
 * 5 week, 6 month, 7 year) up to bound (0 means no end). Stored in the Events table as
 * RepeatFrequency, RepeatParam and RepeatBound.
 */
public class EventOccurrence {
    private final int frequency;
    private final int param;
    private final long bound;

    public EventOccurrence(int frequency, int param, long bound) {
        this.frequency = frequency;
        this.param = param;
        this.bound = bound;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getParam() {
        return param;
    }

    public long getBound() {
        return bound;
    }
}
