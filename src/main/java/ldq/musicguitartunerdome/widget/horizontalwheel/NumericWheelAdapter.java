/*
 * Wheel adapter over an inclusive integer range. Index 0 shows minValue, so 1 to 12 gives 12
 * items, with index 11 showing "12".
 */
package ldq.musicguitartunerdome.widget.horizontalwheel;

import android.content.Context;

/**
 * 数字滚轮适配器：条目为 min 到 max 的整数。
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /** 改变最大值并通知滚轮 */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        // Notifying lets the wheel rebuild and pull its current item back if that item now lies
        // past the end.
        notifyDataChangedEvent();
    }

    @Override
    protected CharSequence getItemText(int index) {
        return String.valueOf(minValue + index);
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }
}
