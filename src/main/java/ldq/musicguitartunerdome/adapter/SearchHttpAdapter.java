/*
 * Lists search results, with each row showing the name and vote of a SearchResult.DataBean
 * separated by a dash. Tapping a row records its name as the newest search-history entry and opens
 * MainActivity in mode 1, with the bean as an extra. The history is a five-slot queue in the
 * "MusicGuitarTuner" SharedPreferences, which SearchHistoryAdapter reads and trims.
 */
package ldq.musicguitartunerdome.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.activity.MainActivity;
import ldq.musicguitartunerdome.base.BaseAdapter;
import ldq.musicguitartunerdome.bean.SearchResult;

public class SearchHttpAdapter extends BaseAdapter<SearchResult.DataBean> {
    public SearchHttpAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_search_history_http, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, final SearchResult.DataBean bean) {
        ViewHolder vh = (ViewHolder) holder;
        // A row whose name is null gets an empty text and no click handler.
        if (bean.getName() != null) {
            // A missing vote shows as an empty string, so the row reads like "Name    -    ".
            String vote = "";
            if (bean.getVote() != null) {
                vote = bean.getVote();
            }
            vh.tv_title.setText(bean.getName() + "    -    " + vote);
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences preferences = context.getSharedPreferences("MusicGuitarTuner", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Reads come from the stored preferences, not from the pending editor, so each
                    // slot takes its neighbour's value from before this tap. With slots a,b,c,d,e
                    // and name n the result is n,a,b,c,d, and e is dropped. A name already in the
                    // history is stored again, not moved.
                    editor.putString("search_history4", preferences.getString("search_history3", ""));
                    editor.putString("search_history3", preferences.getString("search_history2", ""));
                    editor.putString("search_history2", preferences.getString("search_history1", ""));
                    editor.putString("search_history1", preferences.getString("search_history0", ""));
                    editor.putString("search_history0", bean.getName());
                    editor.apply();
                    // The history is written with apply before the launch, and the intent carries
                    // the whole bean, so MainActivity does not need to look the result up again.
                    context.startActivity(new Intent(context, MainActivity.class).putExtra("mode", 1)
                            .putExtra("DataBean", bean));
                }
            });
        } else {
            vh.tv_title.setText("");
            // Holders can be bound again to new data, so the earlier row's handler is removed here
            // along with its text.
            vh.itemView.setOnClickListener(null);
        }
    }

    /**
     * Holds the single title text of a result row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
        }
    }
}
