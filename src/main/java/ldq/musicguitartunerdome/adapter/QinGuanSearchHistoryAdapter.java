/*
 * Lists saved shop search strings, each row with a delete button. Tapping the text passes it to
 * the search screen through its InputListener. The delete button removes that entry from the
 * adapter's list and from the qg_search_history0 to qg_search_history4 keys in shared preferences,
 * keeping the two in the same order.
 */
package ldq.musicguitartunerdome.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.activity.QinGuanSearchActivity;
import ldq.musicguitartunerdome.base.BaseAdapter;

public class QinGuanSearchHistoryAdapter extends BaseAdapter<String> {
    /**
     * Callback from QinGuanSearchActivity that receives the tapped history text.
     */
    private QinGuanSearchActivity.InputListener inputListener;
    public QinGuanSearchHistoryAdapter(Context context,QinGuanSearchActivity.InputListener inputListener) {
        super(context);
        this.inputListener=inputListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_search_history, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, final String bean) {
        ViewHolder holder1 = (ViewHolder) holder;
        if (bean != null) {
            holder1.tv_title.setText(bean);
        }

        holder1.iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除本地这个搜搜历史
                SharedPreferences qin_guan = context.getSharedPreferences("MusicGuitarTuner", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = qin_guan.edit();
                // The row position is taken as the key index, and each later key is copied one
                // place up to close the gap. Deleting position 1 copies 2 to 1, 3 to 2 and 4 to 3.
                // Position 4 skips the loop. The last key is then blanked so the final entry does
                // not appear twice.
                for (int i = position; i < 4; i++) {
                    String nextKey = "qg_search_history"+(i+1);
                    String nextValue = qin_guan.getString(nextKey, "");
                    edit.putString("qg_search_history"+i, nextValue);
                }
                edit.putString("qg_search_history4","");
                edit.apply();
                // The list is changed to match the preferences. notifyDataSetChanged rebinds the
                // visible rows, so their handlers capture the new positions.
                list.remove(position);
                notifyDataSetChanged();
            }
        });
        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The adapter only hands the text over; the activity's listener decides what to do
               // with it.
               inputListener.input(bean);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private ImageView iv_clear;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            iv_clear = itemView.findViewById(R.id.iv_clear);
        }
    }
}
