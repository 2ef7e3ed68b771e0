/*
 * Holds the menu items of one list row; a creator fills them and the row layout reads them to
 * build its buttons.
 */
package cn.aldevia.admin.karassnsecurity.widget.swipemenulist;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items revealed behind one row, in the order added; that order is the index given to
 * SwipeMenuListView.OnMenuItemClickListener.
 */
public class SwipeMenu {

    private Context context;
    private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        // Returns the live list, so adding to it changes this menu.
        return menuItems;
    }
}
