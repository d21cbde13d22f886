/*
 * Shows general search results as title rows of item_search. A tap records the result name as the
 * newest of five history entries and starts MainActivity with mode 1 and the whole result bean as
 * extras. The history uses the search_history keys, which are separate from the qg_search_history
 * keys of the shop search adapters.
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

public class SearchAdapter extends BaseAdapter<SearchResult.DataBean> {
    public SearchAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_search, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, final SearchResult.DataBean bean) {
        ViewHolder holder1 = (ViewHolder) holder;
        if (bean.getName() != null) {
            holder1.tv_title.setText(bean.getName());
            // 条目点击
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //记录搜索历史
                    SharedPreferences preferences = context.getSharedPreferences("MusicGuitarTuner", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = preferences.edit();

                    String search_history3 = preferences.getString("search_history3", "");
                    edit.putString("search_history4", search_history3);

                    String search_history2 = preferences.getString("search_history2", "");
                    edit.putString("search_history3", search_history2);

                    String search_history1 = preferences.getString("search_history1", "");
                    edit.putString("search_history2", search_history1);

                    String search_history0 = preferences.getString("search_history0", "");
                    edit.putString("search_history1", search_history0);

                    edit.putString("search_history0", bean.getName());
                    edit.apply();

                    // putExtra accepts the bean only because it is Serializable or Parcelable.
                    // MainActivity receives it under the DataBean key.
                    context.startActivity(new Intent(context, MainActivity.class)
                            .putExtra("mode", 1)
                            .putExtra("DataBean", bean));
                }
            });
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
        }
    }
}
