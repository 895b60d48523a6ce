/*
 * The paints and the bounds rect are made once and reused. Each onDraw recomputes the stroke width
 * and the circle from the current size and padding. The colour and progress setters call
 * invalidate so that the next draw shows the change.
 */
package com.jalrilio.school.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress: a rim circle with the progress arc drawn over it, starting at the top and
 * running clockwise. The progress is the arc's sweep in degrees, 0 to 360, as TimeToEnd passes it.
 */
public class ProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    private int progress = 0;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(Color.DKGRAY);
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The circle fits the smaller side of the padded area and is centred along the longer
        // side.
        float size = Math.min(width, height);
        // For example, a 240 px side gives a 20 px stroke.
        float stroke = size / 12f;
        rimPaint.setStrokeWidth(stroke);
        barPaint.setStrokeWidth(stroke);
        // The stroke is centred on the path, so bounds are inset by half a stroke; with 240 by 300
        // and no padding, size 240 and stroke 20 give left 10, top 40 and bounds 10 to 230 by 40
        // to 260.
        float left = getPaddingLeft() + (width - size) / 2f + stroke / 2f;
        float top = getPaddingTop() + (height - size) / 2f + stroke / 2f;
        circleBounds.set(left, top, left + size - stroke, top + size - stroke);
        // The full rim is drawn first, so the bar paints over it.
        canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
        // Start angle -90 is twelve o'clock, and a positive sweep runs clockwise, so progress 90
        // ends at three o'clock.
        canvas.drawArc(circleBounds, -90, progress, false, barPaint);
    }
}
