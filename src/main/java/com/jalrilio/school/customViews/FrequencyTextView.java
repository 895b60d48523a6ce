/*
 * Keeps three values copied from the last EventOccurrence passed in. setData stores them and calls
 * updateText, which rebuilds an occurrence from those values and asks EventDates for the localized
 * repeat text. That lookup uses the resources resolved once in the constructor.
 */
package com.jalrilio.school.customViews;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.events.EventDates;
import com.jalrilio.school.events.model.EventOccurrence;

/**
 * Text view that shows a description of how often an event repeats,
 * built by EventDates.repeatDescription from the data passed to setData.
 */
public class FrequencyTextView
        extends AppCompatTextView {

    /**
     * Defaults for the copied values; updateText is private and called only from setData, so they
     * are overwritten before any text is built.
     */
    private int frequencyType = 0;
    private int repeatCount = 1;
    private long startMillis = 0;

    private Resources resources;

    public FrequencyTextView(Context context) {
        super(context);
        if (resources == null) {
            resources = AppUtils.getLocalizedResources(context);
        }
    }

    public FrequencyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (resources == null) {
            resources = AppUtils.getLocalizedResources(context);
        }
    }

    public FrequencyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (resources == null) {
            resources = AppUtils.getLocalizedResources(context);
        }
    }

    private void updateText() {
        String text;
        // A new occurrence is rebuilt from the stored fields instead of keeping a reference to the
        // caller's object.
        EventOccurrence eventOccurrence = new EventOccurrence(frequencyType, repeatCount, startMillis);
        text = EventDates.repeatDescription(getContext(), resources, eventOccurrence);
        setText(text);
    }

    public void setData(EventOccurrence eventOccurrence) {
        frequencyType = eventOccurrence.getFrequency();
        // getParam is stored as repeatCount and getBound as startMillis; updateText passes them
        // back in the same order.
        repeatCount = eventOccurrence.getParam();
        startMillis = eventOccurrence.getBound();
        updateText();
    }
}
