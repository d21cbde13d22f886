/*
 * Lists songs as rows showing the name and tune from SearchResult.DataBean. Tapping a row opens
 * MainActivity in mode 1 with the tapped bean as an extra, the same launch SearchHttpAdapter
 * makes, but without touching the search history. After starting the launch, the click logs at
 * error level, under the tag "bean::", the bean's vote, name and tune and the base value of each
 * of its seven string objects.
 */
package ldq.musicguitartunerdome.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.activity.MainActivity;
import ldq.musicguitartunerdome.base.BaseAdapter;
import ldq.musicguitartunerdome.bean.SearchResult;

public class SongAdapter extends BaseAdapter<SearchResult.DataBean> {
    public SongAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, final SearchResult.DataBean bean) {
        ViewHolder vh = (ViewHolder) holder;
        // A null name or tune skips setText, so the view keeps whatever text it already had, which
        // is the layout's default on the first bind.
        if (bean.getName() != null) {
            vh.tv_title.setText(bean.getName());
        }
        if (bean.getTune() != null) {
            vh.tv_vote.setText(bean.getTune());
        }
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity only queues the launch, so the log below still runs within this
                // click.
                context.startActivity(new Intent(context, MainActivity.class)
                        .putExtra("mode", 1)
                        .putExtra("DataBean", bean)
                );
                // The log calls getBase on each of the seven string objects, so all seven must be
                // non-null by the time a row is tapped.
                Log.e("bean::", bean.getVote() + "--" +
                        bean.getName() + "--" +
                        bean.getTune() + "--" +
                        bean.getOneString().getBase() + "--" +
                        bean.getTwoString().getBase() + "--" +
                        bean.getThreeString().getBase() + "--" +
                        bean.getFourString().getBase() + "--" +
                        bean.getFiveString().getBase() + "--" +
                        bean.getSixString().getBase() + "--" +
                        bean.getSevenString().getBase());
            }
        });
    }

    /**
     * Holds the title and tune TextViews; the tune goes into the view named tv_vote.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_vote;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_vote = itemView.findViewById(R.id.tv_vote);
        }
    }
}
