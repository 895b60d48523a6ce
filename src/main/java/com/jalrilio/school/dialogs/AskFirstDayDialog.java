/*
 * Asks which day starts the week, using a spinner of localized day names and a text view that
 * mirrors the current choice. The stored first_day_of_week value is a Calendar day number, with
 * Monday when absent. It is turned into a name and matched against the days array to preselect the
 * spinner; on OK the chosen name is turned back into a number and saved. Both buttons set the
 * askFirstDay flag in default SharedPreferences. Only an OK after the spinner has reported a
 * selection runs the confirm action.
 */
package com.jalrilio.school.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;

import java.util.Calendar;

public class AskFirstDayDialog {
    private Context context;
    private Runnable confirmAction;

    /**
     * confirmAction may be null; it is checked before it is run.
     */
    public AskFirstDayDialog(Context context, Runnable confirmAction) {
        this.context = context;
        this.confirmAction = confirmAction;
    }

    private void markFirstDayAsked() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean("askFirstDay", true).apply();
    }

    @SuppressLint("RestrictedApi")
    public void show() {
        final Resources resources = AppUtils.getLocalizedResources(context);
        final ThemeColors colors = new ThemeColors(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Requires an Activity context for the layout inflater cast.
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_ask_first_day, null);
        builder.setView(view);

        // setup header
        TextView header = (TextView) view.findViewById(R.id.header);
        header.setText(resources.getString(R.string.first_day_of_week_header));
        header.setTextSize(AppUtils.getTextSizeSetting(context, 13));
        header.setTextColor(colors.getTextColor());

        // setup content
        final TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(resources.getString(R.string.first_day_of_week_content));
        content.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        content.setTextColor(colors.getTextColor());

        final TextView day = (TextView) view.findViewById(R.id.day);
        // Placeholder text that is replaced below by the name of the stored day.
        day.setText(resources.getString(R.string.Monday));
        day.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        day.setTextColor(colors.getTextColor());

        final LottieAnimationView animationView = (LottieAnimationView) view.findViewById(R.id.animation_view);
        animationView.loop(true);
        animationView.enableMergePathsForKitKatAndAbove(true);

        if (AppUtils.areAnimationsEnabled(context)) {
            animationView.playAnimation();
        }

        // Two seconds after setup, the loop and merge-path settings are applied again to the same
        // animation view.
        animationView.postDelayed(new Runnable() {
            @Override
            public void run() {
                animationView.loop(true);
                animationView.enableMergePathsForKitKatAndAbove(true);
            }
        }, 2000);

        final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        spinner.getBackground().setColorFilter(colors.getTextColor(), PorterDuff.Mode.SRC_ATOP);

        final String[] dayNames = resources.getStringArray(R.array.days);

        // Spinner entries follow the order of the days array, so a spinner position indexes
        // dayNames directly.
        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, R.layout.ghost_text, dayNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as a Calendar day constant, with Calendar.MONDAY as the default when the key is
        // absent.
        int defaultDay = preferences.getInt("first_day_of_week", Calendar.MONDAY);
        String defaultDayName = AppUtils.getDayName(defaultDay, context);
        day.setText(defaultDayName);

        // Finds the stored day by comparing names, since the spinner holds names. If no entry
        // matches, the spinner keeps its default position.
        for (int i = 0; i < dayNames.length; i++) {
            if (defaultDayName.equals(dayNames[i])) {
                spinner.setSelection(i);
                break;
            }
        }

        // Tapping the explanatory text or the day label opens the spinner's dropdown.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner.performClick();
            }
        });
        day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner.performClick();
            }
        });

        // A one-element array, so the anonymous listeners can update it; -1 means the spinner has
        // not reported a selection yet.
        final int[] selectedDay = {-1};
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String newDay = dayNames[i];
                day.setText(newDay);
                selectedDay[0] = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        builder.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The name is looked up again in the days array and mapped back with getDayNumber,
                // so the saved value is a Calendar day number like the default read above. Without
                // a reported selection, Monday is saved and the confirm action is skipped.
                if (selectedDay[0] != -1) {
                    String dayName = resources.getStringArray(R.array.days)[selectedDay[0]];
                    int value = AppUtils.getDayNumber(dayName, context);
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    preferences.edit().putInt("first_day_of_week", value).apply();
                    if (confirmAction != null) {
                        confirmAction.run();
                    }
                } else {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    preferences.edit().putInt("first_day_of_week", Calendar.MONDAY).apply();
                }
                // Both buttons set this flag, but closing the dialog any other way leaves it
                // unset.
                markFirstDayAsked();
                dialogInterface.cancel();
            }
        });
        builder.setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                markFirstDayAsked();
                dialogInterface.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        // The background and button colors are applied on show, when the dialog's window and
        // buttons exist.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window window = dialog.getWindow();
                Drawable originalDrawable = resources.getDrawable(R.drawable.dialog_bg);
                originalDrawable.setColorFilter(colors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

                window.setBackgroundDrawable(originalDrawable);

                // setup button colors
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(colors.getDialogTextColor());

                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(colors.getDialogTextColor());
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
