/*
 * Wheel adapter over an array: the count is the array length and each item's text comes from its
 * element.
 */
package ldq.musicguitartunerdome.widget.horizontalwheel;

import android.content.Context;

/**
 * 数组滚轮适配器：条目为数组元素的 toString()。
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    protected CharSequence getItemText(int index) {
        T item = items[index];
        // A CharSequence is kept as is, so any spans survive, while other elements use toString().
        return item instanceof CharSequence ? (CharSequence) item : item.toString();
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
