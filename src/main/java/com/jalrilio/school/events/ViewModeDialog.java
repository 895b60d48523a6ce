/*
 * Lets the user pick a calendar mode from four radio buttons in a themed alert dialog. show()
 * inflates and styles the layout, checks the button for the current mode, and registers this
 * object as each button's click handler. A click reports mode 1 to 4 to the Callback, then closes
 * the dialog 400 ms later through DismissDialogRunnable. The window background is tinted in
 * onDialogShow, after the dialog is shown.
 */
package com.jalrilio.school.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.airbnb.lottie.LottieAnimationView;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;

import java.util.ArrayList;
import java.util.Collections;

class ViewModeDialog implements View.OnClickListener {
    /**
     * Null until show() runs, so dismiss and onDialogShow must only be reached after show().
     */
    private AlertDialog dialog;
    private Context context;
    private ThemeColors theme;
    private Resources resources;
    private int viewMode;
    private Callback listener;

    ViewModeDialog(final Context context, final ThemeColors theme, final Resources resources,
                   final int viewMode, final Callback listener) {
        this.context = context;
        this.theme = theme;
        this.resources = resources;
        this.viewMode = viewMode;
        this.listener = listener;
    }

    public void dismiss() {
        // Uses cancel, so a cancel listener would also fire if one were set.
        dialog.cancel();
    }

    public void onDialogShow(final DialogInterface dialogInterface) {
        Window window = dialog.getWindow();
        // The shared background drawable is tinted with the theme background color, with SRC_ATOP
        // keeping its shape.
        Drawable dialogBg = resources.getDrawable(R.drawable.dialog_bg);
        dialogBg.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        window.setBackgroundDrawable(dialogBg);
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The context must be an Activity, or this cast throws.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_choose_event_view_mode, null);
        builder.setView(dialogView);

        TextView header = dialogView.findViewById(R.id.header);
        LottieAnimationView animationView = dialogView.findViewById(R.id.animation_view);

        AppCompatRadioButton button1 = dialogView.findViewById(R.id.button_day);
        AppCompatRadioButton button2 = dialogView.findViewById(R.id.button_3_days);
        AppCompatRadioButton button3 = dialogView.findViewById(R.id.button_week);
        AppCompatRadioButton button4 = dialogView.findViewById(R.id.button_month);
        ArrayList<AppCompatRadioButton> allButtons = new ArrayList<>();
        Collections.addAll(allButtons, button1, button2, button3, button4);
        for (AppCompatRadioButton button : allButtons) {
            // Buttons use a base size of 12 and the header 13, each scaled by the user's text size
            // setting.
            button.setTextSize(AppUtils.getTextSizeSetting(context, 12));
            button.setTextColor(theme.getTextColor());
            button.setOnClickListener(this);
            button.setSupportButtonTintList(ColorStateList.valueOf(theme.getTextColor()));
        }

        header.setTextSize(AppUtils.getTextSizeSetting(context, 13));
        header.setTextColor(theme.getTextColor());

        animationView.loop(true);
        animationView.enableMergePathsForKitKatAndAbove(true);
        if (AppUtils.areAnimationsEnabled(context)) {
            animationView.playAnimation();
        }

        // A mode outside 1 to 4 leaves every button unchecked.
        switch (viewMode) {
            case 1:
                button1.setChecked(true);
                break;
            case 2:
                button2.setChecked(true);
                break;
            case 3:
                button3.setChecked(true);
                break;
            case 4:
                button4.setChecked(true);
                break;
        }

        dialog = builder.create();
        // The show listener is attached before show() so onDialogShow runs for this display.
        dialog.setOnShowListener(new DialogShowListener(this));
        dialog.show();
    }

    @Override
    public void onClick(final View v) {
        // The ids map to the same numbers the controller uses: day 1, three days 2, week 3, month
        // 4.
        switch (v.getId()) {
            case R.id.button_day:
                listener.onViewModeSelected(1);
                break;
            case R.id.button_3_days:
                listener.onViewModeSelected(2);
                break;
            case R.id.button_week:
                listener.onViewModeSelected(3);
                break;
            case R.id.button_month:
                listener.onViewModeSelected(4);
                break;
        }
        // Dismissal is posted 400 ms after the callback, not done at once, so the newly checked
        // button is still drawn until then.
        new Handler().postDelayed(new DismissDialogRunnable(this), 400);
    }

    interface Callback {
        void onViewModeSelected(int viewMode);
    }
}
