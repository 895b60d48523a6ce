// Stand-in for TimelyTimeView of the TimelyView library (com.mbh.timelyview), which no registry
// serves: it shows the time text it is given ("HH:MM:SS"), centred and sized to the view's height,
// without the library's digit-morphing animation.
package com.mbh.timelyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TimelyTimeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String time = "";

    public TimelyTimeView(Context context) {
        this(context, null);
    }

    public TimelyTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelyTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTime(String time) {
        this.time = time;
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = (int) (40 * getResources().getDisplayMetrics().density);
        int height = resolveSize(defaultHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        paint.setTextSize((height - getPaddingTop() - getPaddingBottom()) * 0.8f);
        int textWidth = (int) paint.measureText("88:88:88");
        int width = resolveSize(textWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float textSize = contentHeight * 0.8f;
        paint.setTextSize(textSize);
        float textWidth = paint.measureText(time);
        // A text wider than the view is shrunk to fit.
        if (textWidth > contentWidth && textWidth > 0) {
            paint.setTextSize(textSize * contentWidth / textWidth);
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float x = getPaddingLeft() + contentWidth / 2f;
        float y = getPaddingTop() + (contentHeight - metrics.ascent - metrics.descent) / 2f;
        canvas.drawText(time, x, y, paint);
    }
}
