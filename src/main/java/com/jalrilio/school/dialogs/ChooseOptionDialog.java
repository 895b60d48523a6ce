/*
 * Shows a message with two custom layout buttons and runs the caller's Runnable for whichever one
 * is tapped, then closes. The constructor stores the texts, and the two setters store the actions.
 * show() reads those actions only at click time, so they may be set before or after show(). show()
 * themes the message and both button backgrounds, creates the AlertDialog, and then attaches click
 * listeners that cancel that instance.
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;

public class ChooseOptionDialog
{
    /**
     * Must be an Activity, because show() casts it to one.
     */
    private Context context;
    /**
     * Either action may stay null, in which case its button only closes the dialog.
     */
    private Runnable onOption1;
    private Runnable onOption2;

    private String message;
    private String option1Text;
    private String option2Text;

    public ChooseOptionDialog(Context context, String message, String option1Text, String option2Text)
    {
        this.context = context;
        this.message = message;
        this.option1Text = option1Text;
        this.option2Text = option2Text;
    }

    public void show()
    {
        final Resources resources = AppUtils.getLocalizedResources(context);
        final ThemeColors colors = new ThemeColors(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_choose_option, null);
        builder.setView(dialogLayout);

        TextView messageText = (TextView) dialogLayout.findViewById(R.id.message);
        messageText.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        messageText.setTextColor(colors.getTextColor());

        messageText.setText(message);

        Button button1 = dialogLayout.findViewById(R.id.button1);
        button1.setTextColor(colors.getButtonTextColor());
        button1.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        // String.valueOf on a null String goes to valueOf(Object), which turns a null option text
        // into the text "null".
        button1.setText(String.valueOf(option1Text));

        Button button2 = dialogLayout.findViewById(R.id.button2);
        button2.setTextColor(colors.getButtonTextColor());
        button2.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        button2.setText(String.valueOf(option2Text));

        RelativeLayout layout1 = dialogLayout.findViewById(R.id.layout1);
        RelativeLayout layout2 = dialogLayout.findViewById(R.id.layout2);


        // Both button backgrounds are tinted with the same theme button colour, using SRC_ATOP so
        // the colour fills the drawable's existing shape.
        layout1.getBackground().setColorFilter(colors.getButtonColor(), PorterDuff.Mode.SRC_ATOP);
        layout2.getBackground().setColorFilter(colors.getButtonColor(), PorterDuff.Mode.SRC_ATOP);

        // The dialog is created before the click listeners are attached, because each listener
        // needs this instance to cancel it.
        final AlertDialog dialog = builder.create();

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action runs before cancel, so it executes while the dialog is still on
                // screen.
                if(onOption1 != null) onOption1.run();
                dialog.cancel();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onOption2 != null) onOption2.run();
                dialog.cancel();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                // The shared dialog_bg drawable is tinted with the theme background colour and set
                // as the window background, replacing the default frame.
                Window window = dialog.getWindow();
                Drawable drawable = resources.getDrawable(R.drawable.dialog_bg);
                drawable.setColorFilter(colors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(drawable);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colors.getDialogTextColor());
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colors.getDialogTextColor());
            }
        });

        // Outside touches are ignored, but the back key still cancels the dialog without running
        // either action.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Can be called after show(), because the click listener reads the field at the moment of the
     * tap.
     */
    public void setOnOption1(Runnable onOption1)
    {
        this.onOption1 = onOption1;
    }

    public void setOnOption2(Runnable onOption2)
    {
        this.onOption2 = onOption2;
    }
}
