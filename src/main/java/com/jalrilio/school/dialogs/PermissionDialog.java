/*
 * Asks the user to allow or deny something, using a message and button labels from the caller. It
 * runs onAllow or the optional onDeny, then closes the dialog. An animation resource set through
 * setAnimation() before show() replaces the layout's default Lottie animation. The window
 * background and the button colours are themed in onShow, once the buttons exist.
 */
package com.jalrilio.school.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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

public class PermissionDialog
{

    private Context context;
    /**
     * The positive button calls this with no null check, so both constructors expect a non-null
     * action.
     */
    private Runnable onAllow;
    /**
     * The five-argument constructor leaves this null, in which case the deny button only closes
     * the dialog.
     */
    private Runnable onDeny;

    private String positiveText;
    private String negativeText;
    private String message;
    /**
     * Records whether setAnimation() supplied animationRes, since the int field has no separate
     * way to mark itself as unset.
     */
    private boolean hasAnimation = false;
    private int animationRes;

    public PermissionDialog(Context context, String message, String positiveText, String negativeText, Runnable onAllow)
    {
        this.context = context;
        this.message = message;
        this.onAllow = onAllow;
        this.positiveText = positiveText;
        this.negativeText = negativeText;

    }

    /**
     * Same as the other constructor, but also takes an action for the deny button.
     */
    public PermissionDialog(Context context, String message, String positiveText, String negativeText, Runnable onAllow, Runnable onDeny)
    {
        this.context = context;
        this.message = message;
        this.onAllow = onAllow;
        this.onDeny = onDeny;

        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    public void show()
    {
        final ThemeColors colors = new ThemeColors(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_ask_permission, null);
        builder.setView(dialogLayout);

        TextView textView = (TextView) dialogLayout.findViewById(R.id.textView);
        textView.setTextSize(AppUtils.getTextSizeSetting(context, 12));
        textView.setTextColor(colors.getTextColor());

        textView.setText(message);

        LottieAnimationView animationView = (LottieAnimationView) dialogLayout.findViewById(R.id.animation_view);
        animationView.loop(true);
        animationView.enableMergePathsForKitKatAndAbove(true);
        if(hasAnimation)
        {
            // The layout's animation is replaced before playback starts, so the chosen animation
            // is the one that loops.
            animationView.setAnimation(animationRes);
        }
        if(AppUtils.areAnimationsEnabled(context)) animationView.playAnimation();

        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                onAllow.run();
                // No cancel listener is set, so cancelling after the action only closes the
                // dialog.
                dialog.cancel();
            }
        });

        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                if (onDeny != null) onDeny.run();
                // onDeny runs before the dialog closes, and the back key skips it.
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                Window window = dialog.getWindow();
                // The background is read from the localized resources each time the dialog is
                // shown, while the message and labels arrive already as strings.
                Drawable drawable = AppUtils.getLocalizedResources(context).getDrawable(R.drawable.dialog_bg);
                drawable.setColorFilter(colors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(drawable);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colors.getDialogTextColor());
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colors.getDialogTextColor());
            }
        });

        // The back key still closes the dialog without running onAllow or onDeny.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Must be called before show(), because show() reads the flag once while building the view.
     */
    public void setAnimation(int animationRes)
    {
        this.animationRes = animationRes;
        hasAnimation = true;
    }
}
