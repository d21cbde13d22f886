/*
 * Shows the detail page of one shop, chosen by an integer "id" passed in the launching intent.
 * initEvent reads that id, initData posts it as JSON to the details endpoint, and the OkHttp
 * callback parses the reply into result and sends a message to the main-thread handler. The
 * handler then runs updateUI, which fills the avatar, stars, tag icons, text fields and up to two
 * video and ten photo slots. Clicking a media slot looks up the same index in the video or photo
 * list that updateUI built and opens VideoActivity. The dial button records an action with a
 * second POST, then opens the phone dialer.
 */
package ldq.musicguitartunerdome.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.base.BaseActivity;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.ActionBean;
import ldq.musicguitartunerdome.bean.CommonDetailBean;
import ldq.musicguitartunerdome.bean.QinGuanDetailResult;
import ldq.musicguitartunerdome.util.SPUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 *  琴馆详情
 */
public class QinGuanDetatilActivity extends BaseActivity {
    private ImageView iv_back;
    private ImageView iv_avatar;
    private ImageView certified_v;
    private ImageView certified;
    /**
     * Five star images. For a level from 1 to 4, updateUI sets the first N of them to the filled
     * star; any level of 5 or more fills all five.
     */
    private ImageView iv_level1;
    private ImageView iv_level2;
    private ImageView iv_level3;
    private ImageView iv_level4;
    private ImageView iv_level5;
    private TextView tv_title;
    private TextView tv_time;
    private TextView tv_mobile;
    private TextView tv_address;
    private TextView tv_content;
    private LinearLayout ll_video;
    private RelativeLayout ll_video1;
    private RelativeLayout ll_video2;
    private LinearLayout ll_photo;
    private LinearLayout ll_photo2;
    private LinearLayout ll_photo3;
    private LinearLayout ll_photo4;
    private LinearLayout ll_photo5;
    /**
     * Two video slots. onClick maps iv_video_1 to video index 0 and iv_video_2 to index 1.
     */
    private ImageView iv_video1;
    private ImageView iv_video2;
    /**
     * Ten photo slots, filled in list order by updateUI. onClick maps iv_photo_k to photo index
     * k-1.
     */
    private ImageView iv_image1;
    private ImageView iv_image2;
    private ImageView iv_image3;
    private ImageView iv_image4;
    private ImageView iv_image5;
    private ImageView iv_image6;
    private ImageView iv_image7;
    private ImageView iv_image8;
    private ImageView iv_image9;
    private ImageView iv_image10;
    private ImageView iv_dial;
    /**
     * Tag icons, one per position of the shop's tag list: index 0 goes to iv_rz, 1 to iv_ds, 2 to
     * iv_jy, 3 to iv_aj and 4 to iv_sc.
     */
    private ImageView iv_rz;
    private ImageView iv_ds;
    private ImageView iv_jy;
    private ImageView iv_aj;
    private ImageView iv_sc;
    /**
     * Parsed detail reply. It is written in the network callback and read on the main thread by
     * updateUI and dial; until a reply parses, it stays null.
     */
    private QinGuanDetailResult result;
    /**
     * Built by updateUI from the reply's attachments, at most 2 videos and 10 photos. play indexes
     * into them by slot number.
     */
    private List<QinGuanDetailResult.DataBean.AttachmentBean> video,photo;
    /**
     * Shop id from the intent extra. 0 means the extra was missing, and initData treats any value
     * of 0 or less as invalid.
     */
    private int id;

    /**
     * Carries results from the network callbacks to the main thread, so views are only touched
     * from the thread that created this handler.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // UPDATE_UI redraws from result. ERROR_INFO carries the failure text in obj and shows
            // it as a toast.
            switch (msg.what){
                case Url.UPDATE_UI:
                    updateUI();
                    break;
                case Url.ERROR_INFO:
                    showToast((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void initSetting() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.nav_bg_color),true);
    }

    @Override
    public void initView() {
        // Only looks up views; nothing is loaded into them until the detail reply arrives.
        iv_back = findViewById(R.id.iv_back);
        iv_avatar = findViewById(R.id.iv_avatar);
        certified_v = findViewById(R.id.certified_v);
        certified = findViewById(R.id.certified);
        iv_level1 = findViewById(R.id.iv_level1);
        iv_level2 = findViewById(R.id.iv_level2);
        iv_level3 = findViewById(R.id.iv_level3);
        iv_level4 = findViewById(R.id.iv_level4);
        iv_level5 = findViewById(R.id.iv_level5);
        tv_title = findViewById(R.id.tv_title);
        tv_time = findViewById(R.id.tv_time);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_address = findViewById(R.id.tv_address);
        tv_content = findViewById(R.id.tv_content);
        ll_video = findViewById(R.id.ll_video);
        ll_video1 = findViewById(R.id.ll_video1);
        ll_video2 = findViewById(R.id.ll_video2);
        ll_photo = findViewById(R.id.ll_photo);
        ll_photo2 = findViewById(R.id.ll_photo_2);
        ll_photo3 = findViewById(R.id.ll_photo_3);
        ll_photo4 = findViewById(R.id.ll_photo_4);
        ll_photo5 = findViewById(R.id.ll_photo_5);
        iv_video1 = findViewById(R.id.iv_video_1);
        iv_video2 = findViewById(R.id.iv_video_2);
        iv_image1 = findViewById(R.id.iv_photo_1);
        iv_image2 = findViewById(R.id.iv_photo_2);
        iv_image3 = findViewById(R.id.iv_photo_3);
        iv_image4 = findViewById(R.id.iv_photo_4);
        iv_image5 = findViewById(R.id.iv_photo_5);
        iv_image6 = findViewById(R.id.iv_photo_6);
        iv_image7 = findViewById(R.id.iv_photo_7);
        iv_image8 = findViewById(R.id.iv_photo_8);
        iv_image9 = findViewById(R.id.iv_photo_9);
        iv_image10 = findViewById(R.id.iv_photo_10);
        iv_dial = findViewById(R.id.iv_dial);
        iv_rz = findViewById(R.id.iv_rz);
        iv_ds = findViewById(R.id.iv_ds);
        iv_jy = findViewById(R.id.iv_jy);
        iv_aj = findViewById(R.id.iv_aj);
        iv_sc = findViewById(R.id.iv_sc);
    }

    @Override
    public void initEvent() {
        // Every listener is this activity, so all clicks go through onClick, which dispatches by
        // view id.
        iv_back.setOnClickListener(this);
        iv_dial.setOnClickListener(this);
        iv_video1.setOnClickListener(this);
        iv_video2.setOnClickListener(this);
        iv_image1.setOnClickListener(this);
        iv_image2.setOnClickListener(this);
        iv_image3.setOnClickListener(this);
        iv_image4.setOnClickListener(this);
        iv_image5.setOnClickListener(this);
        iv_image6.setOnClickListener(this);
        iv_image7.setOnClickListener(this);
        iv_image8.setOnClickListener(this);
        iv_image9.setOnClickListener(this);
        iv_image10.setOnClickListener(this);

        // initData depends on this value, so this method must run before initData.
        id = getIntent().getIntExtra("id", 0);
    }

    @Override
    public void initData() {
        // A missing or non-positive id sends no request; it shows a toast and leaves the page
        // unfilled.
        if (id > 0){
            getDetail();
        }else {
            showToast("参数错误");
        }

    }

    @Override
    public void onClick(View v) {
        // Each media slot passes a fixed list index. For example, iv_photo_3 becomes play(2, 2),
        // the third entry of photo.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_dial:
                dial();
                break;
            // play(1, n) opens video n; the photo cases below use play(2, n) with n equal to the
            // slot number minus one.
            case R.id.iv_video_1:
                play(1,0);
                break;
            case R.id.iv_video_2:
                play(1,1);
                break;
            case R.id.iv_photo_1:
                play(2,0);
                break;
            case R.id.iv_photo_2:
                play(2,1);
                break;
            case R.id.iv_photo_3:
                play(2,2);
                break;
            case R.id.iv_photo_4:
                play(2,3);
                break;
            case R.id.iv_photo_5:
                play(2,4);
                break;
            case R.id.iv_photo_6:
                play(2,5);
                break;
            case R.id.iv_photo_7:
                play(2,6);
                break;
            case R.id.iv_photo_8:
                play(2,7);
                break;
            case R.id.iv_photo_9:
                play(2,8);
                break;
            case R.id.iv_photo_10:
                play(2,9);
                break;
        }
    }

    // type 1 opens a video, any other type a photo
    private void play(int type,int position) {
        // updateUI makes a slot visible only when its index exists in the matching list, so the
        // position from onClick stays within that list's size.
        String url = null;
        if (type == 1){
            url = video.get(position).getFile();
        }else {
            url = photo.get(position).getFile();
        }
        // An empty file string opens nothing. Otherwise the url and the type are passed on, so
        // VideoActivity can tell a video from a photo.
        if (!"".equals(url)){
            startActivity(new Intent(QinGuanDetatilActivity.this,VideoActivity.class).putExtra("url",url).putExtra("type",type));
        }
    }

    private void dial(){
        // Uses only the first data entry. Before a good reply, or with an empty phone number, the
        // click does nothing and no action is recorded.
        if (result != null && result.getError_code() == 0 && !"".equals(result.getData().get(0).getTel())){
            // The action is recorded asynchronously. The dialer opens at once without waiting for
            // that request.
            if (id > 0){
                appaction(id);
            }
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL only fills the number into the dialer; the user still has to place the
            // call.
            Uri data = Uri.parse("tel:" + result.getData().get(0).getTel());
            intent.setData(data);
            startActivity(intent);
        }
    }

    private void getDetail(){
        // The request body is a CommonDetailBean holding only the id, serialized to JSON with
        // Gson.
        CommonDetailBean bean = new CommonDetailBean();
        bean.setId(id);
        Gson gson = new Gson();
        String param = gson.toJson(bean);
        // One Message per request; exactly one of the two callbacks fills it and sends it.
        final Message message = new Message();
        HttpUtil.api().asyncJSONPost(QinGuanDetatilActivity.this,
                "https://tuner.example/api/details"
                , param, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The exception text becomes the toast. The callback may run off the main
                        // thread, so it goes through the handler.
                        message.what=Url.ERROR_INFO;
                        message.obj=e.getMessage();
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The HTTP status is not checked. Any body is parsed here, and updateUI
                        // then filters on error_code and error_msg.
                        String string = response.body().string();
                        try {
                            // result is assigned before the message is sent, so updateUI sees it.
                            // If parsing throws, no message is sent: the page stays unfilled and
                            // no toast appears.
                            result = gson.fromJson(string, QinGuanDetailResult.class);
                            message.what=Url.UPDATE_UI;
                            handler.sendMessage(message);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    @SuppressLint("SetTextI18n")
    private void updateUI(){
        // Nothing changes unless error_code is 0 and error_msg is "ok". From here on, every read
        // uses the first data entry, get(0).
        if (result != null && result.getError_code() == 0 && "ok".equals(result.getError_msg())) {
            // qg_head is shown while the avatar loads and also if the load fails.
            Picasso.get().load(result.getData().get(0).getAvatar())
                    .placeholder(R.mipmap.qg_head)
                    .error(R.mipmap.qg_head)
                    .into(iv_avatar);
            // Only a vip value of 1 shows both badges; any other value leaves them as the layout
            // sets them.
            if (result.getData().get(0).getVip() == 1){
                certified_v.setVisibility(View.VISIBLE);
                certified.setVisibility(View.VISIBLE);
            }
            // Worked cases: level 3 fills stars 1 to 3, level 7 fills all five, and level 0 or a
            // negative level changes none.
            if (result.getData().get(0).getLevel() >= 5){
                iv_level1.setImageResource(R.mipmap.stars);
                iv_level2.setImageResource(R.mipmap.stars);
                iv_level3.setImageResource(R.mipmap.stars);
                iv_level4.setImageResource(R.mipmap.stars);
                iv_level5.setImageResource(R.mipmap.stars);
            }else if (result.getData().get(0).getLevel() == 4){
                iv_level1.setImageResource(R.mipmap.stars);
                iv_level2.setImageResource(R.mipmap.stars);
                iv_level3.setImageResource(R.mipmap.stars);
                iv_level4.setImageResource(R.mipmap.stars);
            }else if (result.getData().get(0).getLevel() == 3){
                iv_level1.setImageResource(R.mipmap.stars);
                iv_level2.setImageResource(R.mipmap.stars);
                iv_level3.setImageResource(R.mipmap.stars);
            }else if (result.getData().get(0).getLevel() == 2){
                iv_level1.setImageResource(R.mipmap.stars);
                iv_level2.setImageResource(R.mipmap.stars);
            }else if (result.getData().get(0).getLevel() == 1){
                iv_level1.setImageResource(R.mipmap.stars);
            }
            // The size test comes first, which keeps get(n) within range. With three tags, only
            // iv_rz, iv_ds and iv_jy can appear, and each needs a non-empty image url.
            if ((result.getData().get(0).getViolinShopTag().size() > 0)
                    && (!"".equals(result.getData().get(0).getViolinShopTag().get(0).getImage()))
                    && (result.getData().get(0).getViolinShopTag().get(0).getImage() != null)) {
                iv_rz.setVisibility(View.VISIBLE);
                Glide.with(this).load(result.getData().get(0).getViolinShopTag().get(0).getImage()).into(iv_rz);
            }
            if ((result.getData().get(0).getViolinShopTag().size() > 1)
                    && (!"".equals(result.getData().get(0).getViolinShopTag().get(1).getImage()))
                    && (result.getData().get(0).getViolinShopTag().get(1).getImage() != null)) {
                iv_ds.setVisibility(View.VISIBLE);
                Glide.with(this).load(result.getData().get(0).getViolinShopTag().get(1).getImage()).into(iv_ds);
            }
            if ((result.getData().get(0).getViolinShopTag().size() > 2)
                    && (!"".equals(result.getData().get(0).getViolinShopTag().get(2).getImage()))
                    && (result.getData().get(0).getViolinShopTag().get(2).getImage() != null)) {
                iv_jy.setVisibility(View.VISIBLE);
                Glide.with(this).load(result.getData().get(0).getViolinShopTag().get(2).getImage()).into(iv_jy);
            }
            if ((result.getData().get(0).getViolinShopTag().size() > 3)
                    && (!"".equals(result.getData().get(0).getViolinShopTag().get(3).getImage()))
                    && (result.getData().get(0).getViolinShopTag().get(3).getImage() != null)) {
                iv_aj.setVisibility(View.VISIBLE);
                Glide.with(this).load(result.getData().get(0).getViolinShopTag().get(3).getImage()).into(iv_aj);
            }
            if ((result.getData().get(0).getViolinShopTag().size() > 4)
                    && (!"".equals(result.getData().get(0).getViolinShopTag().get(4).getImage()))
                    && (result.getData().get(0).getViolinShopTag().get(4).getImage() != null)) {
                iv_sc.setVisibility(View.VISIBLE);
                Glide.with(this).load(result.getData().get(0).getViolinShopTag().get(4).getImage()).into(iv_sc);
            }
            tv_title.setText(result.getData().get(0).getName());
            // The value is appended to the text the view already holds, the label from the layout,
            // rather than replacing it.
            tv_time.setText(tv_time.getText().toString() + result.getData().get(0).getOperation_hours());
            tv_mobile.setText(tv_mobile.getText().toString() + result.getData().get(0).getTel());
            // Province, city and address are joined with no separator between them.
            tv_address.setText(tv_address.getText().toString() + result.getData().get(0).getProvince() + result.getData().get(0).getCity() + result.getData().get(0).getAddress());
            // The description view is set only when the description is not empty; otherwise it
            // keeps its layout text.
            if (!"".equals(result.getData().get(0).getDescribe())) {
                // transparent two-character prefix acts as a first-line indent
                SpannableStringBuilder builder = new SpannableStringBuilder("缩进"+result.getData().get(0).getDescribe());
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.TRANSPARENT);
                builder.setSpan(fcs, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_content.setText(builder);

            }
            // Fresh lists on every run, so play never sees entries from an earlier reply. After
            // any passing reply the lists are non-null, even when empty.
            video = new ArrayList<>();
            photo = new ArrayList<>();
            if (result.getData().get(0).getAttachment().size() > 0){
                for (int i = 0; i < result.getData().get(0).getAttachment().size(); i++) {
                    // A photo is an attachment with type 1 and special_type 4. Only the first ten
                    // in list order are kept, and the break ends the scan once ten are collected.
                    if ((result.getData().get(0).getAttachment().get(i).getType() == 1) &&
                            (result.getData().get(0).getAttachment().get(i).getSpecial_type() == 4)){
                        if (photo.size() >= 10){
                            break;
                        }
                        photo.add(result.getData().get(0).getAttachment().get(i));
                    }
                }
                for (int i = 0; i < result.getData().get(0).getAttachment().size(); i++) {
                    // A video is an attachment with type 2. Only the first two in list order are
                    // kept.
                    if (result.getData().get(0).getAttachment().get(i).getType() == 2){
                        //加入视频
                        if (video.size() >= 2){
                            break;
                        }
                        video.add(result.getData().get(0).getAttachment().get(i));
                    }
                }
                if (video.size() > 0){
                    ll_video.setVisibility(View.VISIBLE);
                    for (int i = 0; i < video.size(); i++) {
                        if (i == 0){
                            ll_video1.setVisibility(View.VISIBLE);
                            // The thumbnail is fetched by attachment id from the thumbnail
                            // endpoint, not from the file url. detail_video_bg covers loading and
                            // failure.
                            Picasso.get().load("https://tuner.example/attachThumb/" + video.get(i).getId())
                                    .placeholder(R.mipmap.detail_video_bg)
                                    .error(R.mipmap.detail_video_bg)
                                    .into(iv_video1);
                        }else if (i == 1){
                            ll_video2.setVisibility(View.VISIBLE);
                            Picasso.get().load("https://tuner.example/attachThumb/" + video.get(i).getId())
                                    .placeholder(R.mipmap.detail_video_bg)
                                    .error(R.mipmap.detail_video_bg)
                                    .into(iv_video2);
                        }
                    }
                }
                if (photo.size() > 0){
                    ll_photo.setVisibility(View.VISIBLE);
                    // Each row holds two photo slots. Example: 5 photos show rows 1 to 3 (5 > 2
                    // and 5 > 4) and make slots 1 to 5 visible.
                    if (photo.size() > 2){
                        ll_photo2.setVisibility(View.VISIBLE);
                    }
                    if (photo.size() > 4){
                        ll_photo3.setVisibility(View.VISIBLE);
                    }
                    if (photo.size() > 6){
                        ll_photo4.setVisibility(View.VISIBLE);
                    }
                    if (photo.size() > 8){
                        ll_photo5.setVisibility(View.VISIBLE);
                    }
                    // Slot i+1 shows photo i. Unlike the avatar and video loads, these have no
                    // placeholder or error image.
                    for (int i = 0; i < photo.size(); i++) {
                        if (i == 0){
                            iv_image1.setVisibility(View.VISIBLE);
                            Picasso.get().load(photo.get(i).getFile()).into(iv_image1);
                        }else if (i == 1){
                            iv_image2.setVisibility(View.VISIBLE);
                            Picasso.get().load(photo.get(i).getFile()).into(iv_image2);
                        }else if (i == 2){
                            iv_image3.setVisibility(View.VISIBLE);
                            Picasso.get().load(photo.get(i).getFile()).into(iv_image3);
                        }else if (i == 3){
                            iv_image4.setVisibility(View.VISIBLE);
                            Picasso.get().load(photo.get(i).getFile()).into(iv_image4);
                        }else if (i == 4){
                            iv_image5.setVisibility(View.VISIBLE);
                            Picasso.get().load(photo.get(i).getFile()).into(iv_image5);
                        }else if (i == 5){
                            iv_image6.setVisibility(View.VISIBLE);
                            Picasso.get().load(photo.get(i).getFile()).into(iv_image6);
                        }else if (i == 6){
                            iv_image7.setVisibility(View.VISIBLE);
                            Picasso.get().load(photo.get(i).getFile()).into(iv_image7);
                        }else if (i == 7){
                            iv_image8.setVisibility(View.VISIBLE);
                            Picasso.get().load(photo.get(i).getFile()).into(iv_image8);
                        }else if (i == 8){
                            iv_image9.setVisibility(View.VISIBLE);
                            Picasso.get().load(photo.get(i).getFile()).into(iv_image9);
                        }else if (i == 9){
                            iv_image10.setVisibility(View.VISIBLE);
                            Picasso.get().load(photo.get(i).getFile()).into(iv_image10);
                        }
                    }
                }
            }
        }
    }
    private void appaction(int id){
        // The user id comes from stored preferences under key "id", defaulting to 0 when nothing
        // is stored.
        int uid = (int) new SPUtils(this, 0).get("id", 0);
        ActionBean bean = new ActionBean();
        bean.setId(id);
        // Fixed action and type codes are sent along with the shop id and user id.
        bean.setAction(5);
        bean.setType(3);
        bean.setUid(uid);
        Gson gson = new Gson();
        String param = gson.toJson(bean);
        HttpUtil.api().asyncJSONPost(QinGuanDetatilActivity.this,
                "https://tuner.example/api/appaction",
                param, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The reply is only logged; nothing on screen depends on it.
                        String body = response.body().string();
                        Log.d("QinGuanDetatilActivity:", body);
                    }
                });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending UPDATE_UI or ERROR_INFO messages so they don't run against a destroyed
        // activity. A request still in flight can still assign result.
        handler.removeCallbacksAndMessages(null);
    }
    @Override
    public int getLayoutFile() {
        // The layout must contain every view id looked up in initView.
        return R.layout.activity_qinguan_detail;
    }
}
