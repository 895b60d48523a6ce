/*
 * Extra key carrying an event id from scheduler to events receiver.
 */
package com.jalrilio.school.notifications;

public class NotificationExtras {

    public static String EVENT_ID_KEY = "eventId";

}
