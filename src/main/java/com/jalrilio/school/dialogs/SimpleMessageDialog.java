/*
 * Shows a themed message dialog from dialog_message with the given text, an optional Lottie
 * animation and a single OK button. It keeps no cancel callback, so OK, the back key and any other
 * cancel simply close it. Each show() builds and shows a fresh AlertDialog.
 */
package com.jalrilio.school.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;

public class SimpleMessageDialog {
    /**
     * Must be an Activity, because show() casts it to inflate the layout.
     */
    private Context context;
    private String message = "";
    private AlertDialog dialog;
    private int animationRes;
    /**
     * Starts false; show() loads animationRes into the view only when this is true.
     */
    private boolean hasAnimation = false;
    
    public SimpleMessageDialog(Context context, String message){
        this.context = context;
        this.message = message;
    }
    
    public void show(){
        final Resources r = AppUtils.getLocalizedResources(context);
        final ThemeColors theme = new ThemeColors(context);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = ((Activity)context).getLayoutInflater().inflate(R.layout.dialog_message, null);
        builder.setView(dialogView);
        
        TextView description = dialogView.findViewById(R.id.message);
        // The text is taken from the field on each show.
        description.setText(message);
        description.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        description.setTextColor(theme.getTextColor());
    
        LottieAnimationView animationView = dialogView.findViewById(R.id.animation_view);
        animationView.enableMergePathsForKitKatAndAbove(true);
        animationView.loop(true);
        if (hasAnimation){
            animationView.setAnimation(animationRes);
        }
        // Plays only when animations are enabled, and no static fallback image is set otherwise.
        if (AppUtils.areAnimationsEnabled(context)){
            animationView.playAnimation();
        }
        
        builder.setPositiveButton(r.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Closes through cancel; no cancel listener is attached, so nothing further runs.
                dialog.cancel();
            }
        });
        // Each show() builds a new dialog and overwrites this field. The onShow listener styles the
        // dialog it is given.
        dialog = builder.create();
        
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Styling uses the dialog handed to the listener, whose buttons exist only once it
                // is shown.
                Window window = ((AlertDialog) dialogInterface).getWindow();
                Drawable rounded = r.getDrawable(R.drawable.dialog_bg);
                rounded.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(rounded);
                
                ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getDialogTextColor());
            }
        });
        dialog.show();
    }
}
