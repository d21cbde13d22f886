/*
 * Shows a user's collected items, each with a title, a creation date and a picture, and passes
 * taps to an external OnItemClickListener. The adapter itself is the one click listener for every
 * row and every collect icon. It finds the tapped row from the position stored as the view's tag
 * during binding. The list is replaced as a whole through setList, which triggers a full refresh.
 */
package ldq.musicguitartunerdome.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.bean.CollectResult;

public class CollectAdapter extends RecyclerView.Adapter<CollectAdapter.MyViewHolder> implements View.OnClickListener{
	private List<CollectResult.DataBean> data;
	private Context context;
	public CollectAdapter(Context context,List<CollectResult.DataBean> data){
		this.context=context;
		// A null list becomes an empty one, so getItemCount returns 0 instead of failing.
		if(data==null){
			this.data=new ArrayList<>();
		}else{
			this.data=data;
		}
	}

	@Override
	public CollectAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection,parent,false);
		MyViewHolder holder=new MyViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(CollectAdapter.MyViewHolder holder, int position) {
		CollectResult.DataBean bean=data.get(position);
		if(bean.getName()!=null){
			holder.tv_title.setText(bean.getName());
		}
		// created_at is parsed as a timestamp with a T before the time and shown as its
		// year-month-day part only, with the time dropped. A string that fails to parse leaves
		// tv_date as it was.
		if(bean.getCreated_at()!=null&&!"".equals(bean.getCreated_at())){
			SimpleDateFormat sf1=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			try {
				Date d=sf1.parse(bean.getCreated_at());
				SimpleDateFormat sf2=new SimpleDateFormat("yyyy-MM-dd");
				holder.tv_date.setText(sf2.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if(!"".equals(bean.getImage())){
			Picasso.get().load(bean.getImage()).placeholder(R.mipmap.recommend_default_pic).error(R.mipmap.recommend_default_pic).into(holder.iv_pic);
		}else{
			holder.iv_pic.setImageResource(R.mipmap.recommend_default_pic);
		}
		// Both tags hold the adapter position at bind time. onClick casts the tag back to int, so
		// every view wired to this listener needs its tag set here.
		holder.itemView.setTag(position);
		holder.iv_collection.setTag(position);
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	/**
	 *接口回调实现对RecyclerView点击事件的监听
	 */
	public interface OnItemClickListener {
		void onItemClick(View view, int postion);
		void onItemLongClick(View view);
	}

	private OnItemClickListener mOnItemClickListener;
	/** 设置回调接口 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The collect icon and the whole row both report through onItemClick with the same
		// position, and the caller tells them apart by the view's id. onItemLongClick is not
		// called from this adapter.
		int postion = (int) v.getTag();
		if (mOnItemClickListener != null) {
			switch (v.getId()) {
				case R.id.iv_collection://收藏/取消收藏按钮的操作
					mOnItemClickListener.onItemClick(v,postion);
					break;
				default:
					mOnItemClickListener.onItemClick(v,postion);
			}
		}
	}

	public class MyViewHolder extends RecyclerView.ViewHolder{
		private RelativeLayout rl_collect;
		private ImageView iv_pic;
		private TextView tv_title,tv_date;
		private ImageView iv_collection;//收藏
		public MyViewHolder(View view){
			super(view);
			rl_collect=view.findViewById(R.id.rl_collect);
			iv_pic=view.findViewById(R.id.iv_pic);
			tv_title=view.findViewById(R.id.tv_title);
			tv_date=view.findViewById(R.id.tv_date);
			iv_collection=view.findViewById(R.id.iv_collection);
			// Registering in the holder's constructor wires each view once per holder rather than
			// on every bind.
			view.setOnClickListener(CollectAdapter.this);
			iv_collection.setOnClickListener(CollectAdapter.this);
		}
	}

	/**
	 * Stores the given list as is, without the null substitution the constructor applies.
	 */
	public void setList(List<CollectResult.DataBean> data) {
		this.data = data;
		notifyDataSetChanged();
	}
}
