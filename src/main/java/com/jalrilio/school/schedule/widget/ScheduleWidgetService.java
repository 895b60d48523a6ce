/*
 * Hands the widget's list a WidgetViewsFactory built from the application context and the adapter
 * intent.
 */
package com.jalrilio.school.schedule.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ScheduleWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return (new WidgetViewsFactory(this.getApplicationContext(), intent));
    }
}
