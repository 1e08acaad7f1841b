/*
 * Wheel adapter over the inclusive integer range minValue to maxValue, where item index i holds
 * minValue + i.
 */
package unnamed;

import com.contrarywind.adapter.WheelAdapter;

public class NumericWheelAdapter implements WheelAdapter {

    public int minValue;
    public int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public Object getItem(int index) {
        // Out-of-range indexes give 0 instead of throwing. For example, the range 5 to 9 has 5
        // items, getItem(2) is 7 and getItem(5) is 0.
        if (index >= 0 && index < getItemsCount()) {
            return minValue+index;
        }
        return 0;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public int indexOf(Object o) {
        // Null or non-Integer input throws inside the try and gives -1. An Integer outside the
        // range still gives its offset, such as -2 for 3 in the range 5 to 9.
        try {
            return (Integer) o - minValue;
        } catch (Exception e) {
            return -1;
        }
    }
}
