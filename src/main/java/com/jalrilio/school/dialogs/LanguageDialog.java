/*
 * Asks the user to pick a language in a plain Dialog whose list is built and handled by
 * LanguageSelector. Tapping Done applies the chosen locale, runs the optional done action and
 * closes the dialog. There are no built-in dialog buttons, so onShow only themes the window
 * background. The Resources passed in supply the header and button strings and the background
 * drawable, while ThemeColors is built from the context.
 */
package com.jalrilio.school.dialogs;

import android.app.Activity;
import android.app.Dialog;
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

import com.airbnb.lottie.LottieAnimationView;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.customViews.LanguageSelector;

public class LanguageDialog
{

    private Context context;
    /**
     * Used for every string and for the dialog background, so a caller can pass Resources set up
     * for a particular locale.
     */
    private Resources resources;
    /**
     * A new selector is built on each show(), and it is kept here so the Done listener can apply
     * its selection.
     */
    private LanguageSelector container;

    private ThemeColors colors;

    private Runnable doneAction = null;

    public LanguageDialog(Context context, Resources resources)
    {
        this.context = context;
        this.resources = resources;

        colors = new ThemeColors(context);
    }

    public void show()
    {

        final Dialog dialog = new Dialog(context);
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_ask_language, null);
        // A plain Dialog takes the layout as its whole content, so the layout's own Done button is
        // the only way to apply a choice.
        dialog.setContentView(dialogLayout);

        RelativeLayout scrollLayout = dialogLayout.findViewById(R.id.container);
        container = new LanguageSelector(context, scrollLayout);

        Button doneButton = dialogLayout.findViewById(R.id.doneButton);
        RelativeLayout layout = dialogLayout.findViewById(R.id.button_layout);
        TextView headerText = (TextView) dialogLayout.findViewById(R.id.header);

        headerText.setTextSize(AppUtils.getTextSizeSetting(context, 13));
        headerText.setTextColor(colors.getTextColor());
        headerText.setText(resources.getString(R.string.choose_language));

        LottieAnimationView animationView = (LottieAnimationView) dialogLayout.findViewById(R.id.animation_view);
        animationView.loop(true);
        animationView.enableMergePathsForKitKatAndAbove(true);
        if(AppUtils.areAnimationsEnabled(context)) animationView.playAnimation();

        // Tints the Done button's surrounding layout with the theme button colour, matching the
        // other dialogs' custom buttons.
        layout.getBackground().setColorFilter(colors.getButtonColor(), PorterDuff.Mode.SRC_ATOP);

        doneButton.setTextColor(colors.getButtonTextColor());
        doneButton.setText(resources.getString(R.string.done));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The locale is applied before the done action runs, so the action sees the new
                // locale.
                container.applyLocale();
                if(doneAction != null)
                {
                    doneAction.run();
                }
                // No cancel listener is set, so cancelling here only closes the dialog.
                dialog.cancel();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                Window window = dialog.getWindow();
                Drawable drawable = resources.getDrawable(R.drawable.dialog_bg);
                drawable.setColorFilter(colors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(drawable);
            }
        });
        // The back key still closes the dialog without applying a locale or running the done
        // action.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Must be set before Done is tapped, because the listener reads the field at that moment.
     */
    public void setDoneAction(Runnable doneAction)
    {
        this.doneAction = doneAction;
    }
}
