/*
 * Builds a weekday picker dialog from one inflated layout with seven day checkboxes, each paired
 * with a label that toggles it. The constructor inflates the view. show() then colors the labels,
 * pre-checks the days found in the "days" preference, plays a looping animation when allowed and
 * adds OK and Cancel buttons. Both buttons store askDays as true, and OK first runs the runnable
 * given to setOnOkAction. Nothing here writes the checkbox states back, so the OK runnable reads
 * them through getView(), which returns the same view instance every show() reuses.
 */
package com.jalrilio.school.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.airbnb.lottie.LottieAnimationView;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;

import java.util.Calendar;

public class DaysDialog {
    /**
     * Source of the inflater, default preferences, theme colors and localized strings used
     * throughout.
     */
    private Context context;
    /**
     * Inflated once in the constructor and handed to the AlertDialog in show(); getView() exposes
     * it so callers can read the checkboxes.
     */
    private View dialogView;
    /**
     * Optional; while null, OK only records askDays and closes.
     */
    private Runnable onOkAction;

    /**
     * Inflation happens here rather than in show(), so getView() returns the layout even before
     * the dialog is shown.
     */
    public DaysDialog(Context context) {
        this.context = context;
        inflateView();
    }

    @SuppressLint("RestrictedApi")
    private void restoreDays(ThemeColors tc, View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        // The preference holds the days as concatenated Calendar digits. The fallback spells
        // Monday to Friday as "23456", since Calendar numbers Sunday 1 through Saturday 7.
        String days = settings.getString("days", String.valueOf(Calendar.MONDAY) + String.valueOf(Calendar.TUESDAY) + String.valueOf(Calendar.WEDNESDAY) + String.valueOf(Calendar.THURSDAY) + String.valueOf(Calendar.FRIDAY));
        // "no" is treated like a missing value and replaced by the same weekday default.
        if (days.equals("no")) {
            days = String.valueOf(Calendar.MONDAY) + String.valueOf(Calendar.TUESDAY) + String.valueOf(Calendar.WEDNESDAY) + String.valueOf(Calendar.THURSDAY) + String.valueOf(Calendar.FRIDAY);
        }
        // State specs are tried in order and the first match supplies the color, so unchecked
        // boxes take the inactive theme color and checked ones the active color.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked} // checked
                },
                new int[]{
                        tc.getInactiveColor(),

                        tc.getActiveColor()
                }
        );

        // A day is checked when its single digit appears anywhere in the string. For "23456",
        // Monday's "2" is found but Sunday's "1" is not. A missing day leaves its checkbox as it
        // already was, since nothing here unchecks a box.
        AppCompatCheckBox cb = view.findViewById(R.id.monday);
        if (days.contains(String.valueOf(Calendar.MONDAY))) {
            cb.setChecked(true);
        }
        // The same tint list is shared by all seven boxes.
        cb.setSupportButtonTintList(colorStateList);

        cb = view.findViewById(R.id.tuesday);
        if (days.contains(String.valueOf(Calendar.TUESDAY))) {
            cb.setChecked(true);
        }
        cb.setSupportButtonTintList(colorStateList);

        cb = view.findViewById(R.id.wednesday);
        if (days.contains(String.valueOf(Calendar.WEDNESDAY))) {
            cb.setChecked(true);
        }
        cb.setSupportButtonTintList(colorStateList);

        cb = view.findViewById(R.id.thursday);
        if (days.contains(String.valueOf(Calendar.THURSDAY))) {
            cb.setChecked(true);
        }
        cb.setSupportButtonTintList(colorStateList);

        cb = view.findViewById(R.id.friday);
        if (days.contains(String.valueOf(Calendar.FRIDAY))) {
            cb.setChecked(true);
        }
        cb.setSupportButtonTintList(colorStateList);

        cb = view.findViewById(R.id.saturday);
        if (days.contains(String.valueOf(Calendar.SATURDAY))) {
            cb.setChecked(true);
        }
        cb.setSupportButtonTintList(colorStateList);

        cb = view.findViewById(R.id.sunday);
        if (days.contains(String.valueOf(Calendar.SUNDAY))) {
            cb.setChecked(true);
        }
        cb.setSupportButtonTintList(colorStateList);
    }

    private void styleLabels(ThemeColors tc, final View view) {
        // Each of the seven labels toggles its matching checkbox on click, so tapping the text
        // works like tapping the box. Each label also gets the theme text color and the size
        // getTextSizeSetting returns for 12.
        TextView tv = view.findViewById(R.id.textView1);
        tv.setTextColor(tc.getTextColor());
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checkbox is looked up on each click from the view passed in, not captured
                // ahead of time.
                AppCompatCheckBox cb = view.findViewById(R.id.monday);
                cb.setChecked(!cb.isChecked());
            }
        });
        tv.setTextSize(AppUtils.getTextSizeSetting(context, 12));

        tv = view.findViewById(R.id.textView2);
        tv.setTextColor(tc.getTextColor());
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (AppCompatCheckBox) view.findViewById(R.id.tuesday);
                cb.setChecked(!cb.isChecked());
            }
        });
        tv.setTextSize(AppUtils.getTextSizeSetting(context, 12));

        tv = view.findViewById(R.id.textView3);
        tv.setTextColor(tc.getTextColor());
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (AppCompatCheckBox) view.findViewById(R.id.wednesday);
                cb.setChecked(!cb.isChecked());
            }
        });
        tv.setTextSize(AppUtils.getTextSizeSetting(context, 12));

        tv = view.findViewById(R.id.textView4);
        tv.setTextColor(tc.getTextColor());
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (AppCompatCheckBox) view.findViewById(R.id.thursday);
                cb.setChecked(!cb.isChecked());
            }
        });
        tv.setTextSize(AppUtils.getTextSizeSetting(context, 12));

        tv = view.findViewById(R.id.textView5);
        tv.setTextColor(tc.getTextColor());
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (AppCompatCheckBox) view.findViewById(R.id.friday);
                cb.setChecked(!cb.isChecked());
            }
        });
        tv.setTextSize(AppUtils.getTextSizeSetting(context, 12));

        tv = view.findViewById(R.id.textView6);
        tv.setTextColor(tc.getTextColor());
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (AppCompatCheckBox) view.findViewById(R.id.saturday);
                cb.setChecked(!cb.isChecked());
            }
        });
        tv.setTextSize(AppUtils.getTextSizeSetting(context, 12));

        tv = view.findViewById(R.id.textView7);
        tv.setTextColor(tc.getTextColor());
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (AppCompatCheckBox) view.findViewById(R.id.sunday);
                cb.setChecked(!cb.isChecked());
            }
        });
        tv.setTextSize(AppUtils.getTextSizeSetting(context, 12));

        // getTextSizeSetting is called with 13 for the header, against 12 for the day labels.
        tv = view.findViewById(R.id.header);
        tv.setTextColor(tc.getTextColor());
        tv.setTextSize(AppUtils.getTextSizeSetting(context, 13));
    }

    private void inflateView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because setView lets the AlertDialog supply the container, which
        // is why the null-root lint warning is suppressed.
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.dialog_ask_days, null);
        dialogView = view;
    }

    private void markAskDaysShown() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a read made right after already sees true.
        settings.edit().putBoolean("askDays", true).apply();
    }

    public View getView() {
        return dialogView;
    }

    /**
     * The runnable is read when OK is tapped, not when show() runs, so it only has to be set
     * before that tap.
     */
    public void setOnOkAction(Runnable onOkAction) {
        this.onOkAction = onOkAction;
    }

    @SuppressLint("RestrictedApi")
    public void show() {
        // Button labels and the background drawable come from these localized resources rather
        // than from context directly.
        final Resources res = AppUtils.getLocalizedResources(context);

        final ThemeColors tc = new ThemeColors(context);

        // Labels are styled and checkboxes restored on every show(), always against the same view
        // instance.
        styleLabels(tc, dialogView);

        final AlertDialog.Builder dialog_builder = new AlertDialog.Builder(context);

        dialog_builder.setView(dialogView);

        restoreDays(tc, dialogView);

        LottieAnimationView animationView = dialogView.findViewById(R.id.animation_view);
        animationView.loop(true);
        animationView.enableMergePathsForKitKatAndAbove(true);

        if (AppUtils.areAnimationsEnabled(context)) {
            animationView.playAnimation();
        }

        // The runnable runs before askDays is stored and before the dialog closes, so it can still
        // read the checkboxes.
        dialog_builder.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ок. Зручні дні тижня встановлено.
                if (onOkAction != null) {
                    onOkAction.run();
                }
                markAskDaysShown();
                dialog.cancel();
            }
        });

        // Cancel also records askDays as true, so declining sets that flag just as confirming
        // does.
        dialog_builder.setNegativeButton(res.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                markAskDaysShown();
                dialog.cancel();
            }
        });

        final AlertDialog dialog = dialog_builder.create();

        // Window background and button colors are applied in onShow because getButton returns null
        // until the dialog has been shown and its buttons exist.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window window = ((AlertDialog) dialogInterface).getWindow();

                // SRC_ATOP tints the dialog_bg drawable with the theme background color while
                // keeping the drawable's own shape and alpha.
                Drawable dr = res.getDrawable(R.drawable.dialog_bg);
                dr.setColorFilter(tc.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(dr);

                Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btn.setTextColor(tc.getDialogTextColor());

                btn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                btn.setTextColor(tc.getDialogTextColor());
            }
        });

        // Touching outside no longer closes the dialog. The back key still cancels it, and then
        // neither button handler runs, so askDays is not written.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }
}
