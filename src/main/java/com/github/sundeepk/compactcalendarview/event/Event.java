/*
 * Holds a calendar event as a color, a millisecond timestamp and an optional data object, and
 * gives it value semantics so that two events with the same three fields count as equal and hash
 * alike.
 */
package com.github.sundeepk.compactcalendarview.event;

public class Event {
    private int color;
    private long timeInMillis;

    private Object data;


    public Event(int color, long timeInMillis) {
        this.color = color;
        this.timeInMillis = timeInMillis;
    }

    public int getColor() {
        return color;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Event.class != o.getClass()) return false;

        Event event = (Event) o;

        // Fields are compared from cheapest to costliest, and data counts as equal when both sides
        // are null or data.equals says so.
        if (color != event.color) return false;
        if (timeInMillis != event.timeInMillis) return false;
        return data != null ? data.equals(event.data) : event.data == null;

    }

    @Override
    public int hashCode() {
        int result = color;
        // Folds the 64-bit timestamp into 32 bits by XOR-ing its high and low halves, so events
        // differing only in their high bits still hash apart.
        result = 31 * result + (int) (timeInMillis ^ (timeInMillis >>> 32));
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Event{" +
                "color=" + color +
                ", timeInMillis=" + timeInMillis +
                ", data=" + data +
                '}';
    }

}
