/*
 * Fades a view fully in or out over 250 ms with ViewPropertyAnimator, decelerating when showing
 * and accelerating when hiding.
 */
package com.jalrilio.school.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;

public class ViewFader {

    private View view;

    public ViewFader(View view) {
        this.view = view;
    }

    public void fadeView(boolean on) {
        BaseInterpolator interpolator = new DecelerateInterpolator();
        final float finalA;
        if (!on) {
            interpolator = new AccelerateInterpolator();
            finalA = 0;
        } else {
            finalA = 1f;
        }
        view.animate().alpha(finalA).setInterpolator(interpolator).setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setAlpha(finalA);
                    }
                });
    }
}
