/*
 * Shows each LongBreak as a RecyclerView row with the lesson it follows, its duration and a delete
 * button. onCreateViewHolder inflates the row layout. onBindViewHolder has the holder look up the
 * row's views, then fills them from the list entry at that position. Pressing delete hands that
 * break to the BreakDeleteListener, which decides what happens to the list. Labels come from
 * localized resources and text colour from ThemeColors, both created once in the constructor.
 */
package com.jalrilio.school.initTime;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;

import java.util.ArrayList;

public class LongBreaksAdapter extends RecyclerView.Adapter<LongBreaksAdapter.LongBreakViewHolder> {
    private Context context;
    /**
     * Held by reference as passed in, not copied; getItemCount reads its size on each call, so
     * whoever changes the list must notify the adapter.
     */
    private ArrayList<LongBreak> breaks;
    private BreakDeleteListener listener;
    private Resources resources;
    private ThemeColors theme;

    public LongBreaksAdapter(Context context, ArrayList<LongBreak> breaks, BreakDeleteListener listener) {
        this.breaks = breaks;
        this.listener = listener;
        this.context = context;
        // Resolved once here, and every row's labels come from this Resources object.
        this.resources = AppUtils.getLocalizedResources(context);
        theme = new ThemeColors(context);
    }

    @Override
    public int getItemCount() {
        return breaks.size();
    }

    @Override
    public void onBindViewHolder(LongBreakViewHolder holder, int position) {
        // Runs on every bind before the view fields are touched, because those fields are only
        // assigned inside bindViews.
        holder.bindViews();
        final LongBreak b = breaks.get(position);
        holder.afterLessonText.setText(resources.getString(R.string.after_lesson) + " " + b.getLessonAfter());
        // Hours appear only when nonzero and minutes always appear, even as 0: 1 h 5 min gives
        // "<duration> 1 <hrs> 5 <min>", while 0 h 20 min gives "<duration> 20 <min>".
        String duration = resources.getString(R.string.duration) + " ";
        int h = b.getDurationHours();
        int m = b.getDurationMinutes();
        if (h != 0) {
            duration += String.valueOf(h) + " " + resources.getString(R.string.hrs) + " ";
        }
        duration += String.valueOf(m) + " " + resources.getString(R.string.min);
        holder.durationText.setText(duration);
        // A fresh listener on each bind makes the button delete the break now shown in this row,
        // not one from an earlier binding of a recycled holder.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.deleteBreak(b);
            }
        });
    }

    @Override
    public LongBreakViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_long_breaks_row, parent, false);
        return new LongBreakViewHolder(context, itemView);
    }

    /**
     * Inner, non-static class, so bindViews can read the adapter's theme field.
     */
    public class LongBreakViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        TextView afterLessonText;
        TextView durationText;
        ImageButton deleteButton;
        private boolean bound = false;
        private Context context;

        public LongBreakViewHolder(Context context, View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.context = context;
        }

        /**
         * Finds the three row views and gives both texts the user's text-size setting, computed
         * from a base of 12, and the theme text colour.
         */
        public void bindViews() {
            if (bound) {
                return;
            }

            afterLessonText = itemView.findViewById(R.id.after_lesson_text);
            afterLessonText.setTextSize(AppUtils.getTextSizeSetting(context, 12));
            afterLessonText.setTextColor(theme.getTextColor());
            durationText = itemView.findViewById(R.id.duration_text);
            durationText.setTextSize(AppUtils.getTextSizeSetting(context, 12));
            durationText.setTextColor(theme.getTextColor());
            deleteButton = itemView.findViewById(R.id.button_delete);
        }


    }
}
