/*
 * Shows shop search results from the network as title rows of item_search_history_http. Tapping a
 * row stores the shop name as the newest of five history entries in shared preferences, then opens
 * QinGuanDetatilActivity with the shop's id. The ViewHolder holds only the title, which
 * onBindViewHolder sets or clears on every bind.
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
import ldq.musicguitartunerdome.activity.QinGuanDetatilActivity;
import ldq.musicguitartunerdome.base.BaseAdapter;
import ldq.musicguitartunerdome.bean.QinGuanDetailResult;

public class QinGuanSearchHttpAdapter extends BaseAdapter<QinGuanDetailResult.DataBean> {
    public QinGuanSearchHttpAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_search_history_http, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, final QinGuanDetailResult.DataBean bean) {
        ViewHolder holder1 = (ViewHolder) holder;
        // A result with a null name gets an empty title and no click listener.
        if (bean.getName() != null) {
            holder1.tv_title.setText(bean.getName());
            // 条目点击（进入琴馆详情）
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //记录搜索历史
                    SharedPreferences qin_guan = context.getSharedPreferences("MusicGuitarTuner", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = qin_guan.edit();

                    String qg_search_history3 = qin_guan.getString("qg_search_history3", "");
                    edit.putString("qg_search_history4", qg_search_history3);

                    String qg_search_history2 = qin_guan.getString("qg_search_history2", "");
                    edit.putString("qg_search_history3", qg_search_history2);

                    String qg_search_history1 = qin_guan.getString("qg_search_history1", "");
                    edit.putString("qg_search_history2", qg_search_history1);

                    String qg_search_history0 = qin_guan.getString("qg_search_history0", "");
                    edit.putString("qg_search_history1", qg_search_history0);

                    edit.putString("qg_search_history0", bean.getName());
                    edit.apply();

                    // The shop id is passed under the id extra, the same key NearAdapter uses for
                    // this activity.
                    context.startActivity(new Intent(context, QinGuanDetatilActivity.class)
                            .putExtra("id", bean.getId()));
                }
            });
        } else {
            // Clearing both here keeps a recycled row from showing or opening the previous result.
            holder1.tv_title.setText("");
            holder1.itemView.setOnClickListener(null);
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
