package com.jalrilio.school.events.model;

/**
 * One reminder of an event: amount units of type before the start (type 0 at the start, 1
 * minutes, 2 hours, 3 days, 4 weeks, 5 months). Stored as [amount, type] in the Notifications
 * JSON of the Events table.
 */
public class Reminder {
    private final int amount;
    private final int type;

    public Reminder(int amount, int type) {
        this.amount = amount;
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public int getType() {
        return type;
    }
}
