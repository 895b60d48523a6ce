/*
 * Lets the user choose how the homework list is filtered: no filter, done only or undone only. The
 * choice is stored as 1, 2 or 3 under filterHM in default SharedPreferences. show() checks the
 * radio button that matches the stored value. OK writes the checked choice back and runs the
 * confirm action, while Cancel closes without saving. ThemeColors supplies the colors for the
 * text, the radio tints, the window background and the buttons.
 */
package com.jalrilio.school.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.airbnb.lottie.LottieAnimationView;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;

public class HomeworkFilterDialog {
    private Context context;
    private Runnable confirmAction;

    public HomeworkFilterDialog(Context context, Runnable confirmAction) {
        this.context = context;
        // Run on every OK without a null check, so the action must not be null.
        this.confirmAction = confirmAction;
    }

    @SuppressLint("RestrictedApi")
    public void show() {
        final Resources resources = AppUtils.getLocalizedResources(context);
        final ThemeColors colors = new ThemeColors(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_homework_ask_filter, null);
        builder.setView(view);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to 1 (no filter) when nothing has been saved.
        int filterType = prefs.getInt("filterHM", 1);

        LottieAnimationView l = (LottieAnimationView) view.findViewById(R.id.animation_view);
        l.enableMergePathsForKitKatAndAbove(true);
        l.loop(true);

        if (AppUtils.areAnimationsEnabled(context)) {
            l.playAnimation();
        }

        final TextView filterHeader = (TextView) view.findViewById(R.id.header);
        filterHeader.setTextSize(AppUtils.getTextSizeSetting(context, 11));
        filterHeader.setTextColor(colors.getTextColor());

        final AppCompatRadioButton noFilterButton = (AppCompatRadioButton) view.findViewById(R.id.button_no_filter);
        final AppCompatRadioButton doneButton = (AppCompatRadioButton) view.findViewById(R.id.button_done);
        final AppCompatRadioButton undoneButton = (AppCompatRadioButton) view.findViewById(R.id.button_undone);

        noFilterButton.setTextColor(colors.getTextColor());
        noFilterButton.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        noFilterButton.setSupportButtonTintList(ColorStateList.valueOf(colors.getTextColor()));

        undoneButton.setTextColor(colors.getTextColor());
        undoneButton.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        undoneButton.setSupportButtonTintList(ColorStateList.valueOf(colors.getTextColor()));

        doneButton.setTextColor(colors.getTextColor());
        doneButton.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        doneButton.setSupportButtonTintList(ColorStateList.valueOf(colors.getTextColor()));

        // filter types: 1 - no filter, 2 - done, 3 - undone
        switch (filterType) {
            // A stored value outside 1 to 3 leaves all three buttons unchecked; if none is
            // checked, OK then saves 1.
            case 2:
                doneButton.setChecked(true);
                break;
            case 1:
                noFilterButton.setChecked(true);
                break;
            case 3:
                undoneButton.setChecked(true);
                break;
        }

        builder.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int checkedFilterType;
                // Undone is tested before done, and anything else, including no checked button,
                // counts as 1.
                if (undoneButton.isChecked()) {
                    checkedFilterType = 3;
                } else if (doneButton.isChecked()) {
                    checkedFilterType = 2;
                } else {
                    checkedFilterType = 1;
                }
                prefs.edit().putInt("filterHM", checkedFilterType).apply();
                confirmAction.run();
                dialogInterface.cancel();
            }
        });
        // Cancel leaves filterHM unchanged and does not run the confirm action.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window window = dialog.getWindow();

                // A fresh ThemeColors is read here for the background and buttons, separate from
                // the instance used for the text above.
                ThemeColors colors = new ThemeColors(context);

                Drawable originalDrawable = resources.getDrawable(R.drawable.dialog_bg);
                originalDrawable.setColorFilter(colors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

                window.setBackgroundDrawable(originalDrawable);

                // setup button colors
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setTextColor(colors.getDialogTextColor());

                button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                button.setTextColor(colors.getDialogTextColor());
            }
        });
        dialog.show();
    }
}
