/*
 * Shows a themed prompt from dialog_widgets that points the user to the pro offer. Cancel stores
 * "widgetsShown" as true and closes. The in-layout button stores the same flag and calls
 * AppUtils.showProDialog, but it does not cancel this dialog. The onShow listener applies the
 * rounded themed background and colours the positive button.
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

public class WidgetsDialog {
    /**
     * Must be an Activity for the inflater cast in show().
     */
    private Context context;
    
    public WidgetsDialog(Context context){
        this.context = context;
    }
    
    public void show(){
        final Resources r = AppUtils.getLocalizedResources(context);
        final ThemeColors theme = new ThemeColors(context);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = ((Activity)context).getLayoutInflater().inflate(R.layout.dialog_widgets, null);
        builder.setView(dialogView);
        
        LottieAnimationView animationView = dialogView.findViewById(R.id.animation_view);
        animationView.loop(true);
        animationView.enableMergePathsForKitKatAndAbove(true);
        if (AppUtils.areAnimationsEnabled(context)){
            animationView.playAnimation();
        }
        else {
            // The static upgrade drawable stands in when animations are off.
            animationView.setImageResource(R.drawable.upgrade);
        }
        
        TextView header = (TextView) dialogView.findViewById(R.id.header);
        // The header passes base size 13; the message and the button pass 12.
        header.setTextSize(AppUtils.getTextSizeSetting(context, 13));
        header.setTextColor(theme.getTextColor());
    
        TextView description = (TextView) dialogView.findViewById(R.id.message);
        description.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        description.setTextColor(theme.getTextColor());
    
        Button button = (Button) dialogView.findViewById(R.id.button);
        button.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        button.setTextColor(theme.getButtonTextColor());
    
        RelativeLayout buttonLayout = (RelativeLayout) dialogView.findViewById(R.id.button_layout);
        Drawable buttonBackground = buttonLayout.getBackground();
        // SRC_ATOP tints only the drawable's opaque pixels, so the container keeps its shape.
        buttonBackground.setColorFilter(theme.getButtonColor(), PorterDuff.Mode.SRC_ATOP);
    
        builder.setPositiveButton(r.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Preferences are looked up at click time; the flag marks the prompt as seen
                // before closing.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("widgetsShown", true).apply();
                dialog.cancel();
            }
        });
        // Created before the listeners are set; the onShow listener needs this instance for its
        // window and button.
        final AlertDialog dialog = builder.create();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("widgetsShown", true).apply();
                // No cancel follows here, unlike on the Cancel path, so this dialog stays until
                // another exit closes it.
                AppUtils.showProDialog(context);
            }
        });
    
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window window = dialog.getWindow();
                Drawable rounded = r.getDrawable(R.drawable.dialog_bg);
                rounded.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(rounded);
        
                // The positive button exists only after show, so its colour is set here.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getDialogTextColor());
            }
        });
        // Outside taps are ignored. The back key still cancels, without writing "widgetsShown".
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
