/*
 * Hands each list widget a new HomeworkWidgetFactory built on the application context and the
 * intent that carries the widget id and date.
 */
package com.jalrilio.school.homework.f;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class HomeworkWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new HomeworkWidgetFactory(getApplicationContext(), intent);
    }
}
