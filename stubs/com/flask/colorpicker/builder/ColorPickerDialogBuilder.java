// Stand-in for com.flask.colorpicker.builder.ColorPickerDialogBuilder of the colour picker library
// (QuadFlask), which no registry serves: builds an AlertDialog around the swatch grid of the
// stand-in ColorPickerView and hands the picked colour to the positive button's listener.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;

public class ColorPickerDialogBuilder {
    private final AlertDialog.Builder builder;
    private final ColorPickerView pickerView;
    private int initialColor = 0xffffffff;
    private int density = 8;

    private ColorPickerDialogBuilder(Context context, int theme) {
        builder = new AlertDialog.Builder(context, theme);
        pickerView = new ColorPickerView(builder.getContext());
    }

    public static ColorPickerDialogBuilder with(Context context, int theme) {
        return new ColorPickerDialogBuilder(context, theme);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /**
     * The type is only stored and the swatch grid looks the same for either value, whereas the
     * library draws its colour wheel as flowers or circles.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        pickerView.setWheelType(wheelType);
        return this;
    }

    /**
     * The swatch grid has no lightness or alpha slider, so there is nothing to hide.
     */
    public ColorPickerDialogBuilder noSliders() {
        // The library hides the lightness and alpha sliders here; this builder returns unchanged.
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener onClickListener) {
        builder.setPositiveButton(text, (dialog, which) ->
                onClickListener.onClick(dialog, pickerView.getSelectedColor(), pickerView.getAllColors()));
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        builder.setNegativeButton(text, onClickListener);
        return this;
    }

    public AlertDialog build() {
        pickerView.setSwatches(density, initialColor);
        FrameLayout frame = new FrameLayout(builder.getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                builder.getContext().getResources().getDisplayMetrics());
        frame.setPadding(pad, pad, pad, 0);
        frame.addView(pickerView);
        builder.setView(frame);
        return builder.create();
    }
}
