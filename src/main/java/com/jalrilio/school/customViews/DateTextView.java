/*
 * Holds no date of its own. Each setDate call formats the given millisecond value with the view's
 * context and replaces the shown text, so the text changes only when setDate is called again.
 */
package com.jalrilio.school.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalrilio.school.events.EventDates;

/**
 * Text view that shows a date formatted with EventDates.formatDateLong.
 */
public class DateTextView
        extends AppCompatTextView {

    public DateTextView(Context context) {
        super(context);
    }

    public DateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDate(long date) {
        CharSequence seq = EventDates.formatDateLong(getContext(), date);
        setText(seq);
    }
}
