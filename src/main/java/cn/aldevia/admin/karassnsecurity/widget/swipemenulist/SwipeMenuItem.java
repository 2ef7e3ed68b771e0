/*
 * Carries the look of one menu button as plain settings. SwipeMenuLayout copies them once, when it
 * builds a row's buttons, so later changes do not reach rows already built.
 */
package cn.aldevia.admin.karassnsecurity.widget.swipemenulist;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu: background, width in pixels and a title.
 */
public class SwipeMenuItem {

    private Context context;
    private Drawable background;
    /**
     * Width in pixels. The row's menu width is the sum of its items' widths, so a menu made only
     * of zero-width items gives the row nothing to swipe.
     */
    private int width;
    private String title;
    private int titleSize;
    /**
     * Defaults to 0, which as a color int is fully transparent, so the title cannot be seen until
     * a color is set.
     */
    private int titleColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * Replaces any background set before with the color of that resource.
     */
    public void setBackgroundColorResource(int resId) {
        this.background = new ColorDrawable(context.getResources().getColor(resId));
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return size in sp, 0 when not set
     */
    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
