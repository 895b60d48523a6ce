/*
 * Shows a themed tooltip next to an anchor view using the SimpleTooltip library and chains further
 * steps. Steps registered with attachTo become children and are all shown when this tooltip is
 * dismissed, so steps can form a tree. show reads the offset, modal and dismissal settings while
 * it builds the tooltip, so the setters only affect calls to show made after them. Unless
 * dismissOnTimeout is turned off, the tooltip closes itself after delayMillis.
 */
package com.jalrilio.school;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

public class TooltipStep {

    /**
     * Children are started in insertion order inside one dismiss callback. Each show returns right
     * away, so sibling tooltips appear together rather than one after another.
     */
    private ArrayList<TooltipStep> children;
    private Context context;
    private String tooltipText;
    /**
     * Timeout in milliseconds before an automatic dismiss; there is no setter for it.
     */
    private int delayMillis = 3000;
    private int offset = 48;
    private ThemeColors colors;
    private View anchorView;
    private boolean dismissOnTimeout = true;
    private boolean outsideTouchDismiss = true;
    private boolean modal = true;

    public TooltipStep(Context context, String tooltipText, View anchorView) {
        this.tooltipText = tooltipText;
        this.anchorView = anchorView;
        this.context = context;
        // Colors are resolved once from the saved theme here, so a theme change made after
        // construction is not reflected in show.
        this.colors = new ThemeColors(context);
        this.children = new ArrayList<>();
    }

    private void addChild(TooltipStep child) {
        this.children.add(child);
    }

    public void show() {
        SimpleTooltip.Builder builder = new SimpleTooltip.Builder(context);
        builder.anchorView(anchorView);
        // The tooltip layout must contain a text view with id text and a RelativeLayout with id
        // root, because show looks both up after building.
        builder.contentView(R.layout.tooltip, R.id.text);
        builder.text(tooltipText);
        builder.margin(offset);
        builder.dismissOnInsideTouch(true);
        builder.modal(modal);
        builder.textColor(colors.getAccentColor());
        builder.dismissOnOutsideTouch(outsideTouchDismiss);
        // Runs for every kind of dismissal, whether by inside touch, outside touch or the timeout,
        // so each path starts the children.
        builder.onDismissListener(new SimpleTooltip.OnDismissListener() {
            @Override
            public void onDismiss(SimpleTooltip dismissedTooltip) {
                // Chained steps are shown once this tooltip is dismissed
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).show();
                }
            }
        });
        SimpleTooltip tooltip = builder.build();
        // The background tint and text color are applied after show, on views found in the built
        // tooltip. SRC_ATOP paints the header color over the root background's existing shape.
        tooltip.show();
        ((RelativeLayout) tooltip.findViewById(R.id.root)).getBackground().setColorFilter(colors.getHeaderColor(), PorterDuff.Mode.SRC_ATOP);
        ((TextView) tooltip.findViewById(R.id.text)).setTextColor(colors.getAccentColor());
        // The no-argument Handler binds to the calling thread's Looper, so show has to be called
        // on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The isShowing check skips the timeout when the tooltip was already closed by a
                // touch, so the dismiss listener does not start the children a second time.
                if (tooltip.isShowing() && dismissOnTimeout) {
                    tooltip.dismiss();
                }
            }
        }, delayMillis);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Adds this step to the parent's children. Attaching the same step twice makes it show twice
     * when the parent is dismissed.
     */
    public void attachTo(TooltipStep parent) {
        parent.addChild(this);
    }

    public void setDismissOnTimeout(boolean dismissOnTimeout) {
        this.dismissOnTimeout = dismissOnTimeout;
    }

    public void setOutsideTouchDismiss(boolean outsideTouchDismiss) {
        this.outsideTouchDismiss = outsideTouchDismiss;
    }

    /**
     * A modal tooltip takes every touch while it shows; a non-modal one lets touches outside it
     * reach the screen.
     */
    public void setModal(boolean modal) {
        this.modal = modal;
    }
}
