/*
 * Lists violin shops from QinResult.DataBean.CurrentBean, showing an avatar, a name, a full
 * address, a verified badge, a five-star level and up to five tag icons. It extends the project's
 * BaseAdapter and does all its work in the per-row bind. Because rows are recycled, each bind
 * first resets every toggled view to its default and then applies the bean. Avatars load through
 * Picasso and tag icons through Glide. Tapping a row opens QinGuanDetatilActivity with the shop
 * id.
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

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.activity.QinGuanDetatilActivity;
import ldq.musicguitartunerdome.base.BaseAdapter;
import ldq.musicguitartunerdome.bean.QinResult;

public class CurrentAdapter extends BaseAdapter<QinResult.DataBean.CurrentBean> {
	public CurrentAdapter(Context context){
		super(context);
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(layoutInflater.inflate(R.layout.item_qinguan,parent,false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, final QinResult.DataBean.CurrentBean bean) {
		ViewHolder mHolder=(ViewHolder)holder;

		// Both badge views are hidden first and shown together only when vip is exactly 1. Any
		// other value, such as 0 or 2, leaves them hidden.
		mHolder.certified.setVisibility(View.GONE);
		mHolder.certified_v.setVisibility(View.GONE);
		if(bean.getVip()==1){
			mHolder.certified.setVisibility(View.VISIBLE);
			mHolder.certified_v.setVisibility(View.VISIBLE);
		}
		if(position==0){//第一条隐藏分割线
			mHolder.v_line3.setVisibility(View.GONE);
		}

		// Picasso shows qg_head while the avatar loads and again if the load fails.
		Picasso.get().load(bean.getAvatar()).placeholder(R.mipmap.qg_head).error(R.mipmap.qg_head).into(mHolder.iv_avatar);
		mHolder.tv_title.setText(bean.getName());
		// The province, city and street parts are joined with no separator. Java string
		// concatenation appends a null part as the text "null".
		mHolder.tv_address.setText(bean.getProvince()+bean.getCity()+bean.getAddress());

		// Level sets how many stars are filled from the left, for example 3 fills iv_level1 to
		// iv_level3. Levels above 5 count as 5, and 0 or below sets none. All five are emptied
		// first so a recycled row does not keep a higher rating.
		mHolder.iv_level1.setImageResource(R.drawable.star_empty);
		mHolder.iv_level2.setImageResource(R.drawable.star_empty);
		mHolder.iv_level3.setImageResource(R.drawable.star_empty);
		mHolder.iv_level4.setImageResource(R.drawable.star_empty);
		mHolder.iv_level5.setImageResource(R.drawable.star_empty);
		// Each branch sets only the filled stars, using R.mipmap.stars, and the rest keep the
		// star_empty image set just above.
		int star=bean.getLevel();
		if(star>=5){
			mHolder.iv_level1.setImageResource(R.mipmap.stars);
			mHolder.iv_level2.setImageResource(R.mipmap.stars);
			mHolder.iv_level3.setImageResource(R.mipmap.stars);
			mHolder.iv_level4.setImageResource(R.mipmap.stars);
			mHolder.iv_level5.setImageResource(R.mipmap.stars);
		}else if(star==4){
			mHolder.iv_level1.setImageResource(R.mipmap.stars);
			mHolder.iv_level2.setImageResource(R.mipmap.stars);
			mHolder.iv_level3.setImageResource(R.mipmap.stars);
			mHolder.iv_level4.setImageResource(R.mipmap.stars);
		}else if(star==3){
			mHolder.iv_level1.setImageResource(R.mipmap.stars);
			mHolder.iv_level2.setImageResource(R.mipmap.stars);
			mHolder.iv_level3.setImageResource(R.mipmap.stars);
		}else if(star==2){
			mHolder.iv_level1.setImageResource(R.mipmap.stars);
			mHolder.iv_level2.setImageResource(R.mipmap.stars);
		}else if(star==1){
			mHolder.iv_level1.setImageResource(R.mipmap.stars);
		}

		// Tag slots are fixed by list index: 0 iv_rz, 1 iv_ds, 2 iv_jy, 3 iv_aj, 4 iv_sc. A slot
		// is shown only when the list is long enough and that entry's image is neither empty nor
		// null. Entries past the fifth are ignored. All slots are hidden first so a recycled row
		// does not keep another shop's tags.
		mHolder.iv_rz.setVisibility(View.GONE);
		mHolder.iv_ds.setVisibility(View.GONE);
		mHolder.iv_jy.setVisibility(View.GONE);
		mHolder.iv_aj.setVisibility(View.GONE);
		mHolder.iv_sc.setVisibility(View.GONE);
		// Each check tests the list size first, so get(i) runs only for an index in range.
		// Comparing "" with a null image returns false, so a null image also fails the condition.
		// For example, with two tags where the second image is empty, only iv_rz is shown.
		if(bean.getViolinShopTag().size()>0&&!"".equals(bean.getViolinShopTag().get(0).getImage())&&bean.getViolinShopTag().get(0).getImage()!=null){
			mHolder.iv_rz.setVisibility(View.VISIBLE);
			// Glide.with(context) ties these loads to the adapter's context rather than to the row
			// view.
			Glide.with(context).load(bean.getViolinShopTag().get(0).getImage()).into(mHolder.iv_rz);
		}
		if(bean.getViolinShopTag().size()>1&&!"".equals(bean.getViolinShopTag().get(1).getImage())&&bean.getViolinShopTag().get(1).getImage()!=null){
			mHolder.iv_ds.setVisibility(View.VISIBLE);
			Glide.with(context).load(bean.getViolinShopTag().get(1).getImage()).into(mHolder.iv_ds);
		}
		if(bean.getViolinShopTag().size()>2&&!"".equals(bean.getViolinShopTag().get(2).getImage())&&bean.getViolinShopTag().get(2).getImage()!=null){
			mHolder.iv_jy.setVisibility(View.VISIBLE);
			Glide.with(context).load(bean.getViolinShopTag().get(2).getImage()).into(mHolder.iv_jy);
		}
		if(bean.getViolinShopTag().size()>3&&!"".equals(bean.getViolinShopTag().get(3).getImage())&&bean.getViolinShopTag().get(3).getImage()!=null){
			mHolder.iv_aj.setVisibility(View.VISIBLE);
			Glide.with(context).load(bean.getViolinShopTag().get(3).getImage()).into(mHolder.iv_aj);
		}
		if(bean.getViolinShopTag().size()>4&&!"".equals(bean.getViolinShopTag().get(4).getImage())&&bean.getViolinShopTag().get(4).getImage()!=null){
			mHolder.iv_sc.setVisibility(View.VISIBLE);
			Glide.with(context).load(bean.getViolinShopTag().get(4).getImage()).into(mHolder.iv_sc);
		}

		// The listener is set on ll_item, not on itemView, so only that area opens the detail
		// page.
		mHolder.ll_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An id of 0 or below makes the tap do nothing.
				if(bean.getId()>0){
					context.startActivity(new Intent(context, QinGuanDetatilActivity.class).putExtra("id",bean.getId()));
				}
			}
		});
	}

	/**
	 * Holds every view the bind touches. The star and tag views are fixed sets of five, matching
	 * the five cases handled in the bind.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		private View v_line3;
		private LinearLayout ll_item;
		private TextView tv_title,tv_address;
		private ImageView iv_avatar;
		private ImageView certified_v;
		private ImageView certified;
		private ImageView iv_level1,iv_level2,iv_level3,iv_level4,iv_level5;
		private ImageView iv_rz,iv_ds,iv_jy,iv_aj,iv_sc;

		public ViewHolder(View view) {
			super(view);
			v_line3 = view.findViewById(R.id.v_line3);//分割线
			ll_item = view.findViewById(R.id.ll_item);//点击区域
			tv_title = view.findViewById(R.id.tv_title);//店名
			tv_address = view.findViewById(R.id.tv_address);//详细地址
			iv_avatar = view.findViewById(R.id.iv_avatar);//左侧图标
			certified_v = view.findViewById(R.id.certified_v);//V认证
			// Has no label, but every bind toggles it together with certified_v.
			certified = view.findViewById(R.id.certified);
			iv_level1 = view.findViewById(R.id.iv_level1);//店铺信用1星
			iv_level2 = view.findViewById(R.id.iv_level2);//店铺信用2星
			iv_level3 = view.findViewById(R.id.iv_level3);//店铺信用3星
			iv_level4 = view.findViewById(R.id.iv_level4);//店铺信用4星
			iv_level5 = view.findViewById(R.id.iv_level5);//店铺信用5星

			iv_rz = view.findViewById(R.id.iv_rz);
			iv_ds = view.findViewById(R.id.iv_ds);
			iv_jy = view.findViewById(R.id.iv_jy);
			iv_aj = view.findViewById(R.id.iv_aj);
			iv_sc = view.findViewById(R.id.iv_sc);
		}
	}
}
