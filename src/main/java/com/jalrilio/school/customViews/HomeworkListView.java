/*
 * ListView that keeps a typed reference to its HomeworkAdapter. setHomeworkAdapter stores the
 * adapter and installs it on the list, and getHomeworkAdapter returns it without a cast.
 */
package com.jalrilio.school.customViews;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.jalrilio.school.homework.HomeworkAdapter;

public class HomeworkListView
        extends ListView {

    public HomeworkAdapter getHomeworkAdapter() {
        return homeworkAdapter;
    }

    private HomeworkAdapter homeworkAdapter;

    /**
     * Only this setter keeps the field in step. Calling the inherited setAdapter directly leaves
     * getHomeworkAdapter returning the old value or null.
     */
    public void setHomeworkAdapter(HomeworkAdapter homeworkAdapter) {
        this.homeworkAdapter = homeworkAdapter;
        super.setAdapter(homeworkAdapter);
    }

    public HomeworkListView(Context context) {
        super(context);
    }

    public HomeworkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeworkListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public HomeworkListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
