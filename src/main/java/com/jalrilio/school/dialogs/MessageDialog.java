/*
 * Shows a themed message dialog with the given text, an optional Lottie animation and an OK
 * button. Callers configure it with setAnimation and setOnCancelAction, then call show(). Each
 * call to show() builds a new AlertDialog from dialog_message. Every way of cancelling, the OK
 * button included, ends in the cancel listener, which runs the stored action.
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

public class MessageDialog {
    private Context context;
    private String message = "";
    /**
     * Holds the dialog from the latest show(); each call replaces it.
     */
    private AlertDialog dialog;
    private int animationRes;
    /**
     * Becomes true only through setAnimation(); while false, the view keeps whatever animation the
     * layout sets.
     */
    private boolean hasAnimation = false;
    private Runnable onCancelAction;
    
    public MessageDialog(Context context, String message){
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
        description.setText(message);
        description.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        description.setTextColor(theme.getTextColor());
    
        LottieAnimationView animationView = dialogView.findViewById(R.id.animation_view);
        animationView.loop(true);
        animationView.enableMergePathsForKitKatAndAbove(true);
        // setAnimation must be called before show() for its resource to be loaded here.
        if (hasAnimation){
            animationView.setAnimation(animationRes);
        }
        if (AppUtils.areAnimationsEnabled(context)){
            animationView.playAnimation();
        }
        
        builder.setPositiveButton(r.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Uses cancel() rather than dismiss() so that the OK button also fires the
                // OnCancelListener and its action.
                dialog.cancel();
            }
        });
        dialog = builder.create();
        
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The window and the positive button are taken from the dialog passed in; the
                // buttons exist only once it is shown.
                Window window = ((AlertDialog) dialogInterface).getWindow();
                Drawable rounded = r.getDrawable(R.drawable.dialog_bg);
                rounded.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(rounded);
                
                ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getDialogTextColor());
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // The action is read at cancel time, so setOnCancelAction may be called even after
                // show(). A null action means nothing runs.
                if (onCancelAction!=null){
                    onCancelAction.run();
                }
            }
        });
        dialog.show();
    }
    
    public void setAnimation(int animationRes){
        this.animationRes = animationRes;
        this.hasAnimation = true;
    }
    
    public void setOnCancelAction(Runnable action){
        this.onCancelAction = action;
    }
}
