/*
 * Fades a view between full opacity and 0.2 alpha with AlphaAnimation, starting each new fade from
 * the alpha the previous one has reached.
 */
package com.jalrilio.school.ui;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class FadeAnimator {
    private View view;
    private AlphaAnimation animation;

    public FadeAnimator(View view) {
        this.view = view;
    }

    public void animateAlpha(boolean on, boolean long_) {
        // If an animation exists, its alpha at the view's drawing time is the start point, so
        // reversing mid-fade continues from there. Example: fading out and halfway at about 0.6, a
        // fade-in starts from 0.6, not from 1.
        float last = view.getAlpha();
        if (animation != null) {
            Transformation transformation = new Transformation();
            animation.getTransformation(view.getDrawingTime(), transformation);
            last = transformation.getAlpha();
        }

        if (on) {
            animation = new AlphaAnimation(last, 1f);
            animation.setInterpolator(new DecelerateInterpolator());
        } else {
            animation = new AlphaAnimation(last, 0.2f);
            animation.setInterpolator(new AccelerateInterpolator());
        }
        // Takes 250 ms when long_ is true and 50 ms otherwise; the fill flags keep the end alpha,
        // since AlphaAnimation does not change the view's alpha property.
        animation.setDuration(long_ ? 250 : 50);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        view.clearAnimation();
        view.startAnimation(animation);
    }

}
