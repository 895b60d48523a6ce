/*
 * Supplies the rows of the homework list widget for a single day. The constructor fixes the day,
 * taken either from the sDay, sMonth and sYear extras or from today, moved to tomorrow once the
 * schedule reports the day finished. It then loads that day's entries from the repository into
 * items. onDataSetChanged repeats the choice of day unless it was pinned, then reloads. getCount
 * and getViewAt read from the same list, so row positions stay valid only until the next reload.
 */
package com.jalrilio.school.homework.f;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.jalrilio.school.IconResolver;
import com.jalrilio.school.R;
import com.jalrilio.school.homework.HomeworkEntry;
import com.jalrilio.school.homework.HomeworkRepository;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.schedule.ScheduleHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class HomeworkWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context context;
    private Resources resources;
    private HomeworkRepository repository;
    private ThemeColors settings;
    private Calendar day;
    private boolean pinned;
    private ArrayList<HomeworkEntry> items = new ArrayList<>();

    public HomeworkWidgetFactory(Context c, Intent intent) {
        context = c;
        settings = new ThemeColors(context);
        resources = AppUtils.getLocalizedResources(c);
        repository = new HomeworkRepository(context);
        new IconResolver(resources);

        // Each extra defaults to -1, so the date counts as given only when all three are present;
        // the provider in this document always sends all three.
        int day = intent.getIntExtra("sDay", -1);
        int month = intent.getIntExtra("sMonth", -1);
        int year = intent.getIntExtra("sYear", -1);

        this.day = Calendar.getInstance();
        if (day != -1 && month != -1 && year != -1) {
            this.day.set(Calendar.DATE, day);
            // The month is zero-based, matching the Calendar.MONTH value the provider puts in.
            this.day.set(Calendar.MONTH, month);
            this.day.set(Calendar.YEAR, year);
            pinned = true;
        } else {
            // If isDayFinished reports today done, the next calendar day is shown instead; a
            // Friday moves to Saturday, since exactly one day is added.
            if (new ScheduleHelper(c).isDayFinished(this.day.get(Calendar.DAY_OF_WEEK)))
                this.day.add(Calendar.DATE, 1);
        }

        loadItems();
    }

    /**
     * The row number travels as a fill-in extra, which the system merges into the launch template
     * the provider sets on the list.
     */
    private Intent buildRowIntent(int position) {
        Intent extras = new Intent();
        extras.putExtra("ListViewRowNumber", position);
        return extras;
    }

    private void loadItems() {
        items = repository.loadItems(day);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        // Refreshes keep a date pinned by the intent extras; otherwise they rebuild the day from the
        // current clock using the same rule: after the day is finished, show tomorrow.
        settings = new ThemeColors(context);
        if (!pinned) {
            day = Calendar.getInstance();
            if (new ScheduleHelper(context).isDayFinished(day.get(Calendar.DAY_OF_WEEK)))
                day.add(Calendar.DATE, 1);
        }

        loadItems();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(final int position) {
        HomeworkEntry item = items.get(position);
        RemoteViews view = new RemoteViews(context.getPackageName(),
                R.layout.fragment_widget_homework_row);

        view.setImageViewResource(R.id.icon, AppUtils.getLessonIndex(item.getLesson(), context));
        view.setImageViewResource(R.id.arrow, R.drawable.content_arrow_right);
        view.setImageViewResource(R.id.doneImage, R.drawable.done_overlay);
        view.setTextViewText(R.id.lesson, item.getLesson());
        view.setTextViewText(R.id.homework, item.getHomework());
        // Text that is empty or made only of spaces shows the photo label instead: "  " strips to
        // "" and matches, but tabs or newlines are not stripped.
        if (item.getHomework().replace(" ", "").equals(""))
            view.setTextViewText(R.id.homework, resources.getText(R.string.photo));

        view.setInt(R.id.line1, "setBackgroundColor", settings.getDimBackgroundColor());
        view.setInt(R.id.line2, "setBackgroundColor", settings.getDimBackgroundColor());

        view.setImageViewResource(R.id.arrow, R.drawable.content_arrow_right);
        view.setTextColor(R.id.lesson, settings.getTextColor());
        view.setTextColor(R.id.homework, settings.getTextColor());

        view.setTextViewTextSize(R.id.lesson, TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeSetting(context, 12));
        view.setTextViewTextSize(R.id.homework, TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeSetting(context, 12));

        view.setImageViewResource(R.id.doneImage, R.drawable.done_overlay);
        view.setInt(R.id.doneImage, "setColorFilter", settings.getTextColor());
        view.setInt(R.id.arrow, "setColorFilter", settings.getTextColor());

        // Alpha toggles the done overlay instead of its visibility, so the row keeps the same
        // layout whether or not the entry is done.
        if (item.isDone())
            view.setInt(R.id.doneImage, "setImageAlpha", 255);
        else
            view.setInt(R.id.doneImage, "setImageAlpha", 0);

        Intent fillIntent = buildRowIntent(position);
        view.setOnClickFillInIntent(R.id.parent, fillIntent);

        return view;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, and hasStableIds is false, so the host cannot match rows across
        // reloads.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
