/*
 * Draws the adapter's items around the current index in visibleItems rows, with lines above and
 * below the middle row and the label added to the current item. During a drag, finger travel
 * becomes whole-row steps of currentItem, and the leftover pixels stay in scrollOffset for
 * drawing. On release the rows snap back, and a short movement counts as a tap that selects the
 * touched row. Every change of the current item goes through setCurrentItem, which notifies the
 * listeners in the order they were added.
 */
package com.telvenor.ylyh.base.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the adapter's items in rows, the current one in the middle with the label
 * after it. Dragging moves the items, a tap on a row makes it current.
 */
public class WheelView extends View {
    private ArrayWheelAdapter<?> adapter;
    /**
     * An index into the adapter; setAdapter and setCurrentItem keep it within 0..count-1.
     */
    private int currentItem;
    private int visibleItems = 5;
    private String label;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Row height, twice the 18 sp text size; measuring, drawing and touch steps all use it.
     */
    private final int itemHeight;

    /**
     * lastY tracks each move step, while downY stays at the touch-down point for tap detection.
     */
    private float lastY;
    private float downY;
    /**
     * The pixel drift of the rows since the last whole step; after each move it stays within one
     * row height of zero, and release resets it to 0.
     */
    private float scrollOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        itemHeight = (int) (textSize * 2);
        itemPaint.setTextSize(textSize);
        itemPaint.setColor(0xff999999);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextSize(textSize);
        currentPaint.setColor(0xff333333);
        currentPaint.setFakeBoldText(true);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xffe97a9c);
        linePaint.setStrokeWidth(2);
        setClickable(true);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    /**
     * Sets the items; the current item stays, moved to the last one if the list is shorter.
     */
    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // An empty or null adapter leaves currentItem at 0 even though no item exists.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes the item current; an index outside the items is ignored.
     */
    public void setCurrentItem(int index) {
        // An unchanged index returns early, so listeners are called only on a real change.
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        invalidate();
        // Listeners run after currentItem is updated, so getCurrentItem already returns the new
        // index inside onChanged.
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five rows at 18 sp come to 5 × 36 sp of height plus padding, unless the parent's spec
        // resolves it smaller.
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        // This is the top edge of the middle row; the two lines mark its top and bottom and are
        // drawn even with no adapter.
        float centerTop = (getHeight() - itemHeight) / 2f;
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
        if (adapter == null) {
            return;
        }
        // One extra row is drawn past each visible edge (3 each way for 5 rows), so rows sliding
        // in during a drag already show text.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = adapter.getItem(currentItem + i);
            if (text == null) {
                continue;
            }
            Paint paint = i == 0 ? currentPaint : itemPaint;
            if (i == 0 && label != null) {
                text = text + " " + label;
            }
            // The row top is shifted by the drag offset, and because ascent is negative,
            // (itemHeight - ascent - descent)/2 centres the glyphs within the row.
            float baseline = centerTop + i * itemHeight + scrollOffset
                    + (itemHeight - paint.ascent() - paint.descent()) / 2f;
            canvas.drawText(text, centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || !isEnabled()) {
            // Without an adapter, or while disabled, touches are left for other handlers.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // Steps are truncated toward zero: with itemHeight 50 and an offset of 120, steps
                // is 2, the index drops by 2 (dragging down shows earlier items), and 20 px
                // remain. Clamping at either end still removes the whole steps, so the rows cannot
                // drift past the ends.
                int steps = (int) (scrollOffset / itemHeight);
                if (steps != 0) {
                    int target = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem - steps));
                    scrollOffset -= steps * itemHeight;
                    setCurrentItem(target);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getAction() == MotionEvent.ACTION_UP
                        && Math.abs(event.getY() - downY) < itemHeight / 4f) {
                    // A tap: the row under the finger becomes current.
                    float centerTop = (getHeight() - itemHeight) / 2f;
                    // floor makes touches above the middle negative: with centerTop 100 and
                    // itemHeight 50, y 40 gives floor(-1.2) = -2, two rows up. An index out of
                    // range is ignored by setCurrentItem.
                    int rows = (int) Math.floor((event.getY() - centerTop) / itemHeight);
                    setCurrentItem(currentItem + rows);
                }
                // Both release and cancel drop the leftover drift, so the rows snap back to their
                // resting places.
                scrollOffset = 0;
                invalidate();
                break;
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }
}
