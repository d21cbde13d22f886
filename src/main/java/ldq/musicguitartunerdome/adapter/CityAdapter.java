/*
 * Supplies the indexable city list with two kinds of row: letter headers built from
 * item_city_index and city rows built from item_city. IndexableAdapter drives the calls, asking
 * for a title holder with each index string and a content holder with each CityBean. This adapter
 * only inflates layouts and sets text, and it holds no list of its own.
 */
package ldq.musicguitartunerdome.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.bean.CityBean;

import me.yokeyword.indexablerv.IndexableAdapter;

public class CityAdapter extends IndexableAdapter<CityBean> {
    /**
     * Created once from the constructor's context and reused for every inflate.
     */
    private LayoutInflater mInflater;

    public CityAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_city_index, parent, false);
        return new IndexVH(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_city, parent, false);
        return new ContentVH(view);
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder viewHolder, String indexTitle) {
        // The cast relies on IndexableAdapter pairing title binds with holders made by
        // onCreateTitleViewHolder.
        IndexVH vh = (IndexVH) viewHolder;
        vh.tv.setText(indexTitle);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, CityBean entity) {
        // Likewise, content binds receive holders made by onCreateContentViewHolder.
        ContentVH vh = (ContentVH) viewHolder;
        vh.tvCity.setText(entity.getCity());
    }

    private class IndexVH extends RecyclerView.ViewHolder {
        TextView tv;

        public IndexVH(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_index);
        }
    }

    private class ContentVH extends RecyclerView.ViewHolder {
        TextView tvCity;

        public ContentVH(View itemView) {
            super(itemView);
            tvCity = itemView.findViewById(R.id.tv_city);
        }
    }
}
