/*
 * Shows a grid of the icons known to IconResolver, three per row, and reports either the tapped
 * icon's name or a cancel through an IconListener. show() builds the rows before the dialog is
 * displayed; icon sizes are set once it appears, from the window width. Small inner listener
 * classes forward the show event, the Cancel button and each icon tap to public methods of this
 * class. An icon tap or Cancel closes the dialog after notifying the listener.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.IconResolver;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;

/**
 * Shows image picking dialog
 */

public class AskIconDialog {
    /**
     * Set in show() and read in onDialogShown, so it is null until show() runs.
     */
    private ThemeColors colors;
    private IconListener listener;
    private Context context;

    /**
     * The Cancel button triggers onCancel and an icon tap triggers onIconSelected; closing the
     * dialog any other way triggers neither.
     */
    public interface IconListener {
        void onCancel();
        void onIconSelected(String name);
    }

    public AskIconDialog(Context context, IconListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private LinearLayout createRow() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return layout;
    }

    private ImageView createIconView() {
        ImageView imageView = new ImageView(context);
        imageView.setClickable(true);
        imageView.setFocusable(true);

        imageView.setBackground(AppUtils.getSelectableBackground(context));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Fixed starting padding, replaced by padding relative to the icon size once the dialog is
        // shown.
        imageView.setPadding(10, 10, 10, 10);

        return imageView;
    }

    public void show() {
        colors = new ThemeColors(context);
        final Resources resources = AppUtils.getLocalizedResources(context);
        final IconResolver iconResolver = new IconResolver(resources);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_ask_icon, null);
        builder.setView(view);

        LinearLayout parent = (LinearLayout) view.findViewById(R.id.parent);
        // Starts with one empty row; the loop below adds icons to the row at index k.
        parent.addView(createRow());

        final String[] iconNames = iconResolver.getIconNames();

        int i = 0; // current column
        int j = 0; // current index
        int k = 0; // current row

        builder.setNegativeButton(resources.getString(R.string.cancel), new DialogClickListener(this));

        // The dialog is created before the icons are added, so each click listener can hold it and
        // close it after a pick. The negative button is set before this, since create() uses the
        // builder's state.
        final AlertDialog dialog = builder.create();
        while (j < iconNames.length) {
            final String iconName = iconNames[j];
            ImageView imageView = createIconView();

            imageView.setImageResource(iconResolver.getIconRes(iconName));
            imageView.setOnClickListener(new ViewClickListener(this, iconName, dialog));

            ((LinearLayout) parent.getChildAt(k)).addView(imageView);

            j++;
            i++;
            // After every third icon a new row is appended. With 7 icons, the rows get 3, 3 and 1,
            // and k ends at 2.
            if (i == 3) {
                k++;
                parent.addView(createRow());
                i = 0;
            }
        }

        dialog.setOnShowListener(new ShowListener(this, dialog, resources, parent));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private class ShowListener implements DialogInterface.OnShowListener {
        private AlertDialog dialog;
        private Resources resources;
        private LinearLayout parent;
        private AskIconDialog instance;

        ShowListener(AskIconDialog instance, AlertDialog dialog, Resources resources, LinearLayout parent) {
            this.dialog = dialog;
            this.resources = resources;
            this.parent = parent;
            this.instance = instance;
        }

        @Override
        public void onShow(DialogInterface dialogInterface) {
            instance.onDialogShown(dialog, resources, parent, dialogInterface);
        }
    }

    private class DialogClickListener implements DialogInterface.OnClickListener {
        private AskIconDialog instance;

        DialogClickListener(AskIconDialog instance) {
            this.instance = instance;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            instance.onCancel(dialogInterface, i);
        }
    }

    public void onCancel(DialogInterface dialogInterface, int i) {
        listener.onCancel();
        dialogInterface.cancel();
    }

    public void onDialogShown(AlertDialog dialog, Resources resources, LinearLayout parent, DialogInterface dialogInterface) {
        Window window = dialog.getWindow();
        Drawable originalDrawable = resources.getDrawable(R.drawable.dialog_bg);
        originalDrawable.setColorFilter(colors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

        window.setBackgroundDrawable(originalDrawable);

        // setup button colors
        Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        button.setTextColor(colors.getDialogTextColor());

        // resize image views
        for (int a = 0; a < parent.getChildCount(); a++) {
            LinearLayout hor = (LinearLayout) parent.getChildAt(a);
            for (int b = 0; b < hor.getChildCount(); b++) {
                ImageView imageView = (ImageView) hor.getChildAt(b);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                // Each icon is sized to a third of the window's decor width minus 10 pixels, with
                // a fifth of that as padding on each side. A window 900 px wide gives 290 px icons
                // with 58 px padding.
                params.width = window.getDecorView().getWidth() / 3 - 10;
                params.height = window.getDecorView().getWidth() / 3 - 10;
                params.setMargins(0, 0, 0, 0);
                imageView.setLayoutParams(params);
                imageView.setPadding(params.width / 5, params.height / 5,
                        params.width / 5, params.height / 5);
            }
        }
    }

    private class ViewClickListener implements View.OnClickListener {
        private String iconName;
        private AskIconDialog instance;
        private AlertDialog dialog;

        ViewClickListener(AskIconDialog instance, String iconName, AlertDialog dialog) {
            this.iconName = iconName;
            this.instance = instance;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            instance.onIconClicked(iconName, dialog, view);
        }
    }

    /**
     * The listener is notified before the dialog is cancelled.
     */
    public void onIconClicked(String iconName, AlertDialog dialog, View view) {
        listener.onIconSelected(iconName);
        dialog.cancel();
    }
}
