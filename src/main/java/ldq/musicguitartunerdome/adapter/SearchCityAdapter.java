/*
 * Lists CityBean city names in item_search_city rows and reports a tap on a row to a registered
 * OnItemClickListener, along with that row's position. The adapter itself is the click listener,
 * so no listener is created per bind. Each row stores its position as the tag of ll_item, and
 * onClick reads the tag back. A null list given to the constructor becomes an empty list.
 */
package ldq.musicguitartunerdome.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.bean.CityBean;

public class SearchCityAdapter extends RecyclerView.Adapter<SearchCityAdapter.MyViewHolder> implements View.OnClickListener {
    private Context context;
    private List<CityBean> data;

    public SearchCityAdapter(Context context, List<CityBean> data) {
        this.context=context;
        if (data == null) {
            this.data = new ArrayList<>();
        } else {
            this.data = data;
        }
    }

    @Override
    public SearchCityAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_city, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CityBean bean = data.get(position);
        if (bean.getCity()!=null){
            holder.tv_title.setText(bean.getCity());
        }
        // The divider is hidden above the first row and shown on every other bind, so a recycled
        // row always gets the right state. INVISIBLE keeps the line's space in the layout.
        if (position==0){
            holder.v_line.setVisibility(View.INVISIBLE);
        }else{
            holder.v_line.setVisibility(View.VISIBLE);
        }
        // The tag is rewritten on every bind, so onClick gets the row's current position after
        // recycling.
        holder.ll_item.setTag(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_item;
        private TextView tv_title;
        private View v_line;
        public MyViewHolder(View itemView) {
            super(itemView);
            ll_item = itemView.findViewById(R.id.ll_item);
            tv_title = itemView.findViewById(R.id.tv_title);
            v_line = itemView.findViewById(R.id.v_line);
            // The adapter is attached once per holder, not per bind, and the tag tells the rows
            // apart.
            ll_item.setOnClickListener(SearchCityAdapter.this);
        }
    }

    @Override
    public void onClick(View v) {
        // The cast unboxes the Integer set in onBindViewHolder. It runs before the null check, so
        // a tap reads the tag even when no listener is set.
        int position=(int)v.getTag();
       if (mOnItemClickListener!=null){
           switch (v.getId()) {
               case R.id.ll_item:
                   mOnItemClickListener.onItemClick(v,position);
                   break;
           }
       }
    }
    /**
     * Null until setOnItemClickListener is called, and taps do nothing until then.
     */
    private OnItemClickListener mOnItemClickListener;
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Replaces the whole list and redraws every row from it.
     */
    public void setList(List<CityBean> data) {
        this.data=data;
        notifyDataSetChanged();
    }
}
