/*
 * Shows a themed follow prompt built from dialog_follow_insta and records in default
 * SharedPreferences that it was seen. Both button exits, Cancel and the in-layout button, set
 * "instaShown" to true before closing. The in-layout button also calls
 * AppUtils.showInstagramDialog before it cancels. On every show, the onShow listener adds 2 to
 * "instaShowPosition" and applies the themed window background and button colour.
 */
package com.jalrilio.school.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

public class FollowInstaDialog {
    /**
     * Must be an Activity, since show() casts it for the layout inflater.
     */
    private Context context;
    
    public FollowInstaDialog(Context context){
        this.context = context;
    }
    
    public void show(){
        final Resources r = AppUtils.getLocalizedResources(context);
        final ThemeColors theme = new ThemeColors(context);
        // The button listeners and the onShow listener all use this one instance to read and write
        // the "instaShown" and "instaShowPosition" keys.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = ((Activity)context).getLayoutInflater().inflate(R.layout.dialog_follow_insta, null);
        builder.setView(dialogView);
        
        LottieAnimationView animationView = dialogView.findViewById(R.id.animation_view);
        animationView.loop(true);
        animationView.enableMergePathsForKitKatAndAbove(true);
        // When animations are off, the view shows the static camera drawable in place of the
        // animation.
        if (AppUtils.areAnimationsEnabled(context)){
            animationView.playAnimation();
        }
        else {
            animationView.setImageResource(R.drawable.camera);
        }
        
        TextView description = (TextView) dialogView.findViewById(R.id.message);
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
        buttonBackground.setColorFilter(theme.getButtonColor(), PorterDuff.Mode.SRC_ATOP);
        
        builder.setPositiveButton(r.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The flag is written before cancelling. apply() saves in the background, but it
                // updates the in-memory values at once, so a read right after still sees true.
                prefs.edit().putBoolean("instaShown", true).apply();
                dialog.cancel();
            }
        });
        // Created before the in-layout button gets its listener, which needs this instance to
        // cancel it.
        final AlertDialog dialog = builder.create();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putBoolean("instaShown", true).apply();
                // The follow dialog is requested first, and this one is cancelled after.
                AppUtils.showInstagramDialog(context);
                dialog.cancel();
            }
        });
        
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Move the next prompt further out each time it is shown
                int count = prefs.getInt("instaShowPosition", 8);
                // Worked example: with no stored value, the default 8 is read and 10 is written;
                // the next show reads 10 and writes 12. This runs on every show, whichever way the
                // dialog is later closed.
                prefs.edit().putInt("instaShowPosition", count + 2).apply();
    
                Window window = dialog.getWindow();
                Drawable rounded = r.getDrawable(R.drawable.dialog_bg);
                rounded.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(rounded);
    
                // getButton returns null until the dialog is shown, which is why the positive
                // button is coloured here.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getDialogTextColor());
            }
        });
        // Outside taps are ignored. The back key still cancels, and that path writes no
        // "instaShown" flag.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
