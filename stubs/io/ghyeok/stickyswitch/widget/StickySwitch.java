/*
 * Stand-in for the StickySwitch library (io.ghyeok.stickyswitch), which no registry here serves:
 * only the members this app calls. A two-state switch: a rounded track in the slider background
 * colour, a knob in the switch colour under the selected side, and an icon on each side. A tap
 * moves the knob to the other side and tells the listener which side is now selected.
 */
package io.ghyeok.stickyswitch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

public class StickySwitch extends View {

    public enum Direction { LEFT, RIGHT }

    public interface OnSelectedChangeListener {
        void onSelectedChange(Direction direction, String text);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private Drawable leftIcon;
    private Drawable rightIcon;
    private int sliderBackgroundColor = Color.LTGRAY;
    private int switchColor = Color.DKGRAY;
    private Direction direction = Direction.LEFT;
    private OnSelectedChangeListener listener;

    public StickySwitch(Context context) {
        this(context, null);
    }

    public StickySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setLeftIcon(int resId) {
        leftIcon = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setRightIcon(int resId) {
        rightIcon = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setSliderBackgroundColor(int color) {
        sliderBackgroundColor = color;
        invalidate();
    }

    public void setSwitchColor(int color) {
        switchColor = color;
        invalidate();
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Selects a side and reports it to the listener. There is no animation in this stand-in, so
     * isAnimate only exists for the callers.
     */
    public void setDirection(Direction direction, boolean isAnimate) {
        this.direction = direction;
        invalidate();
        // No side labels are set by the callers, so the reported text is empty.
        if (listener != null) listener.onSelectedChange(direction, "");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setDirection(direction == Direction.LEFT ? Direction.RIGHT : Direction.LEFT, true);
            performClick();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float radius = h / 2f;

        paint.setColor(sliderBackgroundColor);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The knob covers the selected half, inset a little from the track.
        float inset = h / 10f;
        float knobLeft = direction == Direction.LEFT ? inset : w / 2f + inset;
        paint.setColor(switchColor);
        rect.set(knobLeft, inset, knobLeft + w / 2f - 2 * inset, h - inset);
        canvas.drawRoundRect(rect, radius - inset, radius - inset, paint);

        int iconSize = (int) (h / 2f);
        drawIcon(canvas, leftIcon, (int) (w / 4f), (int) (h / 2f), iconSize);
        drawIcon(canvas, rightIcon, (int) (w * 3f / 4f), (int) (h / 2f), iconSize);
    }

    private void drawIcon(Canvas canvas, Drawable icon, int cx, int cy, int size) {
        if (icon == null) return;
        icon.setBounds(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        icon.draw(canvas);
    }
}
