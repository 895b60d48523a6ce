/*
 * Shows a themed message saying the app certification failed, and ends the app's process once the
 * dialog is cancelled. show() inflates the shared message layout and styles its text with
 * ThemeColors and the text size setting. It starts the looping animation only when AppUtils
 * reports animations enabled, and the OK button cancels the dialog. The OK button and the back key
 * both go through the cancel listener, so each of these ways out kills the process.
 */
package com.jalrilio.school.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;

public class CertificationFailedDialog
{

    /**
     * Must be an Activity, because show() casts it to one to get a layout inflater.
     */
    Context context;

    public CertificationFailedDialog(Context context)
    {
        this.context = context;
    }

    public void show()
    {
        final ThemeColors colors = new ThemeColors(context);
        // The message string and the background drawable are read from this Resources object
        // rather than from the context directly.
        final Resources resources = AppUtils.getLocalizedResources(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_message, null);
        builder.setView(dialogLayout);


        TextView messageText = (TextView) dialogLayout.findViewById(R.id.message);
        messageText.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        messageText.setTextColor(colors.getTextColor());
        messageText.setText(resources.getString(R.string.app_certification_failed));

        LottieAnimationView animationView = (LottieAnimationView) dialogLayout.findViewById(R.id.animation_view);
        animationView.loop(true);
        animationView.enableMergePathsForKitKatAndAbove(true);
        if(AppUtils.areAnimationsEnabled(context)) animationView.playAnimation();

        builder.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // This cancels rather than dismisses, so the cancel listener below runs and the
                // process ends.
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        // Only touches outside the dialog are ignored, so the back key still cancels it and
        // reaches the listener below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Ends the whole app process, so no code runs after this call.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                // Styling happens in onShow because the window background and the positive button
                // can only be set up once the dialog has been shown.
                Window window = dialog.getWindow();
                Drawable drawable = resources.getDrawable(R.drawable.dialog_bg);
                drawable.setColorFilter(colors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(drawable);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colors.getDialogTextColor());
            }
        });
        dialog.show();
    }
}
