/*
 * ViewPager that maps page positions through the adapter's mapPosition in both directions, so
 * callers work with logical indices while the pager keeps the adapter's order. Its adapter must be
 * a ViewListPagerAdapter, or the casts throw.
 */
package com.jalrilio.school.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.jalrilio.school.ui.ViewListPagerAdapter;

public class RtlViewPager
        extends ViewPager {

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getCurrentItem() {
        int pos = super.getCurrentItem();
        ViewListPagerAdapter adapter = (ViewListPagerAdapter) getAdapter();
        if (adapter != null) {
            pos = adapter.mapPosition(pos);
        }
        return pos;
    }

    @Override
    public void setCurrentItem(int item) {
        int pos = item;
        ViewListPagerAdapter adapter = (ViewListPagerAdapter) getAdapter();
        // Indices at or above the page count are passed to the pager unmapped; negative values are
        // still mapped.
        if (adapter != null && pos < adapter.getCount()) {
            pos = adapter.mapPosition(pos);
        }
        super.setCurrentItem(pos);
    }
}
