/*
 * RadioGroup that always draws the app's own divider, tinted with the theme's dim background
 * color. The constructors set up the theme and the localized resources, and setDividerDrawable
 * uses both to load and recolor the divider.
 */
package com.jalrilio.school.customViews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;

public class MyRadioGroup
        extends RadioGroup {

    private ThemeColors theme;
    private Resources resources;


    public MyRadioGroup(Context context) {
        super(context);
        if (theme == null) {
            theme = new ThemeColors(context);
        }
        if (resources == null) {
            resources = AppUtils.getLocalizedResources(context);
        }

    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (theme == null) {
            theme = new ThemeColors(context);
        }
        if (resources == null) {
            resources = AppUtils.getLocalizedResources(context);
        }
    }

    @Override
    public void setDividerDrawable(Drawable divider) {
        // The null checks matter if the superclass constructor calls this override before the
        // subclass constructor body runs. The fields are then filled here, and the constructors'
        // own checks skip recreating them.
        if (theme == null)
            theme = new ThemeColors(getContext());
        if (resources == null)
            resources = AppUtils.getLocalizedResources(getContext());
        // The divider passed in is ignored and R.drawable.divider is always used. It must be a
        // LayerDrawable with a GradientDrawable layer under R.id.shape, or the casts fail.
        LayerDrawable drawable1 = (LayerDrawable) AppUtils.getDrawableCompat(getContext(), resources, R.drawable.divider);
        GradientDrawable shape = (GradientDrawable) drawable1.findDrawableByLayerId(R.id.shape);
        shape.setColor(theme.getDimBackgroundColor());
        super.setDividerDrawable(drawable1);
    }
}
