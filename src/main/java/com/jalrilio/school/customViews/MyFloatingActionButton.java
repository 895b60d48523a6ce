package com.jalrilio.school.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.melnykov.fab.FloatingActionButton;

/**
 * Floating action button whose icon is tinted with a chosen color;
 * the tint is applied again whenever the image resource changes.
 */
public class MyFloatingActionButton
        extends FloatingActionButton {

    /**
     * WHITE counts as "no tint". setImageResource skips re-tinting while the color is WHITE.
     */
    private int color = Color.WHITE;

    public MyFloatingActionButton(Context context) {
        super(context);
    }

    public MyFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        // Needs a drawable already set, or getDrawable() returns null here.
        getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public MyFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The image loaded by setImageResource has no filter, so a non-white tint is applied to it
        // again.
        if (color != Color.WHITE)
            setColor(color);
    }
}
