/*
 * Builds and pushes the homework widget's layout for each widget id. updateWidget picks the day
 * the same way the list factory does, then fills the header with that day's weekday and short date
 * and applies theme colors and text sizes. It wires three kinds of intents: refresh broadcasts
 * back to this provider, the list adapter intent carrying the date to HomeworkWidgetService, and a
 * launch of the Homework activity for taps. It then tells the manager the list data changed and
 * pushes the layout.
 */
package com.jalrilio.school.homework.f;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.homework.HomeworkRepository;
import com.jalrilio.school.schedule.ScheduleHelper;

import java.util.Calendar;

public class HomeworkWidgetProvider extends AppWidgetProvider {
    private PendingIntent createLaunchPendingIntent(Context c, int widgetId) {
        // The same launch intent serves the header and the content background, and it is also the
        // template for the list rows, whose fill-in adds ListViewRowNumber.
        Intent launchIntent = new Intent(c, Homework.class);
        PendingIntent launchPendingIntent = PendingIntent.getActivity(c, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        launchIntent.putExtra("WidgetId", widgetId);
        return launchPendingIntent;
    }

    private Intent createServiceIntent(Context c, int widgetId, Calendar date) {
        Intent intent = new Intent(c, HomeworkWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("sDay", date.get(Calendar.DAY_OF_MONTH));
        intent.putExtra("sMonth", date.get(Calendar.MONTH));
        intent.putExtra("sYear", date.get(Calendar.YEAR));
        // Intent equality ignores extras, so setting the intent's own URI as its data makes each
        // widget id and date a distinct adapter intent instead of one shared factory.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        return intent;
    }

    public void updateWidget(final Context c, AppWidgetManager appWidgetManager, int widgetId) {
        ThemeColors theme = new ThemeColors(c);
        Resources resources = AppUtils.getLocalizedResources(c);
        HomeworkRepository repository = new HomeworkRepository(c);
        Calendar day = Calendar.getInstance();
        if (new ScheduleHelper(c).isDayFinished(day.get(Calendar.DAY_OF_WEEK)))
            day.add(Calendar.DATE, 1);
        // The weekday name follows the possibly advanced day, so after a finished day the header
        // names the next day.
        String weekDay = resources.getString(AppUtils.getDayNameResId(day.get(Calendar.DAY_OF_WEEK)));

        RemoteViews layout = new RemoteViews(c.getPackageName(), R.layout.widget_homework);
        layout.setTextViewText(R.id.date_text, weekDay + " " + repository.formatShortDate(day));
        layout.setImageViewResource(R.id.header_image, R.drawable.homework);
        layout.setImageViewResource(R.id.refresh, R.drawable.refresh);
        layout.setTextColor(R.id.header_text, theme.getAccentColor());
        layout.setTextColor(R.id.date_text, theme.getTextColor());
        layout.setInt(R.id.header_background, "setColorFilter", theme.getHeaderColor());
        layout.setInt(R.id.content_background, "setColorFilter", theme.getBackgroundColor());
        layout.setInt(R.id.separator, "setColorFilter", theme.getDimBackgroundColor());

        layout.setTextViewTextSize(R.id.header_text, TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeSetting(c, 13));
        layout.setTextViewTextSize(R.id.date_text,  TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeSetting(c, 13));
        layout.setTextViewTextSize(R.id.empty,  TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeSetting(c, 12));

        layout.setOnClickPendingIntent(R.id.refresh, createRefreshPendingIntent(c, widgetId));
        layout.setRemoteAdapter(R.id.content_layout, createServiceIntent(c, widgetId, day));

        // Only the empty label's text depends on this value and no visibility is set, so when the
        // day has entries the label is simply blanked.
        int items = repository.hasItems(day) ? View.GONE : View.VISIBLE;
        layout.setTextViewText(R.id.empty, items != View.GONE ? resources.getString(R.string.widget_empty_homework) : "");

        layout.setOnClickPendingIntent(R.id.header_background, createLaunchPendingIntent(c, widgetId));
        layout.setOnClickPendingIntent(R.id.content_background, createLaunchPendingIntent(c, widgetId));
        layout.setPendingIntentTemplate(R.id.content_layout, createLaunchPendingIntent(c, widgetId));

        // Notifying triggers the factory's onDataSetChanged, so the rows reload along with the new
        // header.
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.content_layout);
        appWidgetManager.updateAppWidget(widgetId, layout);
    }

    private PendingIntent createRefreshPendingIntent(Context c, int widgetId) {
        Intent refreshIntent = new Intent(c, HomeworkWidgetProvider.class);
        refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        // Using the widget id as request code keeps each widget's refresh PendingIntent separate;
        // with one shared code, FLAG_UPDATE_CURRENT would overwrite the ids of another widget.
        return PendingIntent.getBroadcast(c, widgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onUpdate(Context c, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (final int appWidgetId : appWidgetIds) {
            updateWidget(c, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns ACTION_APPWIDGET_UPDATE broadcasts, including refresh taps, into
        // onUpdate calls with the ids from EXTRA_APPWIDGET_IDS.
        super.onReceive(context, intent);
    }
}
