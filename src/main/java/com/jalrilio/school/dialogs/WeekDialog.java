/*
 * Asks whether there are one or two weeks and which week is current, and keeps the answers for the
 * caller to read after OK. A StickySwitch chooses left (1) or right (2), and choosing right
 * reveals the content layout. The swap button toggles the swapped flag and flips the FlipView to
 * its other side. swapped is seeded from the "swapWeeks" preference, but this class does not write
 * it back. Callers read isSwapped() and isRightSelected() in onOk. OK also stores "askWeeks" as
 * true.
 */
package com.jalrilio.school.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;

import eu.davidea.flipview.FlipView;

import io.ghyeok.stickyswitch.widget.StickySwitch;

public class WeekDialog
{
    /**
     * Starts from the "swapWeeks" preference in show() and is inverted by each tap on the swap
     * button.
     */
    private boolean swapped;
    /**
     * Set by the switch listener: true for the right side and false for the left.
     */
    private boolean rightSelected;
    private Context context;
    private Runnable onOk;
    /**
     * When true, the swap-weeks section is removed from the layout.
     */
    private boolean hideSwapWeeks;
    private String message;

    public WeekDialog(Context context, boolean hideSwapWeeks, String message)
    {
        this.context = context;
        this.onOk = onOk;
        this.hideSwapWeeks = hideSwapWeeks;
        this.message = message;
    }

    /**
     * Stores "askWeeks" as true in the default preferences, and apply() writes it asynchronously.
     */
    private void markWeeksAsked()
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("askWeeks", true).apply();
    }

    /**
     * A currentWeek of 1 opens the switch on the left with the content hidden, and any other value
     * opens it on the right. initialWeek only matters in that second case.
     */
    public void show(int currentWeek, int initialWeek)
    {
        final ThemeColors colors = new ThemeColors(context);
        final Resources resources = AppUtils.getLocalizedResources(context);
        // Read on every show(), so each showing starts from the saved preference rather than from
        // an earlier toggle.
        swapped = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("swapWeeks", false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_ask_weeks, null);
        builder.setView(dialogLayout);

        final LinearLayout contentLayout = dialogLayout.findViewById(R.id.content_layout);
        final TextView header = dialogLayout.findViewById(R.id.header);
        final TextView contentText = dialogLayout.findViewById(R.id.content);
        final TextView weekTwoMessage = dialogLayout.findViewById(R.id.week_two_message);
        final TextView currentWeekText1 = dialogLayout.findViewById(R.id.current_week_text);
        final TextView currentWeekText2 = dialogLayout.findViewById(R.id.current_week_text_2);
        final FlipView flipView = dialogLayout.findViewById(R.id.flip_layout);
        final Button flipButton = dialogLayout.findViewById(R.id.button_swap_weeks);
        RelativeLayout flipLayout = dialogLayout.findViewById(R.id.layout_swap_weeks);
        final StickySwitch stickySwitch = dialogLayout.findViewById(R.id.group);

        // SDK 21 and later use the one/two drawables, and older versions use the _png variants.
        if(Build.VERSION.SDK_INT > 20)
        {
            stickySwitch.setLeftIcon(R.drawable.one);
            stickySwitch.setRightIcon(R.drawable.two);
        }
        else
        {
            stickySwitch.setLeftIcon(R.drawable.one_png);
            stickySwitch.setRightIcon(R.drawable.two_png);
        }

        // The layout is inflated fresh on each show(), so each label gets its number suffix
        // exactly once.
        currentWeekText1.setText(currentWeekText1.getText().toString() + " 1");
        currentWeekText2.setText(currentWeekText2.getText().toString() + " 2");

        // The slider track takes the theme's blank colour and the moving knob takes the FAB
        // colour, so the switch matches the rest of the screen.
        stickySwitch.setSliderBackgroundColor(colors.getBlankColor());
        stickySwitch.setSwitchColor(colors.getFabNormalColor());

        LottieAnimationView animationView = (LottieAnimationView) dialogLayout.findViewById(R.id.animation_view);
        animationView.loop(true);
        animationView.enableMergePathsForKitKatAndAbove(true);
        if(AppUtils.areAnimationsEnabled(context)) animationView.playAnimation();

        flipLayout.getBackground().setColorFilter(colors.getButtonColor(), PorterDuff.Mode.SRC_ATOP);

        flipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each tap inverts both the flag and the FlipView's side together.
                swapped = !swapped;
                toggleFlip();
            }

            private void toggleFlip()
            {
                flipView.flip(!flipView.isFlipped());
            }
        });

        header.setTextColor(colors.getTextColor());
        contentText.setTextColor(colors.getTextColor());
        weekTwoMessage.setTextColor(colors.getTextColor());
        currentWeekText1.setTextColor(colors.getTextColor());
        currentWeekText2.setTextColor(colors.getTextColor());
        flipButton.setTextColor(colors.getButtonTextColor());

        header.setTextSize(AppUtils.getTextSizeSetting(context, 13));
        contentText.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        weekTwoMessage.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        currentWeekText1.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        currentWeekText2.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        flipButton.setTextSize(AppUtils.getTextSizeSetting(context, 12));

        LinearLayout swapWeeksLayout = dialogLayout.findViewById(R.id.swap_weeks_layout);
        // GONE also removes the section's space from the layout.
        if (hideSwapWeeks) swapWeeksLayout.setVisibility(View.GONE);

        weekTwoMessage.setText(message);

        stickySwitch.setOnSelectedChangeListener(new StickySwitch.OnSelectedChangeListener()
        {
            @Override
            public void onSelectedChange(StickySwitch.Direction direction, String s)
            {
                // Left hides the content layout and right shows it, and the chosen side is stored
                // in rightSelected.
                if(direction == StickySwitch.Direction.LEFT)
                {
                    contentLayout.setVisibility(View.GONE);
                    rightSelected = false;
                }
                else if(direction == StickySwitch.Direction.RIGHT)
                {
                    contentLayout.setVisibility(View.VISIBLE);
                    rightSelected = true;
                }
            }
        });

        // With currentWeek 1 and swapWeeks saved as true, the switch opens on the left and the
        // FlipView starts flipped. With currentWeek 2 and initialWeek 2, it opens on the right and
        // flipped.
        if(currentWeek == 1)
        {
            stickySwitch.setDirection(StickySwitch.Direction.LEFT,false);
            // The content is hidden here directly, as well as by the listener, when the dialog
            // opens on the left.
            contentLayout.setVisibility(View.GONE);
            if(swapped) flipView.flip(true);
        }
        else
        {
            stickySwitch.setDirection(StickySwitch.Direction.RIGHT, false);
            if(initialWeek == 2) flipView.flip(true);
        }

        builder.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // onOk runs before "askWeeks" is stored and before the dialog closes, so it can
                // still read isSwapped() and isRightSelected().
                if(onOk != null) onOk.run();
                markWeeksAsked();
                // No cancel listener is set, so cancelling here only closes the dialog.
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                // The window background is tinted dialog_bg, and the OK button takes the dialog
                // text colour, once both exist after showing.
                Window window = dialog.getWindow();
                Drawable drawable = resources.getDrawable(R.drawable.dialog_bg);
                drawable.setColorFilter(colors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(drawable);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colors.getDialogTextColor());
            }
        });

        // The back key still closes the dialog without running onOk or storing "askWeeks".
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The OK listener reads this field at click time, so it can be set after show().
     */
    public void setOnOk(Runnable onOk)
    {
        this.onOk = onOk;
    }

    public boolean isSwapped()
    {
        return swapped;
    }

    public boolean isRightSelected()
    {
        return rightSelected;
    }
}
