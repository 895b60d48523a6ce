package com.jalrilio.school.events.calendar;

import android.content.DialogInterface;
import c.b.a.k.ColorPickerCallback;

// c.b.a.k.ColorPickerCallback
public final class HostValueChangeListener implements ColorPickerCallback {
    private final EventEditFragment host;

    public HostValueChangeListener(EventEditFragment host) {
        this.host = host;
    }

    /**
     * Forwards the selected colour and the whole colour array to the fragment unchanged; nothing
     * is read or checked here.
     */
    @Override
    public final void onColorSelected(DialogInterface dialog, int selected, Integer[] allColors) {
        this.host.onColorsPicked(dialog, selected, allColors);
    }
}
