/*
 * Attaches a WormDotsIndicator to a ViewPager in the theme's FAB colour, with the dot stroke at
 * 25% alpha of that colour, then fades the indicator out. After attachPager, the fade starts 2 s
 * after the indicator first gets a nonzero height; fadeOutDefault fades after 1 s, and
 * resetIndicator clears any animation and restores full opacity.
 */
package com.jalrilio.school.ui;

import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;

import androidx.viewpager.widget.ViewPager;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.ThemeColors;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

public class DotsIndicatorAnimator {
    private WormDotsIndicator indicator;
    private AlphaAnimation animation;

    public DotsIndicatorAnimator(WormDotsIndicator indicator) {
        this.indicator = indicator;
    }

    public void fadeOutDefault() {
        fadeOut(1000);
    }

    /**
     * The 250 ms fade begins after the given delay, and fillAfter keeps the indicator at alpha 0
     * once it ends.
     */
    public void fadeOut(int delay) {
        animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(250);
        animation.setStartOffset(delay);
        animation.setFillAfter(true);
        indicator.setAnimation(animation);
        indicator.animate();
    }

    public void attachPager(ViewPager pager, ThemeColors theme) {
        indicator.setViewPager(pager);
        indicator.setDotIndicatorColor(theme.getFabNormalColor());
        indicator.setStrokeDotsIndicatorColor(AppUtils.withAlpha(theme.getFabNormalColor(), 0.25f));
        indicator.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Global layout can fire before the indicator is measured; waiting for a
                        // positive height and then removing the listener makes the fade run only
                        // once.
                        if (indicator.getMeasuredHeight() > 0) {
                            fadeOut(2000);
                            indicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }

    public void resetIndicator() {
        indicator.clearAnimation();
        indicator.setAlpha(1f);
    }
}
