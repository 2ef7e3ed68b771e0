/*
 * Lays out a row as two children side by side: the content at the row's width, and the menu just
 * past its right edge. It opens and closes the menu by scrolling the whole layout sideways,
 * without moving either child. Scroll X is therefore the open amount, with 0 closed and menuWidth
 * fully open. Each button's click reports the row's current position field, which the adapter
 * updates every time the row is reused.
 */
package cn.aldevia.admin.karassnsecurity.widget.swipemenulist;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a SwipeMenuListView: the adapter's view fills the row, and the menu buttons sit just
 * past its right edge. Scrolling the row left by the menu width reveals them.
 */
class SwipeMenuLayout extends ViewGroup {

    private final View contentView;
    private final LinearLayout menuView;
    private int menuWidth;
    /**
     * The adapter sets this on every bind, so a click reports the item the row shows now, not the
     * one it was built for.
     */
    int position;

    SwipeMenuLayout(Context context, View contentView, SwipeMenu menu, final SwipeMenuListView listView) {
        super(context);
        this.contentView = contentView;
        addView(contentView);

        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            TextView itemView = new TextView(context);
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackgroundDrawable(item.getBackground());
            itemView.setText(item.getTitle());
            if (item.getTitleSize() > 0) {
                itemView.setTextSize(item.getTitleSize());
            }
            itemView.setTextColor(item.getTitleColor());
            final int index = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.performMenuItemClick(position, index);
                }
            });
            menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            // Sum of all button widths: two 90 px items give 180.
            menuWidth += item.getWidth();
        }
        addView(menuView);
    }

    View getContentView() {
        return contentView;
    }

    int getMenuWidth() {
        return menuWidth;
    }

    boolean isOpen() {
        return getScrollX() > 0;
    }

    /**
     * Moves the menu in by distance pixels, kept between closed (0) and fully open.
     */
    void swipeTo(int distance) {
        // Clamps the offset: with a 180 px menu, 250 gives 180 and -30 gives 0.
        scrollTo(Math.max(0, Math.min(distance, menuWidth)), 0);
    }

    void open() {
        scrollTo(menuWidth, 0);
    }

    void close() {
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = contentView.getMeasuredHeight();
        // The menu is measured to exactly its summed width and the content's height, so its
        // buttons match the row's height.
        menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        contentView.layout(0, 0, width, height);
        // Placed past the visible width, so only scrolling brings it into view.
        menuView.layout(width, 0, width + menuWidth, height);
    }
}
