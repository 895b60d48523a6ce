// Stand-in for com.flask.colorpicker.builder.ColorPickerClickListener of the colour picker library
// (QuadFlask), which no registry serves.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
