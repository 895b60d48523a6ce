/*
 * Shows a themed upgrade prompt built from dialog_pro_version, with four feature rows under a
 * header. The isPro field selects between two shapes. When false, the dialog gets a Cancel
 * positive button. When true, the in-layout button reads OK and no positive button is added. Each
 * button click stores "proVersionShown" as true in default SharedPreferences. The in-layout button
 * then calls AppUtils.showProDialog and cancels.
 */
package com.jalrilio.school.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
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

public class ProVersionDialog {
    /**
     * Must be an Activity, because show() casts it to inflate the layout.
     */
    private Context context;
    /**
     * Starts false and is read only inside show(), where it decides the button text and whether a
     * Cancel button is added.
     */
    private boolean isPro = false;
    
    public ProVersionDialog(Context context){
        this.context = context;
    }
    
    public void show(){
        final Resources r = AppUtils.getLocalizedResources(context);
        final ThemeColors theme = new ThemeColors(context);
    
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = ((Activity)context).getLayoutInflater().inflate(R.layout.dialog_pro_version, null);
        builder.setView(dialogView);
    
        LottieAnimationView animationView = dialogView.findViewById(R.id.animation_view);
        animationView.loop(true);
        animationView.enableMergePathsForKitKatAndAbove(true);
        if (AppUtils.areAnimationsEnabled(context)){
            animationView.playAnimation();
        }
        else {
            // Static fallback image used when animations are disabled.
            animationView.setImageResource(R.drawable.upgrade);
        }
        
        TextView header = (TextView) dialogView.findViewById(R.id.header);
        header.setTextSize(AppUtils.getTextSizeSetting(context, 13));
        header.setTextColor(theme.getTextColor());
        
        TextView ads = (TextView) dialogView.findViewById(R.id.ads_text);
        // The four feature rows share base text size 12 and the theme text colour; the header uses
        // 13.
        ads.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        ads.setTextColor(theme.getTextColor());
        
        TextView widgets = (TextView) dialogView.findViewById(R.id.widgets_text);
        widgets.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        widgets.setTextColor(theme.getTextColor());
    
        TextView shortcuts = (TextView) dialogView.findViewById(R.id.shortcuts_text);
        shortcuts.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        shortcuts.setTextColor(theme.getTextColor());
    
        TextView fast = (TextView) dialogView.findViewById(R.id.fast_text);
        fast.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        fast.setTextColor(theme.getTextColor());
        
        Button button = (Button) dialogView.findViewById(R.id.button);
        button.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        button.setTextColor(theme.getButtonTextColor());
        // With isPro set, the in-layout button is the only button exit, so its text becomes OK.
        if (isPro){
            button.setText(r.getString(R.string.ok));
        }
        
        RelativeLayout buttonLayout = (RelativeLayout) dialogView.findViewById(R.id.button_layout);
        Drawable buttonBackground = buttonLayout.getBackground();
        buttonBackground.setColorFilter(theme.getButtonColor(), PorterDuff.Mode.SRC_ATOP);
        
        if (!isPro){
            builder.setPositiveButton(r.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Marks the prompt as seen in the default preferences before closing.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("proVersionShown", true).apply();
                    dialog.cancel();
                }
            });
        }
        // Created before the in-layout button's listener, which cancels this instance.
        final AlertDialog dialog = builder.create();
        
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("proVersionShown", true).apply();
                // Runs for both isPro values: the flag is written and showProDialog is called even
                // when the button reads OK.
                AppUtils.showProDialog(context);
                dialog.cancel();
            }
        });
    
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window window = dialog.getWindow();
                Drawable rounded = r.getDrawable(R.drawable.dialog_bg);
                rounded.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(rounded);
            
                // The positive button only exists when it was added above
                if (!isPro) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getDialogTextColor());
                }
            }
        });
        // Outside taps are ignored. The back key still cancels, without writing "proVersionShown".
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
