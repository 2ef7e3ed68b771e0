/*
 * Feeds a picker wheel a run of consecutive whole numbers, computing each item's text from its
 * index instead of storing a list.
 */
package cn.aldevia.admin.karassnsecurity.widget.pickerView.lib;

/**
 * The whole numbers from minValue to maxValue, both included. Index 0 is minValue.
 */
public class NumericWheelAdapter implements WheelAdapter {

    private int minValue;
    private int maxValue;
    private String format;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    /**
     * @param format String.format pattern for each value, e.g. "%02d"; null shows the plain number
     */
    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // Both ends count: 1 to 12 gives 12 - 1 + 1 = 12 items.
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        // With minValue 1 and format "%02d", index 2 gives 3, shown as "03".
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
