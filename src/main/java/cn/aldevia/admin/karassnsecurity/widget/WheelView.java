/*
 * Draws a vertical wheel of adapter strings and turns vertical drags into changes of currentItem.
 * Rows are laid out from the view's centre, one itemHeight apart. indexAt maps a row offset to an
 * adapter index, wrapping when cyclic and returning -1 past the ends otherwise. During a drag
 * scrollOffset shifts every row, and the current item steps by one each time the offset passes
 * half a row.
 */
package cn.aldevia.admin.karassnsecurity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.aldevia.admin.karassnsecurity.utils.UIUtils;
import cn.aldevia.admin.karassnsecurity.widget.pickerView.lib.WheelAdapter;

/**
 * Vertical picker wheel. The middle row is the current item, drawn in the value color with the
 * label after it; dragging up or down moves one item per row height.
 */
public class WheelView extends View {

    private WheelAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private String label;
    private int valueColor = Color.BLACK;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private float lastY;
    // Drag distance not yet turned into whole items; the rows are drawn shifted by it.
    private float scrollOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = UIUtils.dp2px(36);
        paint.setTextSize(UIUtils.sp2px(18));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
        requestLayout();
    }

    public void setCurrentItem(int index) {
        int count = adapter != null ? adapter.getItemsCount() : 0;
        if (count > 0) {
            // Clamps into range: with 12 items, 20 becomes 11 and -3 becomes 0. With no adapter or
            // no items the index is kept as given, and setAdapter clamps it later by calling back
            // here.
            currentItem = Math.max(0, Math.min(index, count - 1));
        } else {
            currentItem = index;
        }
        scrollOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setValueColor(int color) {
        valueColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers exactly visibleItems rows, for example 5 × 36 dp = 180 dp, but resolveSize lets
        // the parent's limits win.
        int height = resolveSize(itemHeight * visibleItems, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    /**
     * Index shown at offset rows from the current one, or -1 when there is none.
     */
    private int indexAt(int offset) {
        int count = adapter != null ? adapter.getItemsCount() : 0;
        if (count == 0) {
            return -1;
        }
        int index = currentItem + offset;
        if (cyclic) {
            // The second modulo turns negative remainders into valid indices. With 12 items,
            // current 0 and offset -2: -2 % 12 is -2, adding 12 gives 10, and % 12 leaves 10.
            return ((index % count) + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerY = getHeight() / 2;
        // Ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the glyphs sit centred on each row's middle line.
        float textOffset = (paint.descent() + paint.ascent()) / 2;
        // Draws one extra row beyond each side of the visible ones, so 5 visible gives offsets -3
        // to 3 and rows sliding in during a drag are already drawn.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = indexAt(i);
            if (index < 0) {
                continue;
            }
            String text = adapter.getItem(index);
            if (i == 0 && label != null) {
                text = text + label;
            }
            paint.setColor(i == 0 ? valueColor : Color.GRAY);
            canvas.drawText(text, getWidth() / 2f, centerY + i * itemHeight + scrollOffset - textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down shows earlier items, dragging up later ones.
                while (scrollOffset > itemHeight / 2f && indexAt(-1) >= 0) {
                    currentItem = indexAt(-1);
                    scrollOffset -= itemHeight;
                }
                while (scrollOffset < -itemHeight / 2f && indexAt(1) >= 0) {
                    currentItem = indexAt(1);
                    scrollOffset += itemHeight;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The wheel snaps onto the reached item without animation; the new value is read
                // through getCurrentItem.
                scrollOffset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
