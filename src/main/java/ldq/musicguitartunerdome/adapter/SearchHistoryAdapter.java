/*
 * Shows saved search terms as rows and keeps them in step with five SharedPreferences slots,
 * "search_history0" to "search_history4", in the "MusicGuitarTuner" file. Tapping a row hands its
 * text to the InputListener given at construction. Tapping the clear icon shifts the later slots
 * up by one, blanks the last slot and drops the row from the list held by BaseAdapter.
 * SearchHttpAdapter fills the same slots from slot 0, and the clear handler uses the row position
 * as the slot index.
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
import ldq.musicguitartunerdome.activity.SearchActivity;
import ldq.musicguitartunerdome.base.BaseAdapter;

public class SearchHistoryAdapter extends BaseAdapter<String> {
    /**
     * Receives the tapped history text so the search screen can take it as input.
     */
    private SearchActivity.InputListener inputListener;
    public SearchHistoryAdapter(Context context, SearchActivity.InputListener inputListener) {
        super(context);
        this.inputListener = inputListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_search_history, parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, String bean) {
        ViewHolder vh = (ViewHolder) holder;
        if (bean != null) {
            vh.tv_title.setText(bean);
        }
        vh.iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = context.getSharedPreferences("MusicGuitarTuner", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Shifting from the removed slot toward slot 4 closes the gap: removing position 1
                // copies slot 2 to 1, 3 to 2 and 4 to 3, then slot 4 is blanked below. A position
                // of 4 or more skips the loop and only blanks slot 4.
                for (int i = position; i < 4; i++) {
                    editor.putString("search_history" + i, preferences.getString("search_history" + (i + 1), ""));
                }
                editor.putString("search_history4", "");
                editor.apply();
                // The in-memory list is trimmed to match the stored slots, and
                // notifyDataSetChanged rebinds the rows so each click handler captures its new
                // position.
                list.remove(position);
                notifyDataSetChanged();
            }
        });
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputListener.input(bean);
            }
        });
    }

    /**
     * Holds the title text and the clear icon of one history row.
     */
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
