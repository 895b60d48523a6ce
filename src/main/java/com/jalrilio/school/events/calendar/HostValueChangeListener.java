/*
 * Forwards a color picker confirmation to the host's onColorSelected with the dialog, the selected
 * color and the array of all colors; it keeps only the host reference.
 */
package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;
import com.flask.colorpicker.builder.ColorPickerClickListener;

// ColorPickerClickListener
public final class HostValueChangeListener implements ColorPickerClickListener {
    private final EventListenerHost host;

    public HostValueChangeListener(EventListenerHost host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int selected, Integer[] allColors) {
        this.host.onColorSelected(dialog, selected, allColors);
    }
}
