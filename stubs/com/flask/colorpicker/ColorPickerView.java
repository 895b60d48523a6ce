// Stand-in for com.flask.colorpicker.ColorPickerView of the colour picker library (QuadFlask),
// which no registry serves: instead of a colour wheel it shows a plain grid of colour swatches.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ColorPickerView extends LinearLayout {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private final ArrayList<View> swatches = new ArrayList<>();
    private final ArrayList<Integer> swatchColors = new ArrayList<>();
    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int selectedColor;

    public ColorPickerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setWheelType(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
    }

    public WHEEL_TYPE getWheelType() {
        return wheelType;
    }

    /**
     * Builds density columns of swatches: full hues, light hues, dark hues and greys from white
     * to black. The initial colour stays selected until a swatch is tapped.
     */
    public void setSwatches(int density, int initialColor) {
        removeAllViews();
        swatches.clear();
        swatchColors.clear();
        selectedColor = initialColor;
        int columns = Math.max(2, density);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(getContext());
            line.setOrientation(HORIZONTAL);
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            for (int col = 0; col < columns; col++) {
                float hue = 360f * col / columns;
                int color;
                if (row == 0) color = Color.HSVToColor(new float[]{hue, 1f, 1f});
                else if (row == 1) color = Color.HSVToColor(new float[]{hue, 0.45f, 1f});
                else if (row == 2) color = Color.HSVToColor(new float[]{hue, 1f, 0.6f});
                else color = Color.HSVToColor(new float[]{0f, 0f, 1f - (float) col / (columns - 1)});
                line.addView(createSwatch(color));
            }
        }
        markSelection();
    }

    private View createSwatch(final int color) {
        View swatch = new View(getContext());
        LayoutParams params = new LayoutParams(0, dp(36), 1f);
        params.setMargins(dp(3), dp(3), dp(3), dp(3));
        swatch.setLayoutParams(params);
        swatch.setClickable(true);
        swatch.setOnClickListener(v -> {
            selectedColor = color;
            markSelection();
        });
        swatches.add(swatch);
        swatchColors.add(color);
        return swatch;
    }

    /**
     * Every swatch is a rounded square of its colour; the selected one gets a border that contrasts
     * with it.
     */
    private void markSelection() {
        for (int i = 0; i < swatches.size(); i++) {
            int color = swatchColors.get(i);
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(dp(6));
            shape.setColor(color);
            if (color == selectedColor) {
                boolean light = Color.red(color) * 299 + Color.green(color) * 587
                        + Color.blue(color) * 114 > 150000;
                shape.setStroke(dp(3), light ? Color.BLACK : Color.WHITE);
            }
            swatches.get(i).setBackground(shape);
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public Integer[] getAllColors() {
        return new Integer[]{selectedColor};
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
