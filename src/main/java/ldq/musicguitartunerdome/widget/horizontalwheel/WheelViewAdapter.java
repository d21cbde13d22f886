/*
 * Declares what a wheel view needs from its data: item views by index, a view for empty slots, the
 * item count, and registration of data-change observers.
 */
package ldq.musicguitartunerdome.widget.horizontalwheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    View getEmptyItem(View convertView, ViewGroup parent);

    View getItem(int index, View convertView, ViewGroup parent, int position);

    int getItemsCount();

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
