/*
 * Shows a themed prompt that offers to open ThemesActivity. show() inflates dialog_fix_themes into
 * an AlertDialog, sizes and colours its texts and in-layout button from ThemeColors and AppUtils,
 * then adds a Cancel positive button. The in-layout button starts the activity and then cancels
 * the dialog. The window background and the positive button colour are applied in an onShow
 * listener, once the dialog is on screen.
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

public class FixThemesDialog {
    /**
     * Must be an Activity, because show() casts it to reach the layout inflater; any other Context
     * throws ClassCastException there.
     */
    private Context context;
    
    public FixThemesDialog(Context context){
        this.context = context;
    }
    
    public void show(){
        // Strings and the background drawable are read through these resources, not through the
        // context's own.
        final Resources r = AppUtils.getLocalizedResources(context);
        final ThemeColors theme = new ThemeColors(context);
    
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = ((Activity)context).getLayoutInflater().inflate(R.layout.dialog_fix_themes, null);
        builder.setView(dialogView);
        
        LottieAnimationView animationView = dialogView.findViewById(R.id.animation_view);
        animationView.loop(true);
        animationView.enableMergePathsForKitKatAndAbove(true);
        // The animation is set to loop but only starts when animations are enabled; otherwise the
        // view is left as the layout defines it.
        if (AppUtils.areAnimationsEnabled(context)){
            animationView.playAnimation();
        }
        
        TextView description = (TextView) dialogView.findViewById(R.id.message);
        // Body text and the button pass base size 12 and the header passes 13; AppUtils derives
        // the final size from that value.
        description.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        description.setTextColor(theme.getTextColor());
        
        TextView header = (TextView) dialogView.findViewById(R.id.header);
        header.setTextSize(AppUtils.getTextSizeSetting(context, 13));
        header.setTextColor(theme.getTextColor());
    
        Button button = (Button) dialogView.findViewById(R.id.button);
        button.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        button.setTextColor(theme.getButtonTextColor());
        
        RelativeLayout buttonLayout = (RelativeLayout) dialogView.findViewById(R.id.button_layout);
        Drawable buttonBackground = buttonLayout.getBackground();
        // Tints the button container's background with the theme button colour; SRC_ATOP paints
        // only the drawable's opaque pixels, so its shape is kept.
        buttonBackground.setColorFilter(theme.getButtonColor(), PorterDuff.Mode.SRC_ATOP);
    
        builder.setPositiveButton(r.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // Created before the in-layout button gets its listener, so that the listener can cancel
        // this exact instance.
        final AlertDialog dialog = builder.create();
    
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent themes = new Intent(context, ThemesActivity.class);
                context.startActivity(themes);
                dialog.cancel();
            }
        });
        
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Styling happens here because getButton returns null until the dialog has been
                // shown and its buttons built.
                Window window = dialog.getWindow();
                Drawable rounded = r.getDrawable(R.drawable.dialog_bg);
                rounded.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(rounded);
    
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getDialogTextColor());
            }
        });
        // Taps outside the dialog do not close it; the back key or a button still can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
