/*
 * Shows a themed dialog with a looping animation, a header, a message and a layout button that
 * opens ThemesActivity. The layout is inflated through the Activity passed as context, colored
 * from ThemeColors and wrapped in an AlertDialog whose single framework button only closes it. The
 * layout button starts ThemesActivity and then cancels the dialog. Window and button colors are
 * applied once the dialog is shown.
 */
package com.jalrilio.school.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.ThemesActivity;

public class ThemeDialog {
    private Context context;

    public ThemeDialog(Context context) {
        this.context = context;
    }

    public void show() {
        final Resources resources = AppUtils.getLocalizedResources(context);

        final ThemeColors tc = new ThemeColors(context);

        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(context);
        // The cast means context must be an Activity, and any other Context type fails here with a
        // ClassCastException. The null root is fine because the dialog gives the view its parent.
        final View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_ask_theme, null);

        dialog_builder.setView(view);

        LottieAnimationView animationView = view.findViewById(R.id.animation_view);
        animationView.loop(true);
        animationView.enableMergePathsForKitKatAndAbove(true);

        if (AppUtils.areAnimationsEnabled(context)) {
            animationView.playAnimation();
        }

        TextView tv = view.findViewById(R.id.message);
        tv.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        tv.setTextColor(tc.getTextColor());

        tv = view.findViewById(R.id.header);
        tv.setTextSize(AppUtils.getTextSizeSetting(context, 13));
        tv.setTextColor(tc.getTextColor());

        final Button btnMoreThemes = view.findViewById(R.id.button);
        btnMoreThemes.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        btnMoreThemes.setTextColor(tc.getButtonTextColor());

        RelativeLayout btnLayout = view.findViewById(R.id.button_layout);

        // The visible button shape is the background of the surrounding layout, so that
        // background, not the Button itself, is tinted with the theme button color.
        Drawable background = btnLayout.getBackground();
        background.setColorFilter(tc.getButtonColor(), PorterDuff.Mode.SRC_ATOP);

        // The positive slot carries the cancel label and does nothing but close the dialog.
        dialog_builder.setPositiveButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // The dialog is built before the layout button's listener is attached, so that listener
        // can capture it and cancel it after starting the activity.
        final AlertDialog dialog = dialog_builder.create();

        btnMoreThemes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ThemesActivity.class);
                context.startActivity(intent);
                dialog.cancel();
            }
        });

        // Window and positive button colors are set here because getButton returns null before the
        // dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window window = dialog.getWindow();

                Drawable dr = resources.getDrawable(R.drawable.dialog_bg);
                dr.setColorFilter(tc.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(dr);

                Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btn.setTextColor(tc.getDialogTextColor());
            }
        });

        // Outside touches are ignored, so the dialog closes through its own button, the themes
        // button or the back key.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }
}
