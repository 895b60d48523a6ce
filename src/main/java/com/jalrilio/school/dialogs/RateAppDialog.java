/*
 * Shows a themed prompt asking the user to rate the app, with three exits that each update default
 * SharedPreferences differently. Remind later raises "rateAppShowPosition" by 3, and Cancel sets
 * "rateAppShown". The in-layout button opens the app's store listing, sets "rateAppShown" and the
 * auto-backup key, then starts an auto backup through BackupManager. On every show, the onShow
 * listener also adds 3 to "rateAppShowPosition" and applies the themed background and colours to
 * both buttons.
 */
package com.jalrilio.school.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.jalrilio.school.prefs.PrefKeys;
import com.jalrilio.school.startup.BackupManager;

public class RateAppDialog {
    /**
     * Must be an Activity for the inflater cast in show().
     */
    private Context context;
    
    public RateAppDialog(Context context){
        this.context = context;
    }
    
    public void show(){
        final Resources r = AppUtils.getLocalizedResources(context);
        final ThemeColors theme = new ThemeColors(context);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = ((Activity)context).getLayoutInflater().inflate(R.layout.dialog_rate_app, null);
        builder.setView(dialogView);
        
        LottieAnimationView animationView = dialogView.findViewById(R.id.animation_view);
        animationView.loop(true);
        animationView.enableMergePathsForKitKatAndAbove(true);
        // The stars animation is loaded in code before playback is decided; with animations off,
        // the static star drawable replaces it.
        animationView.setAnimation(R.raw.stars);
        if (AppUtils.areAnimationsEnabled(context)){
            animationView.playAnimation();
        }
        else {
            animationView.setImageResource(R.drawable.star);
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
    
        // Remind later adds 3 on top of the 3 already added in onShow. Worked example: with no
        // stored value, showing writes 8, then this click reads 8 and writes 11.
        builder.setPositiveButton(r.getString(R.string.remind_later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                int hours = prefs.getInt("rateAppShowPosition", 5);
                prefs.edit().putInt("rateAppShowPosition", hours + 3).apply();
                dialog.cancel();
            }
        });
        
        // Cancel only sets "rateAppShown" and leaves "rateAppShowPosition" where onShow put it.
        builder.setNegativeButton(r.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                prefs.edit().putBoolean("rateAppShown", true).apply();
                dialog.cancel();
            }
        });
        
        final AlertDialog dialog = builder.create();
    
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The running app's package name forms the id in both store links.
                final String appPackageName = context.getPackageName();
                // Fall back to the web page when no store app can handle the link
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
    
                // Both flags go through one editor and one apply(); the backup is started only
                // after they are queued.
                prefs.edit().putBoolean("rateAppShown", true).putBoolean(PrefKeys.doAutoBackup, true).apply();
                new BackupManager(context).runAutoBackup();
                // The dialog is closed last, after the store intent and the backup call have run.
                dialog.cancel();
            }
        });
        
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Move the next prompt further out each time it is shown
                int hours = prefs.getInt("rateAppShowPosition", 5);
                prefs.edit().putInt("rateAppShowPosition", hours + 3).apply();
                
                Window window = dialog.getWindow();
                Drawable rounded = r.getDrawable(R.drawable.dialog_bg);
                rounded.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(rounded);
    
                // Both buttons exist only after show, so they are coloured here, with the same
                // dialog text colour for positive and negative.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getDialogTextColor());
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getDialogTextColor());
            }
        });
        // Outside taps are ignored. The back key cancels without touching any key beyond onShow's
        // update.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
