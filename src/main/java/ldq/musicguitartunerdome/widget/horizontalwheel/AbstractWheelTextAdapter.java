/*
 * Supplies text item views to a wheel. getItem reuses the given view or makes one, then writes
 * getItemText into the chosen TextView. The adapter keeps its own observer list, and subclasses
 * call notifyDataChangedEvent after changing data so registered wheels rebuild.
 */
package ldq.musicguitartunerdome.widget.horizontalwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚轮适配器基类：条目由 setItemResource 指定的布局生成，文字写入 setItemTextResource 指定的 TextView；
 * 未指定布局时用一个居中的 TextView。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    private int itemResourceId;
    private int itemTextResourceId;
    private final List<DataSetObserver> observers = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /** 第 index 项的文字 */
    protected abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent, int position) {
        // Indexes outside [0, count) get null instead of a view.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView;
        if (view == null) {
            if (itemResourceId != 0) {
                view = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
            } else {
                TextView text = new TextView(context);
                text.setGravity(Gravity.CENTER);
                // The one-argument setTextSize uses sp units.
                text.setTextSize(24);
                view = text;
            }
        }
        // With no text resource id the whole item view is cast to TextView. A layout set without
        // setItemTextResource must therefore have a TextView as its root.
        TextView text = itemTextResourceId != 0 ? (TextView) view.findViewById(itemTextResourceId) : (TextView) view;
        text.setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Null lets the wheel supply its own placeholder for slots beyond either end.
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    /** 数据改变后通知滚轮 */
    protected void notifyDataChangedEvent() {
        // Iterating over a copy lets an observer unregister itself, or register another, during
        // onChanged without breaking the loop.
        for (DataSetObserver observer : new ArrayList<>(observers)) {
            observer.onChanged();
        }
    }
}
