/*
 * Renders the top entries of a list as ranked rows, each with an icon chosen by position, a title,
 * and a tap that opens CommonDetailaActivity for that entry. Only positions 0 to 2 are bound, and
 * any later position returns before touching the row. It uses the project's BaseAdapter for its
 * inflater and context.
 */
package ldq.musicguitartunerdome.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.activity.CommonDetailaActivity;
import ldq.musicguitartunerdome.base.BaseAdapter;
import ldq.musicguitartunerdome.bean.FindResult;

public class FindAdapter extends BaseAdapter<FindResult.DataBean> {
	public FindAdapter(Context context){
		super(context);
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(layoutInflater.inflate(R.layout.item_fragment_find,parent,false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, final FindResult.DataBean bean) {
		ViewHolder mHolder=(ViewHolder)holder;
		// The position alone picks the icon, from find_hot1 to find_hot3. Both type branches set
		// the same image, so the type does not change the icon.
		if(position==0){
			if(bean.getType()==2){
				mHolder.iv_icon.setImageResource(R.mipmap.find_hot1);
			}else{
				mHolder.iv_icon.setImageResource(R.mipmap.find_hot1);
			}
		}else if(position==1){
			if(bean.getType()==2){
				mHolder.iv_icon.setImageResource(R.mipmap.find_hot2);
			}else{
				mHolder.iv_icon.setImageResource(R.mipmap.find_hot2);
			}
		}else if(position==2){
			if(bean.getType()==2){
				mHolder.iv_icon.setImageResource(R.mipmap.find_hot3);
			}else{
				mHolder.iv_icon.setImageResource(R.mipmap.find_hot3);
			}
		}else{
			return;
		}
		// A null name skips both setting the title and attaching the click listener.
		if(bean.getName()!=null){
			mHolder.tv_title.setText(bean.getName());
			mHolder.ll_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(bean.getId()>0){
						// flag carries the entry's type, whereas ActivityAdapter always sends 1.
						// An id of 0 or below makes the tap do nothing.
						context.startActivity(new Intent(context, CommonDetailaActivity.class).putExtra("flag",bean.getType()).putExtra("id",bean.getId())
								.putExtra("title",bean.getName()).putExtra("description",bean.getDescribe()).putExtra("thumbnail",bean.getImage()));
					}
				}
			});
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout ll_item;//item的点击区域
		private TextView tv_title;//标题
		private ImageView iv_icon;//前面的icon

		public ViewHolder(View view) {
			super(view);
			ll_item = view.findViewById(R.id.ll_item);
			tv_title = view.findViewById(R.id.tv_title);
			iv_icon = view.findViewById(R.id.iv_icon);
		}
	}
}
