/*
 * Feeds a grid of fingering thumbnails. Tapping one opens CommonDetailaActivity with flag 4 and
 * that item's id. It is a classic widget adapter: views are reused through convertView with a
 * tagged ViewHolder, and setList swaps the backing list and asks the grid to redraw.
 */
package ldq.musicguitartunerdome.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.activity.CommonDetailaActivity;
import ldq.musicguitartunerdome.bean.FingeringResult;

public class FingeringAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context;
	private List<FingeringResult.DataBean> dataBean;
	public FingeringAdapter(Context context,List<FingeringResult.DataBean> data){
		this.context=context;
		this.dataBean=data;
		inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null list counts as zero cells, so getView is not asked for any.
		return dataBean==null?0:dataBean.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean at that position.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			// Inflated with a null parent, so the layout root's own layout params are not applied.
			convertView=inflater.inflate(R.layout.item_gridview_fingering, null);
			holder.ivStroke=convertView.findViewById(R.id.iv_stroke);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// An empty thumbnail skips loading entirely. A null one is passed to Picasso.
		if(!"".equals(dataBean.get(position).getThumbnail())){
			Picasso.get().load(dataBean.get(position).getThumbnail()).into(holder.ivStroke);
		}
		final int id=dataBean.get(position).getId();
		// The listener is attached only for ids above 0. The id is copied into a final local so
		// the anonymous listener can capture it.
		if(id>0){
			holder.ivStroke.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, CommonDetailaActivity.class).putExtra("flag",4).putExtra("id",id));
				}
			});
		}

		return convertView;
	}

	class ViewHolder{
		public ImageView ivStroke;
	}

	public void setList(List<FingeringResult.DataBean> dataBean) {
		this.dataBean = dataBean;
		notifyDataSetChanged();
	}
}
