/*
 * Stand-in for "Android Simple Tooltip" (io.github.douglasjunior.androidSimpleTooltip), which no
 * registry here serves: only the members this app calls. The tooltip is a PopupWindow holding the
 * given layout, shown below the anchor view (above it when there is no room), dismissed by a touch
 * inside or outside as configured, and reporting its dismissal to the listener.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    private final Builder builder;
    private final PopupWindow popupWindow;
    private final View contentView;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
        contentView = LayoutInflater.from(builder.context).inflate(builder.layoutRes, null);
        TextView textView = contentView.findViewById(builder.textViewId);
        textView.setText(builder.text);
        if (builder.textColor != null) textView.setTextColor(builder.textColor);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // A focusable popup takes every touch; otherwise touches outside reach the screen below.
        popupWindow.setFocusable(builder.modal);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean outside = event.getAction() == MotionEvent.ACTION_OUTSIDE
                        || event.getX() < 0 || event.getY() < 0
                        || event.getX() >= v.getWidth() || event.getY() >= v.getHeight();
                if (outside) {
                    if (SimpleTooltip.this.builder.dismissOnOutsideTouch) dismiss();
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP && SimpleTooltip.this.builder.dismissOnInsideTouch) {
                    dismiss();
                }
                return true;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (SimpleTooltip.this.builder.onDismissListener != null) {
                    SimpleTooltip.this.builder.onDismissListener.onDismiss(SimpleTooltip.this);
                }
            }
        });
    }

    /**
     * Waits for the anchor to be attached to a window when it is not yet.
     */
    public void show() {
        final View anchor = builder.anchorView;
        if (anchor.getWindowToken() == null) {
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    if (anchor.getWindowToken() != null) showAtAnchor();
                }
            });
        } else {
            showAtAnchor();
        }
    }

    private void showAtAnchor() {
        // The tooltip is placed by showAsDropDown alone, so this stub draws no arrow and offers no
        // gravity, unlike the library, which by default draws an arrow pointing at the anchor.
        popupWindow.showAsDropDown(builder.anchorView, 0, (int) builder.margin);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow.isShowing()) popupWindow.dismiss();
    }

    public <T extends View> T findViewById(int id) {
        return contentView.findViewById(id);
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private int layoutRes;
        private int textViewId;
        private CharSequence text = "";
        private float margin;
        private Integer textColor;
        private boolean dismissOnInsideTouch = true;
        private boolean dismissOnOutsideTouch = true;
        private boolean modal = false;
        private OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder contentView(int layoutRes, int textViewId) {
            this.layoutRes = layoutRes;
            this.textViewId = textViewId;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        /**
         * Gap in pixels between the anchor and the tooltip.
         */
        public Builder margin(float margin) {
            this.margin = margin;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismissOnInsideTouch) {
            this.dismissOnInsideTouch = dismissOnInsideTouch;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public Builder modal(boolean modal) {
            this.modal = modal;
            return this;
        }

        public Builder onDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        /**
         * This stub checks no arguments, unlike the library, whose build() throws
         * IllegalArgumentException when the context or anchor view is missing; here a missing
         * anchor only fails later, in show().
         */
        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
