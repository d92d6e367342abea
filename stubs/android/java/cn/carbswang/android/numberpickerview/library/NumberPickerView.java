// Stand-in for the NumberPickerView library (served by no registry), written from this app's calls:
// a wheel picker whose value is an index into its displayed values.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

public class NumberPickerView extends View {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChange(NumberPickerView view, int scrollState);
    }

    private static final int SHOWN = 5;

    private String[] displayedValues;
    private int minValue;
    private int maxValue;
    private int value;
    private String hintText;
    private OnScrollListener onScrollListener;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final float textSize;
    private final float selectedTextSize;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    private VelocityTracker velocityTracker;
    private float offset;
    private float downY;
    private float lastY;
    private boolean dragging;
    private boolean flinging;
    private int scrollerLastY;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        selectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 19, getResources().getDisplayMetrics());
        linePaint.setColor(0xFFDDDDDD);
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        // Of the layout attributes, only android:entries is read here, and the number of rows is
        // fixed at five; the library reads its own npv_ attributes, a shown count among them.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        if (entries != null) {
            String[] values = new String[entries.length];
            for (int i = 0; i < entries.length; i++) {
                values[i] = entries[i].toString();
            }
            refreshByNewDisplayedValues(values);
        }
    }

    /** New labels; the range becomes 0..length-1 and the current index is kept when it still fits. */
    public void refreshByNewDisplayedValues(String[] values) {
        displayedValues = values;
        minValue = 0;
        maxValue = values.length - 1;
        value = clamp(value);
        requestLayout();
        invalidate();
    }

    public void setMinValue(int min) {
        minValue = min;
        if (maxValue < min) {
            maxValue = min;
        }
        value = clamp(value);
        invalidate();
    }

    public void setMaxValue(int max) {
        maxValue = max;
        if (minValue > max) {
            minValue = max;
        }
        value = clamp(value);
        invalidate();
    }

    public void setValue(int v) {
        value = clamp(v);
        invalidate();
    }

    public String getContentByCurrValue() {
        return labelAt(value);
    }

    /** Unit drawn beside the selected value, e.g. "cm". */
    public void setHintText(String hint) {
        hintText = hint;
        requestLayout();
        invalidate();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    private int clamp(int v) {
        return Math.max(minValue, Math.min(maxValue, v));
    }

    private int count() {
        return maxValue - minValue + 1;
    }

    private boolean wraps() {
        return count() >= SHOWN;
    }

    private String labelAt(int v) {
        if (displayedValues != null && v >= 0 && v < displayedValues.length) {
            return displayedValues[v];
        }
        return String.valueOf(v);
    }

    private float itemHeight() {
        return getHeight() > 0 ? (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SHOWN : selectedTextSize * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(selectedTextSize);
        float widest = 0;
        for (int v = minValue; v <= maxValue; v++) {
            String label = labelAt(v);
            if (label != null) {
                widest = Math.max(widest, paint.measureText(label));
            }
        }
        if (hintText != null) {
            paint.setTextSize(textSize);
            widest += 2 * (paint.measureText(hintText) + textSize / 2);
        }
        int w = (int) (widest + selectedTextSize * 2) + getPaddingLeft() + getPaddingRight();
        int h = (int) (selectedTextSize * 2 * SHOWN) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemH = itemHeight();
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(getPaddingLeft(), cy - itemH / 2, getWidth() - getPaddingRight(), cy - itemH / 2, linePaint);
        canvas.drawLine(getPaddingLeft(), cy + itemH / 2, getWidth() - getPaddingRight(), cy + itemH / 2, linePaint);
        int n = count();
        for (int i = -SHOWN / 2 - 1; i <= SHOWN / 2 + 1; i++) {
            int v = value + i;
            if (wraps()) {
                v = minValue + ((v - minValue) % n + n) % n;
            } else if (v < minValue || v > maxValue) {
                continue;
            }
            float y = cy + i * itemH + offset;
            float f = Math.min(1f, Math.abs(y - cy) / (itemH * (SHOWN / 2 + 0.5f)));
            paint.setTextSize(selectedTextSize - (selectedTextSize - textSize) * Math.min(1f, 2 * f));
            paint.setColor(f < 0.5f / (SHOWN / 2 + 0.5f) ? 0xFF333333 : 0xFF999999);
            paint.setAlpha((int) (255 * (1 - 0.7f * f)));
            String label = labelAt(v);
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(label == null ? "" : label, cx, y - (fm.ascent + fm.descent) / 2, paint);
        }
        if (hintText != null) {
            String label = labelAt(value);
            paint.setTextSize(selectedTextSize);
            float labelW = label == null ? 0 : paint.measureText(label);
            paint.setTextSize(textSize);
            paint.setColor(0xFF333333);
            Paint.FontMetrics fm = paint.getFontMetrics();
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(hintText, cx + labelW / 2 + textSize / 2, cy - (fm.ascent + fm.descent) / 2, paint);
            paint.setTextAlign(Paint.Align.CENTER);
        }
    }

    /** Moves the wheel by dy pixels; dragging down brings the previous values to the middle. */
    private void moveBy(float dy) {
        float itemH = itemHeight();
        offset += dy;
        while (offset > itemH / 2 && (wraps() || value > minValue)) {
            value = value == minValue ? maxValue : value - 1;
            offset -= itemH;
        }
        while (offset < -itemH / 2 && (wraps() || value < maxValue)) {
            value = value == maxValue ? minValue : value + 1;
            offset += itemH;
        }
        if (!wraps() && ((value == minValue && offset > 0) || (value == maxValue && offset < 0))) {
            offset = 0;
        }
        invalidate();
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChange(this, state);
            }
        }
    }

    /** Animates by dy pixels; the wheel settles on a value when the animation ends. */
    private void animateBy(int dy, boolean fling, int velocity) {
        scroller.forceFinished(true);
        scrollerLastY = 0;
        flinging = fling;
        if (fling) {
            scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
        } else {
            scroller.startScroll(0, 0, 0, dy, 250);
        }
        setScrollState(OnScrollListener.SCROLL_STATE_FLING);
        invalidate();
    }

    private void settle() {
        if (Math.abs(offset) < 1) {
            offset = 0;
            invalidate();
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        } else {
            animateBy(-Math.round(offset), false, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            moveBy(y - scrollerLastY);
            scrollerLastY = y;
            if (!scroller.isFinished()) {
                postInvalidateOnAnimation();
            } else if (flinging) {
                flinging = false;
                settle();
            } else {
                offset = 0;
                invalidate();
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                scroller.forceFinished(true);
                flinging = false;
                downY = y;
                lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                if (dragging) {
                    moveBy(y - lastY);
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFling);
                int velocity = (int) velocityTracker.getYVelocity();
                if (dragging && Math.abs(velocity) > minFling) {
                    animateBy(0, true, velocity);
                } else if (dragging || scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                    settle();
                } else {
                    // A tap above or below the middle steps the wheel to the tapped row.
                    float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    int rows = Math.max(-SHOWN / 2, Math.min(SHOWN / 2, Math.round((y - cy) / itemHeight())));
                    if (rows != 0) {
                        animateBy(-Math.round(rows * itemHeight()), false, 0);
                    }
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                settle();
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }
}
