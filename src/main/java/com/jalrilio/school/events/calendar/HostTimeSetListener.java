/*
 * Carries a Calendar and a position into the time picker's callback, so the host's onTimeSet
 * receives them together with the picker and the chosen hour, minute and second. The same Calendar
 * object given at construction is passed, so changes the host makes to it are seen by every holder
 * of that object.
 */
package com.jalrilio.school.events.calendar;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import java.util.Calendar;

public final class HostTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    private final EventListenerHost host;
    private final Calendar calendar;
    private final int position;

    public HostTimeSetListener(EventListenerHost host, Calendar calendar, int position) {
        this.host = host;
        this.calendar = calendar;
        this.position = position;
    }

    @Override
    public final void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        this.host.onTimeSet(this.calendar, this.position, view, hourOfDay, minute, second);
    }
}
