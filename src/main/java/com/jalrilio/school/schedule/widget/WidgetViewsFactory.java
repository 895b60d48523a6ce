/*
 * Supplies the rows of the widget's lesson list. The constructor reads the day and week from the
 * adapter intent, with -1 meaning missing, and loads that day's lessons. getViewAt builds one
 * themed row per lesson, and onDataSetChanged recomputes the day and week with the same week-flip
 * rule as the provider, rereads theme colors and reloads the lessons. The row count, and so every
 * index given to getViewAt, comes from the list held in lessons.
 */
package com.jalrilio.school.schedule.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.IconResolver;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.schedule.ScheduleHelper;
import com.jalrilio.school.schedule.ScheduleItem;

import java.util.ArrayList;

public class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Starts out empty so that getCount has a list to measure before any lessons are loaded.
     */
    private ArrayList<ScheduleItem> lessons = new ArrayList<>();
    private Context context;
    private ScheduleHelper repository;
    private ThemeColors settings;
    private Resources resources;
    private IconResolver iconResolver;
    private int day;
    private int week;

    public WidgetViewsFactory(Context context, Intent intent) {
        this.context = context;
        settings = new ThemeColors(context);
        repository = new ScheduleHelper(context);
        resources = AppUtils.getLocalizedResources(context);
        iconResolver = new IconResolver(resources);
        // A missing extra becomes -1, which getViewAt later replaces with today and the current
        // week.
        day = intent.getIntExtra("sDay", -1);
        week = intent.getIntExtra("sWeek", -1);
        loadLessons();
    }

    private Intent createFillInIntent(int position) {
        Intent fillInIntent = new Intent();
        // This extra is merged into the provider's template intent when the row is tapped.
        fillInIntent.putExtra("ListViewRowNumber", position);
        return fillInIntent;
    }

    private void loadLessons(){
        lessons = repository.getLessons(day, week);
    }

    @Override
    public int getCount() {return lessons.size();}

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, and hasStableIds returns false because ids shift
        // whenever the lesson list changes.
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {return null;}

    @Override
    public RemoteViews getViewAt(int position) {
        // Fills in a missing day or week before the row's indicator color is looked up from them.
        if (day == -1)  day = repository.getTodayWeekday();
        if (week == -1) week = repository.getCurrentWeek();
        ScheduleItem item = lessons.get(position);
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.fragment_widget_schedule_row);
        // The row number comes from the lesson's id, not from its position in the list.
        row.setTextViewText(R.id.number_text, item.getId() + ".");
        int imagePos;
        if(item.isEmpty()) {
            row.setTextViewText(R.id.lesson_text, resources.getString(R.string.empty_lesson));
            imagePos = R.drawable.empty;
            row.setTextViewText(R.id.cabinet_text, "");
        } else {
            row.setTextViewText(R.id.lesson_text, item.getLesson());
            row.setTextViewText(R.id.cabinet_text, item.getCabinet());
            // Lessons without a stored icon get one derived from their name.
            imagePos = item.getIcon().equals("") ? AppUtils.getLessonIndex(item.getLesson(), context) : iconResolver.getIconRes(item.getIcon());
        }
        row.setImageViewResource(R.id.image, imagePos);
        row.setTextColor(R.id.number_text, settings.getTextColor());
        row.setTextColor(R.id.lesson_text, settings.getTextColor());
        row.setTextColor(R.id.cabinet_text, settings.getTextColor());
        // The indicator color depends on the lesson id as well as the day and week, so it can
        // differ from row to row.
        row.setInt(R.id.indicator, "setBackgroundColor", repository.getDayColor(item.getId(), day,  week));
        row.setTextViewTextSize(R.id.number_text, TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeSetting(context, 12));
        row.setTextViewTextSize(R.id.lesson_text, TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeSetting(context, 12));
        row.setTextViewTextSize(R.id.cabinet_text, TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeSetting(context, 12));
        row.setOnClickFillInIntent(R.id.parent, createFillInIntent(position));
        return row;
    }

    @Override
    public int getViewTypeCount() {return 1;}

    @Override
    public boolean hasStableIds() {return false;}

    @Override
    public void onCreate() {}

    @Override
    public void onDataSetChanged() {
        int today = repository.getTodayWeekday();
        // The day is picked the same way as in the provider's updateWidget, so the header and the
        // list show the same day.
        day = repository.getDayAt(repository.getDayIndex(today));
        week = repository.getCurrentWeek();
        // Rebuilt on every refresh so that changed theme colors appear without recreating the
        // factory.
        settings = new ThemeColors(context);
        // Same flip as in the provider: 1 becomes 2 and 2 becomes 1 when the shown day comes after
        // today.
        if (repository.isAfterInWeek(today, day)) {
            if (week == 1)
                week = 2;
            else if (week == 2)
                week = 1;
        }
        loadLessons();
    }

    @Override
    public void onDestroy() {}
}
