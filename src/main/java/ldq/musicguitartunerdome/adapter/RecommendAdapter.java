/*
 * Binds FindResult entries to item_recommend rows with a picture, a title and a creation day.
 * Tapping a row opens CommonDetailaActivity, passing the entry's id, name, description and image
 * as extras. Each view is set only when the bean has a usable value for it.
 */
package ldq.musicguitartunerdome.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.activity.CommonDetailaActivity;
import ldq.musicguitartunerdome.base.BaseAdapter;
import ldq.musicguitartunerdome.bean.FindResult;

public class RecommendAdapter extends BaseAdapter<FindResult.DataBean> {
    public RecommendAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_recommend, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, final FindResult.DataBean bean) {
        ViewHolder holder1 = (ViewHolder) holder;
        if (bean.getName() != null) {
            holder1.tv_title.setText(bean.getName());
        }

        // A null or empty image URL skips Picasso, so the picture view keeps what it showed
        // before. For a real URL, recommend_default_pic shows while loading and after a failure.
        if (bean.getImage()!=null&&!"".equals(bean.getImage())){
            Picasso.get()
                    .load(bean.getImage())
                    .placeholder(R.mipmap.recommend_default_pic)
                    .error(R.mipmap.recommend_default_pic)
                    .into(holder1.iv_pic);
        }

        if (bean.getCreated_at()!=null&&!"".equals(bean.getCreated_at())){
            // The timestamp is parsed with a literal T between the date and the time, then
            // reformatted as the day alone. parse reads from the start of the text, so trailing
            // parts such as fractions of a second or a zone cause no error. A value in another
            // shape throws ParseException.
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                Date date = sdf.parse(bean.getCreated_at());
                SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
                holder1.tv_date.setText(sdf1.format(date));
            } catch (ParseException e) {
                // On a parse failure the date text is not set; the stack trace is only printed.
                e.printStackTrace();
            }
        }

        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flag 2 and the four bean fields are passed as extras. The title and description
                // come straight from the bean and may be null.
                context.startActivity(new Intent(context,CommonDetailaActivity.class)
                        .putExtra("flag", 2)
                        .putExtra("id", bean.getId())
                        .putExtra("title", bean.getName())
                        .putExtra("description", bean.getDescribe())
                        .putExtra("thumbnail", bean.getImage()));
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_pic;
        private TextView tv_title, tv_date;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_date = itemView.findViewById(R.id.tv_date);
        }
    }
}
