package com.jalrilio.school;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One step of a tooltip chain. Its colors come from the current theme preference when the step is
 * constructed, so a later theme change doesn't affect it.
 */
public class TooltipStep {

    private ArrayList<TooltipStep> children;
    private Context context;
    private String tooltipText;
    private int delayMillis = 3000;
    private int offset = 48;
    private ThemeColors colors;
    private View anchorView;
    private boolean dismissOnTimeout = true;
    private boolean outsideTouchDismiss = true;

    public TooltipStep(Context context, String tooltipText, View anchorView) {
        this.tooltipText = tooltipText;
        this.anchorView = anchorView;
        this.context = context;
        this.colors = new ThemeColors(context);
        this.children = new ArrayList<>();
    }

    private void addChild(TooltipStep child) {
        this.children.add(child);
    }

    /**
     * Offset, text and outside-touch setting are read here, so set them before calling show().
     */
    public void show() {
        d.c.a.a.g.j builder = new d.c.a.a.g.j(context);
        builder.a(anchorView);
        builder.a(R.layout.tooltip, R.id.text);
        builder.a(tooltipText);
        builder.b(offset);
        builder.a(true);
        builder.c(true);
        builder.a(colors.getAccentColor());
        builder.b(outsideTouchDismiss);
        builder.a(new d.c.a.a.g.k() {
            @Override
            public void a(d.c.a.a.g dismissedTooltip) {
                // Chained steps are shown once this tooltip is dismissed
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).show();
                }
            }
        });
        d.c.a.a.g tooltip = builder.a();
        tooltip.c();
        ((RelativeLayout) tooltip.a(R.id.root)).getBackground().setColorFilter(colors.getHeaderColor(), PorterDuff.Mode.SRC_ATOP);
        ((TextView) tooltip.a(R.id.text)).setTextColor(colors.getAccentColor());
        // new Handler() binds to the calling thread's Looper, so show() must be called on a thread
        // that has one, normally the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // dismissOnTimeout is read when the delay ends (3000 ms by default), not when
                // show() runs, so clearing it after show() still takes effect.
                if (tooltip.b() && dismissOnTimeout) {
                    tooltip.a();
                }
            }
        }, delayMillis);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Steps show in the order they were attached. Attaching the same step twice makes it show
     * twice.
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
}
