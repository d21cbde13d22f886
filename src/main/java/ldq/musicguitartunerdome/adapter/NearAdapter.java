/*
 * Binds nearby shop entries from QinResult into item_qinguan rows of a RecyclerView, using the
 * list, context and inflater that BaseAdapter provides. onCreateViewHolder inflates a row, and its
 * ViewHolder looks up the child views once. onBindViewHolder then fills the row from one
 * NearbyBean: the VIP badges, avatar, name, joined address, a five-star level and up to five tag
 * icons. Rows are recycled, so each bind first resets the badges, stars and tags before turning on
 * what the bean asks for. Tapping a row opens QinGuanDetatilActivity with the bean's id.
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

public class NearAdapter extends BaseAdapter<QinResult.DataBean.NearbyBean> {
    public NearAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        return new ViewHolder(layoutInflater.inflate(R.layout.item_qinguan, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, final QinResult.DataBean.NearbyBean bean) {
        // The cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder.
        ViewHolder holder1 = (ViewHolder) holder;
        // Both badges are hidden first and shown only for vip 1, so a row reused from a VIP entry
        // loses its badges. Any other vip value, such as 0 or 2, leaves them hidden.
        holder1.certified.setVisibility(View.GONE);
        holder1.certified_v.setVisibility(View.GONE);
        if (bean.getVip() == 1) {
            holder1.certified.setVisibility(View.VISIBLE);
            holder1.certified_v.setVisibility(View.VISIBLE);
        }
        // Only the first row changes the divider lines, showing v_line1 and hiding v_line3. Other
        // positions leave both as the layout or an earlier bind set them.
        if (position == 0) {
            holder1.v_line1.setVisibility(View.VISIBLE);
            holder1.v_line3.setVisibility(View.GONE);
        }
        // Picasso loads the avatar URL asynchronously. qg_head shows while the image loads and
        // stays if the load fails.
        Picasso.get()
                .load(bean.getAvatar())
                .placeholder(R.mipmap.qg_head)
                .error(R.mipmap.qg_head)
                .into(holder1.iv_avatar);
        holder1.tv_title.setText(bean.getName());
        // Province, city and street are joined with no separator, and string concatenation turns a
        // null part into the text null.
        holder1.tv_address.setText(bean.getProvince() + bean.getCity() + bean.getAddress());
        // Level 5 or above fills all five stars. Levels 1 to 4 fill that many stars from the left.
        // Level 0 or below sets no star here. All five are emptied first so a recycled row does
        // not keep a higher rating.
        holder1.iv_level1.setImageResource(R.drawable.star_empty);
        holder1.iv_level2.setImageResource(R.drawable.star_empty);
        holder1.iv_level3.setImageResource(R.drawable.star_empty);
        holder1.iv_level4.setImageResource(R.drawable.star_empty);
        holder1.iv_level5.setImageResource(R.drawable.star_empty);
        // The chain is checked from the top, so a level of 7 takes this first branch and shows
        // five stars rather than matching no branch.
        if (bean.getLevel() >= 5) {
            holder1.iv_level1.setImageResource(R.mipmap.stars);
            holder1.iv_level2.setImageResource(R.mipmap.stars);
            holder1.iv_level3.setImageResource(R.mipmap.stars);
            holder1.iv_level4.setImageResource(R.mipmap.stars);
            holder1.iv_level5.setImageResource(R.mipmap.stars);
        } else if (bean.getLevel() == 4) {
            holder1.iv_level1.setImageResource(R.mipmap.stars);
            holder1.iv_level2.setImageResource(R.mipmap.stars);
            holder1.iv_level3.setImageResource(R.mipmap.stars);
            holder1.iv_level4.setImageResource(R.mipmap.stars);
        } else if (bean.getLevel() == 3) {
            holder1.iv_level1.setImageResource(R.mipmap.stars);
            holder1.iv_level2.setImageResource(R.mipmap.stars);
            holder1.iv_level3.setImageResource(R.mipmap.stars);
        } else if (bean.getLevel() == 2) {
            holder1.iv_level1.setImageResource(R.mipmap.stars);
            holder1.iv_level2.setImageResource(R.mipmap.stars);
        } else if (bean.getLevel() == 1) {
            holder1.iv_level1.setImageResource(R.mipmap.stars);
        }

        // Tag index 0 goes to iv_rz, 1 to iv_ds, 2 to iv_jy, 3 to iv_aj and 4 to iv_sc. Tags past
        // index 4 are not shown. The size check runs first so get(i) stays in range. All slots
        // are hidden first, so a null or empty image leaves that slot hidden.
        holder1.iv_rz.setVisibility(View.GONE);
        holder1.iv_ds.setVisibility(View.GONE);
        holder1.iv_jy.setVisibility(View.GONE);
        holder1.iv_aj.setVisibility(View.GONE);
        holder1.iv_sc.setVisibility(View.GONE);
        // The conditions are joined with &&, so a shorter list stops before get(0) runs. With two
        // tags, only iv_rz and iv_ds can appear. A null image passes the equals test, because
        // equals(null) is false, and is then caught by the null check.
        if (bean.getViolinShopTag().size() > 0&&!"".equals(bean.getViolinShopTag().get(0).getImage()) && bean.getViolinShopTag().get(0).getImage() != null) {
            holder1.iv_rz.setVisibility(View.VISIBLE);
            // Glide fetches the tag image asynchronously and ties the request to the adapter's
            // context.
            Glide.with(context)
                    .load(bean.getViolinShopTag().get(0).getImage())
                    .into(holder1.iv_rz);
        }

        if (bean.getViolinShopTag().size() > 1&&!"".equals(bean.getViolinShopTag().get(1).getImage()) && bean.getViolinShopTag().get(1).getImage() != null) {
            holder1.iv_ds.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(bean.getViolinShopTag().get(1).getImage())
                    .into(holder1.iv_ds);
        }

        if (bean.getViolinShopTag().size() > 2 &&!"".equals(bean.getViolinShopTag().get(2).getImage())&& bean.getViolinShopTag().get(2).getImage() != null) {
            holder1.iv_jy.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(bean.getViolinShopTag().get(2).getImage())
                    .into(holder1.iv_jy);
        }

        if (bean.getViolinShopTag().size() > 3 && !"".equals(bean.getViolinShopTag().get(3).getImage())&&bean.getViolinShopTag().get(3).getImage() != null) {
            holder1.iv_aj.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(bean.getViolinShopTag().get(3).getImage())
                    .into(holder1.iv_aj);
        }

        if (bean.getViolinShopTag().size() > 4 && !"".equals(bean.getViolinShopTag().get(4).getImage())&& bean.getViolinShopTag().get(4).getImage() != null) {
            holder1.iv_sc.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(bean.getViolinShopTag().get(4).getImage())
                    .into(holder1.iv_sc);
        }

        // A new listener replaces the old one on every bind, so a tap uses the bean captured for
        // the row's current entry.
        holder1.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only positive ids open the detail screen. An id of 0 or below makes the tap do
                // nothing.
                if (bean.getId() > 0) {
                    // The id is passed under the id extra, the same key the search adapters use
                    // for this activity.
                    context.startActivity(new Intent(context, QinGuanDetatilActivity.class).putExtra("id", bean.getId()));
                }
            }
        });
    }

    /**
     * Holds the views of one item_qinguan row so onBindViewHolder can set them without searching
     * the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View v_line1, v_line3;
        private LinearLayout ll_item;
        private TextView tv_title, tv_address;
        private ImageView iv_avatar, certified_v, certified;//v认证
        private ImageView iv_level1, iv_level2, iv_level3, iv_level4, iv_level5;//等级星星
        private ImageView iv_rz, iv_ds, iv_jy, iv_aj, iv_sc;//标签

        /**
         * Each view is looked up once, when the row is created. An id missing from item_qinguan
         * leaves its field null, and the bind that uses it throws.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            v_line1 = itemView.findViewById(R.id.v_line1);
            v_line3 = itemView.findViewById(R.id.v_line3);
            ll_item = itemView.findViewById(R.id.ll_item);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_address = itemView.findViewById(R.id.tv_address);
            iv_avatar = itemView.findViewById(R.id.iv_avatar);
            certified_v = itemView.findViewById(R.id.certified_v);
            certified = itemView.findViewById(R.id.certified);
            iv_level1 = itemView.findViewById(R.id.iv_level1);
            iv_level2 = itemView.findViewById(R.id.iv_level2);
            iv_level3 = itemView.findViewById(R.id.iv_level3);
            iv_level4 = itemView.findViewById(R.id.iv_level4);
            iv_level5 = itemView.findViewById(R.id.iv_level5);
            iv_rz = itemView.findViewById(R.id.iv_rz);
            iv_ds = itemView.findViewById(R.id.iv_ds);
            iv_jy = itemView.findViewById(R.id.iv_jy);
            iv_aj = itemView.findViewById(R.id.iv_aj);
            iv_sc = itemView.findViewById(R.id.iv_sc);
        }
    }
}
