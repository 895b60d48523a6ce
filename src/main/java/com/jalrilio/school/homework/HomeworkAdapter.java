/*
 * Adapts the caller's list of homework entries into rows, each showing a lesson icon, the lesson
 * name, the homework text and a done overlay. addItem, replaceItem and removeItem change that same
 * list, mark the affected positions in needFade and refresh the list. getView re-reads the filter
 * mode for every row and hides entries the mode excludes behind zero-size views. It also forwards
 * taps and long presses to the listener, together with a ViewFader over the row's done overlay.
 */
package com.jalrilio.school.homework;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.ui.ViewFader;

import java.util.ArrayList;

public class HomeworkAdapter extends BaseAdapter {
    private ArrayList<HomeworkEntry> items;
    private LayoutInflater inflater;
    private Context context;
    private Resources resources;
    private ThemeColors themeColors;
    private HomeworkItemListener listener;
    private View parentView;
    /**
     * Positions whose data changed since their row was last built. A position may appear more than
     * once, and getView clears every copy when it builds that row.
     */
    ArrayList<Integer> needFade = new ArrayList<>();

    HomeworkAdapter(ArrayList<HomeworkEntry> dataSet, Context appContext, Resources res, ThemeColors theme, HomeworkItemListener itemListener, View rootView) {
        // Keeps a reference to the given list, so changes made here are seen by the caller and the
        // other way round.
        items = dataSet;
        context = appContext;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resources = res;
        themeColors = theme;
        listener = itemListener;
        parentView = rootView;
    }

    void addItem(HomeworkEntry item) {
        items.add(item);
        needFade.add(items.size() - 1);
        this.notifyDataSetChanged();
    }

    void replaceItem(HomeworkEntry oldItem, HomeworkEntry newItem) {
        // indexOf matches by equals. If oldItem is not in the list, the index is -1 and set
        // throws.
        int index = items.indexOf(oldItem);
        items.set(index, newItem);
        needFade.add(index);
        this.notifyDataSetChanged();
    }

    void removeItem(HomeworkEntry item) {
        // Every remaining position is marked, because the entries after the removed one each shift
        // down by one.
        items.remove(item);
        for (int i = 0; i < items.size(); i++)
            needFade.add(i);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the entry's stored position, not its index in the list.
        return items.get(position).getPosition();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View newView;
        // Boxed on purpose: needFade.remove(Integer) removes by value, while remove(int) would
        // remove by index.
        final Integer index = position;
        while (needFade.contains(index)) {
            needFade.remove(index);
        }
        int mode = HomeworkRepository.getFilterMode(context);
        final HomeworkEntry item = items.get(position);
        // Filter modes: 1 shows everything, 2 only done items, 3 only pending items
        if ((mode == 2 && item.isDone())
                || ((mode == 3 && !item.isDone()))
                || mode == 1) {
            // convertView is never reused; each call inflates a fresh row.
            newView = inflater.inflate(R.layout.fragment_homework_row, parent, false);
            ImageView icon = (ImageView) newView.findViewById(R.id.icon);
            LinearLayout layout = (LinearLayout) newView.findViewById(R.id.textLayout);
            TextView lesson = (TextView) newView.findViewById(R.id.lesson);
            TextView hw = (TextView) newView.findViewById(R.id.homework);
            ImageView arrow = (ImageView) newView.findViewById(R.id.arrow);
            View l1 = newView.findViewById(R.id.line1);
            View l2 = newView.findViewById(R.id.line2);

            l1.setBackgroundColor(themeColors.getDimBackgroundColor());
            l2.setBackgroundColor(themeColors.getDimBackgroundColor());
            if (AppUtils.isRtlLocale(context))
                arrow.setRotation(180);

            icon.setImageResource(AppUtils.getLessonIndex(item.getLesson(), context));
            lesson.setText(item.getLesson());
            hw.setText(item.getHomework());
            // Homework that is empty or only spaces is shown with the photo label instead.
            if (item.getHomework().replace(" ", "").equals(""))
                hw.setText(resources.getString(R.string.photo));

            lesson.setTextColor(themeColors.getTextColor());
            hw.setTextColor(themeColors.getTextColor());

            lesson.setTextSize(AppUtils.getTextSizeSetting(context, 10));
            hw.setTextSize(AppUtils.getTextSizeSetting(context, 10));

            ImageView doneImage = (ImageView) newView.findViewById(R.id.doneImage);
            doneImage.setBackground(VectorDrawableCompat.create(resources, R.drawable.done_overlay, context.getTheme()));
            doneImage.getBackground().setColorFilter(themeColors.getTextColor(), PorterDuff.Mode.SRC_ATOP);
            final ViewFader fader = new ViewFader(doneImage);
            // Pending entries start with a fully transparent overlay, which the fader can later
            // bring in.
            if (!item.isDone())
                doneImage.setAlpha(0f);

            newView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onItemLongClick(fader, item);
                    // Returning true consumes the long press, so no tap follows it.
                    return true;
                }
            });

            newView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(parentView, item, fader);
                }
            });
        } else {
            // Filtered-out entries keep their position in the adapter as an invisible zero-size
            // view.
            newView = new View(context);
            newView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        }
        return newView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
