/*
 * Adds no behaviour of its own: the three constructors pass straight to
 * AppCompatAutoCompleteTextView.
 */
package com.jalrilio.school.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Lesson-name input with suggestions, used in layouts by its full class name.
 */
public class MyAutoCompleteTextView
        extends AppCompatAutoCompleteTextView {

    public MyAutoCompleteTextView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this (Context, AttributeSet) constructor.
     */
    public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
