/*
 * Builds and refreshes the home-screen schedule widget. For each widget id, updateWidget works out
 * which day and alternating week to show and styles the RemoteViews from the theme and text-size
 * settings. It attaches a remote adapter whose intent carries that day and week to
 * ScheduleWidgetService, then asks the manager to reload the list data and push the views. Refresh
 * and tap handlers are wired as PendingIntents, with refresh re-sending an update broadcast to
 * this same provider.
 */
package com.jalrilio.school.schedule.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.schedule.Schedule;
import com.jalrilio.school.schedule.ScheduleHelper;

public class ScheduleWidgetProvider extends AppWidgetProvider {

    private Intent createRemoteAdapterIntent(Context context, int appWidgetId, int day, int week) {
        Intent intent = new Intent(context, ScheduleWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The sDay and sWeek extras are read back by WidgetViewsFactory, so the keys must match
        // there.
        intent.putExtra("sDay", day);
        intent.putExtra("sWeek", week);
        // Intent equality ignores extras, so putting the intent's own URI form into its data makes
        // intents for different widget ids, days or weeks distinct, which keeps the system from
        // reusing one list adapter for all of them.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        return intent;
    }

    private String getDayName(Context context, int day){
        return AppUtils.getDayName(day, context);
    }

    private PendingIntent createSchedulePendingIntent(Context context, int appWidgetId) {
        Intent intent = new Intent(context, Schedule.class);
        PendingIntent mainIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        intent.putExtra("WidgetId", appWidgetId);
        return mainIntent;
    }

    private PendingIntent createRefreshPendingIntent(Context context, int appWidgetId) {
        Intent intent = new Intent(context, ScheduleWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{ appWidgetId });
        // Using the widget id as the request code gives each widget its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one with this id list.
        return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void updateWidget(Context context, AppWidgetManager manager, int appWidgetId) {
        ThemeColors settings = new ThemeColors(context);
        Resources resources = AppUtils.getLocalizedResources(context);
        ScheduleHelper repository = new ScheduleHelper(context);
        int today = repository.getTodayWeekday();
        int week = repository.getCurrentWeek();
        // The day shown is taken from the schedule's day list at today's index, so it can be a day
        // other than today.
        int day = repository.getDayAt(repository.getDayIndex(today));
        // When the day shown falls after today in the week order, the week number flips: week 1
        // becomes 2 and 2 becomes 1, while any other value is kept.
        if (repository.isAfterInWeek(today, day)) {
            if (week == 1)
                week = 2;
            else if (week == 2)
                week = 1;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_schedule);
        views.setImageViewResource(R.id.header_image, R.drawable.schedule);
        views.setImageViewResource(R.id.refresh, R.drawable.refresh);
        views.setTextViewText(R.id.day_text, getDayName(context, day));
        views.setTextColor(R.id.header_text, settings.getAccentColor());
        views.setTextColor(R.id.day_text, settings.getTextColor());
        views.setInt(R.id.header_background, "setColorFilter", settings.getHeaderColor());
        views.setInt(R.id.content_background, "setColorFilter", settings.getBackgroundColor());
        views.setInt(R.id.separator, "setColorFilter", settings.getDimBackgroundColor());
        views.setTextViewTextSize(R.id.header_text, TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeSetting(context, 13));
        views.setTextViewTextSize(R.id.day_text, TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeSetting(context, 13));
        views.setTextViewTextSize(R.id.empty, TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeSetting(context, 12));
        views.setOnClickPendingIntent(R.id.refresh, createRefreshPendingIntent(context, appWidgetId));
        views.setRemoteAdapter(R.id.content_layout, createRemoteAdapterIntent(context, appWidgetId, day, week));
        // The empty-state text is cleared when the day has lessons and otherwise shows the
        // localized empty message.
        views.setTextViewText(R.id.empty, repository.hasLessons(day, week) ? "" : resources.getString(R.string.widget_empty_lesson));
        views.setOnClickPendingIntent(R.id.header_background, createSchedulePendingIntent(context, appWidgetId));
        views.setOnClickPendingIntent(R.id.content_background, createSchedulePendingIntent(context, appWidgetId));
        // The template is merged with each row's fill-in intent from WidgetViewsFactory, so a
        // tapped row opens the schedule with its row number added.
        views.setPendingIntentTemplate(R.id.content_layout, createSchedulePendingIntent(context, appWidgetId));
        // This makes the list's factory run onDataSetChanged, which recomputes day and week itself
        // and reloads the lessons.
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.content_layout);
        manager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id gets a full rebuild, and the refresh button's broadcast reaches this method with
        // a single id.
        for (int appWidgetId : appWidgetIds)
            updateWidget(context, appWidgetManager, appWidgetId);
    }
}
