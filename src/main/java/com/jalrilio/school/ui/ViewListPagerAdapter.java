/*
 * PagerAdapter over a fixed array of ready-made views, optionally shown in reverse order. setViews
 * must run before the pager uses the adapter, since getCount reads the array. Creating or removing
 * a page adds or removes the array view at the mapped position.
 */
package com.jalrilio.school.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class ViewListPagerAdapter extends PagerAdapter {

    View[] views;
    boolean reversed = false;

    public ViewListPagerAdapter() {

    }

    // Mirrors the page index when the pages are shown in reverse order
    public int mapPosition(int position) {
        if (!reversed) {
            return position;
        } else {
            // Example with 3 views: positions 0, 1 and 2 map to 2, 1 and 0.
            int len = views.length;
            if (len == 0) {
                return 0;
            }
            return len - position - 1;
        }
    }

    public void setViews(View[] views, boolean mirrored) {
        this.reversed = mirrored;
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView(views[mapPosition(position)]);
    }

    @Override
    public int getCount() {
        return views.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = views[mapPosition(position)];
        try {
            // addView throws IllegalStateException when the view already has a parent; it is
            // ignored here and the same view is still returned as the page.
            container.addView(v);
        } catch (IllegalStateException ignored) {

        }

        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its view, so only identity is compared.
        return view == object;
    }


}
