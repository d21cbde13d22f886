/*
 * Renders a vertical list of FindResult.DataBean rows, each with a title and a cover image, and
 * opens CommonDetailaActivity for the tapped row. It builds on the project's BaseAdapter, using
 * its inflater and context fields. Each row is bound through the three-argument onBindViewHolder,
 * which receives the row's bean. Margins are set on every bind, so only the first row gets extra
 * space above it.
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

import com.squareup.picasso.Picasso;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.activity.CommonDetailaActivity;
import ldq.musicguitartunerdome.base.BaseAdapter;
import ldq.musicguitartunerdome.bean.FindResult;

public class ActivityAdapter extends BaseAdapter<FindResult.DataBean> {
	public ActivityAdapter(Context context){
		super(context);
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(layoutInflater.inflate(R.layout.item_activity,parent,false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, final FindResult.DataBean bean) {
		ViewHolder mHolder=(ViewHolder)holder;
		if(bean.getName()!=null){
			mHolder.tv_title.setText(bean.getName());
		}else{
			mHolder.tv_title.setText("");
		}
		// The first row gets the dp_13 gap both above and below, and every other row only below,
		// so neighbouring rows are separated by a single gap. Setting margins on each bind also
		// resets a row recycled from position 0.
		RecyclerView.LayoutParams layoutParams=(RecyclerView.LayoutParams)mHolder.ll_item.getLayoutParams();
		if(position==0){
			layoutParams.setMargins(0,context.getResources().getDimensionPixelSize(R.dimen.dp_13),0,context.getResources().getDimensionPixelSize(R.dimen.dp_13));
		}else{
			layoutParams.setMargins(0,0,0,context.getResources().getDimensionPixelSize(R.dimen.dp_13));
		}
		mHolder.ll_item.setLayoutParams(layoutParams);

		// An empty image string shows the default picture directly. A null one is handed to
		// Picasso, and any failed load also falls back to activity_default_pic.
		if(!"".equals(bean.getImage())){
			Picasso.get().load(bean.getImage()).placeholder(R.mipmap.activity_default_pic).error(R.mipmap.activity_default_pic).into(mHolder.iv_paint);
		}else{
			mHolder.iv_paint.setImageResource(R.mipmap.activity_default_pic);
		}

		mHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For this list, flag is always 1. The bean is captured as final, so the listener
				// sends the fields of the bean bound at that time.
				context.startActivity(new Intent(context, CommonDetailaActivity.class).putExtra("flag",1).putExtra("id",bean.getId())
						.putExtra("title",bean.getName()).putExtra("description",bean.getDescribe()).putExtra("thumbnail",bean.getImage()));
			}
		});
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout ll_item;
		private TextView tv_title;
		private ImageView iv_paint;

		public ViewHolder(View view) {
			super(view);
			ll_item = view.findViewById(R.id.ll_item);
			tv_title = view.findViewById(R.id.tv_title);
			iv_paint = view.findViewById(R.id.iv_paint);
		}
	}
}
