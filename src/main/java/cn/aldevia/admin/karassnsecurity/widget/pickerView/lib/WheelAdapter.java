/*
 * Sets how a wheel reads its item count and each item's text by index.
 */
package cn.aldevia.admin.karassnsecurity.widget.pickerView.lib;

/**
 * Items of a WheelView, read by index.
 */
public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);
}
