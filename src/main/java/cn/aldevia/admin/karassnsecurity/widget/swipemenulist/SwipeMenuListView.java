/*
 * Adds swipe-to-reveal menus to a ListView in two ways: it wraps the caller's adapter so each row
 * becomes a SwipeMenuLayout, and it handles sideways drags itself. A press records where it
 * started and which row it hit. Once the finger moves sideways past the touch slop and farther
 * than it moves vertically, the list takes over the gesture, scrolls the row with the finger, and
 * on release snaps the row open or shut. openRow is the one open row, and rebinding that row in
 * getView clears it.
 */
package cn.aldevia.admin.karassnsecurity.widget.swipemenulist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows slide left to reveal the buttons of a SwipeMenu made by the menu creator.
 * At most one row is open; touching elsewhere closes it.
 */
public class SwipeMenuListView extends ListView {

    /**
     * index is the button's place in the menu, in the order the creator added them. Returning
     * false closes the open row, true leaves it open.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;

    /**
     * The system's minimum travel before movement counts as a drag, so small jitters during a tap
     * do not start a swipe.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * The row under the press, or null when the press hit no row or a view that is not a
     * SwipeMenuLayout; a swipe needs this to be non-null.
     */
    private SwipeMenuLayout touchedRow;
    private SwipeMenuLayout openRow;
    private int startScroll;
    private boolean swiping;
    // Set when a touch only closes the open row; the rest of that gesture is swallowed.
    private boolean closingTouch;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The list only ever sees the wrapper; the caller's own adapter is still reachable through
        // getWrappedAdapter.
        super.setAdapter(new SwipeMenuAdapter(adapter));
    }

    private SwipeMenu createMenu() {
        SwipeMenu menu = new SwipeMenu(getContext());
        // With no creator, every menu is empty, its width is 0, and no row can be swiped.
        if (menuCreator != null) {
            menuCreator.create(menu);
        }
        return menu;
    }

    /**
     * Clicks button index of the menu of the row at position, as a tap on that button does.
     */
    public void performMenuItemClick(int position, int index) {
        boolean keepOpen = false;
        if (menuItemClickListener != null) {
            // The listener gets a menu freshly filled by the creator, not the SwipeMenu the row
            // was built from.
            keepOpen = menuItemClickListener.onMenuItemClick(position, createMenu(), index);
        }
        if (!keepOpen) {
            closeMenu();
        }
    }

    private void closeMenu() {
        if (openRow != null) {
            openRow.close();
            openRow = null;
        }
    }

    private SwipeMenuLayout rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // pointToPosition returns an adapter position; subtracting the first visible position
        // turns it into a child index.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                closingTouch = false;
                touchedRow = rowAt(downX, downY);
                if (openRow != null) {
                    boolean onOpenMenu = touchedRow == openRow
                            && downX > openRow.getWidth() - openRow.getMenuWidth();
                    if (!onOpenMenu) {
                        // The tap closes the open row and goes no further.
                        closeMenu();
                        closingTouch = true;
                        // Intercepting sends the rest of the gesture to onTouchEvent, where
                        // closingTouch swallows it, so the row under the finger is not clicked.
                        return true;
                    }
                }
                // A press on an open row's menu starts from menuWidth, so a drag there continues
                // from fully open.
                startScroll = touchedRow != null ? touchedRow.getScrollX() : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalSwipe(ev)) {
                    swiping = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // With a slop of 16, a move of dx 20 and dy 12 counts as a swipe, while dx 20 and dy 25
        // does not; a row whose menu width is 0 never swipes.
        return touchedRow != null && touchedRow.getMenuWidth() > 0 && dx > touchSlop && dx > dy;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (closingTouch) {
            // Consumes every event of a closing touch, including the release, so ListView never
            // sees a click.
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!swiping && isHorizontalSwipe(ev)) {
                    swiping = true;
                    // Stops the list's own press and click for this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Dragging left raises the offset: from startScroll 0, moving the finger from
                    // x=500 to x=380 gives 120, which swipeTo then clamps to the menu width.
                    touchedRow.swipeTo(startScroll + (int) (downX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Past half the menu width the row opens, otherwise it closes.
                    if (touchedRow.getScrollX() > touchedRow.getMenuWidth() / 2) {
                        // With a 180 px menu, an offset of 91 opens and 90 closes, because the
                        // test is strictly greater than 180 / 2.
                        touchedRow.open();
                        openRow = touchedRow;
                    } else {
                        touchedRow.close();
                    }
                    // ACTION_CANCEL takes this path too, so an interrupted swipe still settles
                    // fully open or fully closed.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Wraps each row of the caller's adapter in a SwipeMenuLayout.
     */
    private class SwipeMenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout row = (SwipeMenuLayout) convertView;
            View content = adapter.getView(position, row != null ? row.getContentView() : null, parent);
            // The content view is fixed inside a SwipeMenuLayout, so a new row is built when none
            // was recycled or when the caller's adapter returned a different view than the
            // recycled content.
            if (row == null || content != row.getContentView()) {
                row = new SwipeMenuLayout(getContext(), content, createMenu(), SwipeMenuListView.this);
            }
            // A recycled row now shows another item, so it is closed, and if it was the open row,
            // no row stays recorded as open.
            if (row == openRow) {
                openRow = null;
            }
            row.close();
            row.position = position;
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
