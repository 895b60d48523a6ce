/*
 * Shows a full-width dialog with an image, a title, an optional message and two buttons, themed
 * and text-sized from app settings. Companion.newInstance puts the image resource, title and
 * message into the arguments bundle, which onCreate reads back, while the click action is set
 * directly on a field. onViewCreated fills the views and wires the buttons: negative only
 * dismisses, and positive runs the action if present and then dismisses. Views are looked up
 * through a map keyed by id, which is emptied in onDestroyView.
 */
package com.jalrilio.school.schedule.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.AppUtils;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AdDialogFragment extends DialogFragment {

    public static final Companion Companion = new Companion();

    /**
     * Maps view ids to found views; it must be emptied when the view hierarchy is destroyed so
     * that old views are not handed out again.
     */
    private HashMap viewCache;

    private Integer imageRes;
    private String name;
    private String message;
    /**
     * Held only in this field and not in the arguments bundle, so it can be null; the positive
     * button checks for that before invoking it.
     */
    private Function0<Unit> action;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_app_ad, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(attributes);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Theme and text sizes are applied to the message view too, so it keeps the text from its
        // layout when no message is given.
        applyTheme();
        applyTextSizes();

        ImageView imageView = (ImageView) findCachedView(R.id.image);
        imageView.setImageResource(imageRes);

        TextView header = (TextView) findCachedView(R.id.header);
        header.setText(name);

        if (message != null) {
            TextView message1 = (TextView) findCachedView(R.id.message);
            message1.setText(message);
        }

        TextView button_negative = (TextView) findCachedView(R.id.button_negative);
        button_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dismiss();
            }
        });

        TextView button_positive = (TextView) findCachedView(R.id.button_positive);
        button_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Runs the action before dismissing; a missing action just closes the dialog.
                Function0<Unit> action = getAction(AdDialogFragment.this);
                if (action != null) {
                    action.invoke();
                }
                AdDialogFragment.this.dismiss();
            }
        });
    }

    /**
     * Passes base sizes of 13 for the header and 12 for the message and both buttons through
     * AppUtils.getTextSizeSetting.
     */
    private void applyTextSizes() {
        TextView header = (TextView) findCachedView(R.id.header);
        header.setTextSize(AppUtils.getTextSizeSetting(getContext(), 13));

        TextView message = (TextView) findCachedView(R.id.message);
        message.setTextSize(AppUtils.getTextSizeSetting(getContext(), 12));

        TextView buttonPositive = (TextView) findCachedView(R.id.button_positive);
        buttonPositive.setTextSize(AppUtils.getTextSizeSetting(getContext(), 12));

        TextView buttonNegative = (TextView) findCachedView(R.id.button_negative);
        buttonNegative.setTextSize(AppUtils.getTextSizeSetting(getContext(), 12));
    }

    private void applyTheme() {
        ThemeColors themeColors = new ThemeColors(getContext());

        FrameLayout root = (FrameLayout) findCachedView(R.id.root);
        root.setBackgroundColor(themeColors.getBackgroundColor());
        TextView header = (TextView) findCachedView(R.id.header);
        header.setTextColor(themeColors.getButtonColor());
        TextView message = (TextView) findCachedView(R.id.message);
        message.setTextColor(themeColors.getTextColor());
        TextView button_positive = (TextView) findCachedView(R.id.button_positive);
        button_positive.setTextColor(themeColors.getDialogTextColor());
        TextView button_negative = (TextView) findCachedView(R.id.button_negative);
        button_negative.setTextColor(themeColors.getDialogTextColor());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getInt yields 0 when the key is absent, and all three fields stay null when there are no
        // arguments.
        imageRes = getArguments() != null ? getArguments().getInt("key_image_res") : null;
        name = getArguments() != null ? getArguments().getString("key_name") : null;
        message = getArguments() != null ? getArguments().getString("key_message") : null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache makes a recreated view get searched afresh instead of returning views
        // from the old layout.
        clearViewCache();
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Returns the cached view for the id, or else searches the fragment's root view and caches the
     * result; returns null before the fragment has a view.
     */
    public View findCachedView(int i) {
        View findViewById;
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            findViewById = view2.findViewById(i);
            viewCache.put(Integer.valueOf(i), findViewById);
        } else {
            findViewById = view;
        }
        return findViewById;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The action is assigned straight to the field, while image, name and message go into the
         * bundle that onCreate reads.
         */
        public final AdDialogFragment newInstance(int image, String name, String message, Function0<Unit> action) {
            AdDialogFragment dialogFragment = new AdDialogFragment();
            setAction(dialogFragment, action);
            Bundle bundle = new Bundle();
            bundle.putInt("key_image_res", image);
            bundle.putString("key_name", name);
            bundle.putString("key_message", message);
            dialogFragment.setArguments(bundle);
            return dialogFragment;
        }
    }

    /**
     * Static accessor for the action field, used by the positive button's listener.
     */
    public static final Function0<Unit> getAction(AdDialogFragment $this) {
        return $this.action;
    }

    public static final void setAction(AdDialogFragment $this, Function0<Unit> action) {
        $this.action = action;
    }
}
