/*
 * Holds one calendar event: its id, start and end times, color, title, description, notes, guest
 * list and an EventOccurrence that describes how it repeats. The fragment that draws month dots
 * reads getReminder().getParam() to decide whether to patch its dot list or reload the whole
 * month, and getId() to match events on removal. Every field is set only in a constructor and read
 * through a getter.
 */
package com.jalrilio.school.events.model;

import java.util.ArrayList;

public class CalendarEvent

{

  private long id;
  private int color;
  private long startTime;
  private long endTime;
  private String title;
  private String description;
  private ArrayList<Reminder> guests;

  private String notes;
  private EventOccurrence reminder;

  /**
   * Builds a fresh EventOccurrence from the three repeat values, so each event made this way has
   * its own occurrence object.
   */
  public CalendarEvent(long id, long startTime, long endTime, String title, String description,
      ArrayList<Reminder> guests, int color,
      String notes,
      int repeatYear,
      int repeatMonth,
      long repeatTime) {
    this.id = id;
    this.startTime = startTime;
    this.endTime = endTime;
    this.title = title;
    this.description = description;
    this.guests = guests;
    this.color = color;
    this.notes = notes;
    this.reminder = new EventOccurrence(repeatYear, repeatMonth, repeatTime);
  }

  /**
   * Stores the given occurrence reference as it is.
   */
  public CalendarEvent(long id, long startTime, long endTime, String title, String description,
      ArrayList<Reminder> guests, int color,
      String notes,
      EventOccurrence reminder) {
    this.id = id;
    this.startTime = startTime;
    this.endTime = endTime;
    this.title = title;
    this.description = description;
    this.guests = guests;
    this.color = color;
    this.notes = notes;
    this.reminder = reminder;
  }

  /**
   * Copies every field except the id, passing the source's guests list and occurrence object
   * along, so both events share those references.
   */
  public CalendarEvent(CalendarEvent event, long id) {
    this(id,
        event.getStartTime(), event.getEndTime(), event.getTitle(),
        event.getDescription(), event.getGuests(), event.getColor(),
        event.getNotes(), event.getReminder());
  }

  public int getColor() {
    return color;
  }

  public long getEndTime() {
    return endTime;
  }

  public long getStartTime() {
    return startTime;
  }

  public String getTitle() {
    return title;
  }

  public long getId() {
    return id;
  }

  public EventOccurrence getReminder() {
    return reminder;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Returns the stored list itself, so a caller's edits change this event's guests.
   */
  public ArrayList<Reminder> getGuests() {
    return guests;
  }

  public String getNotes() {
    return notes;
  }

}
