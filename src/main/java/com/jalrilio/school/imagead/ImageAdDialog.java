/*
 * Shows a modal dialog with one ad image, a cancel button and a download button, styled from
 * ThemeColors and the app's text size setting. Both buttons end by cancelling the created
 * AlertDialog, the download path first calling onDownloadRequested. Cancel and dismiss events
 * report onDismissed to the AdDialogCallback.
 */
package com.jalrilio.school.imagead;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;

public class ImageAdDialog {
    private Context context;
    private int imageRes;
    private int textColor;
    private AdDialogCallback listener;

    public ImageAdDialog(Context context, int imageRes, int textColor, AdDialogCallback listener) {
        this.context = context;
        this.imageRes = imageRes;
        this.textColor = textColor;
        this.listener = listener;
    }

    public void show() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The context must be an Activity because its layout inflater is reached through a cast;
        // any other Context throws ClassCastException here.
        final View dialogLayout = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_image_ad, null);
        builder.setView(dialogLayout);
        ThemeColors colors = new ThemeColors(context);
        // SRC_ATOP paints the theme button color only where the background drawable is opaque, so
        // its shape is kept.
        dialogLayout.findViewById(R.id.button_layout).getBackground().setColorFilter(colors.getButtonColor(), PorterDuff.Mode.SRC_ATOP);

        TextView button_cancel = (TextView) dialogLayout.findViewById(R.id.button_cancel);
        Button button_download = (Button) dialogLayout.findViewById(R.id.button_download);

        // Both buttons use base size 12, passed through the user's text size setting.
        int textSize = 12;
        button_cancel.setTextSize(AppUtils.getTextSizeSetting(context, textSize));
        button_download.setTextSize(AppUtils.getTextSizeSetting(context, textSize));

        button_cancel.setTextColor(textColor);
        button_download.setTextColor(colors.getButtonTextColor());

        ImageView image = (ImageView) dialogLayout.findViewById(R.id.image);
        image.setImageResource(imageRes);

        // Created before the click listeners so they hold this exact dialog instance.
        final AlertDialog dialog = builder.create();
        button_cancel.setOnClickListener(new CancelClickListener(dialog));
        button_download.setOnClickListener(new DownloadClickListener(this, dialog));
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                // Clears the window background when shown so only the inflated layout's own
                // background is drawn.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });
        // Touches outside do not close it; the buttons or the back key do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                listener.onDismissed();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                listener.onDismissed();
            }
        });
        dialog.show();
    }

    /**
     * The callback runs while the dialog is still on screen; the cancel that follows then fires
     * the listeners set in show.
     */
    public void onDownloadClicked(AlertDialog dialog, View view) {
        listener.onDownloadRequested();
        dialog.cancel();
    }
}
