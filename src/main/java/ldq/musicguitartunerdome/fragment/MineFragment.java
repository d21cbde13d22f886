/*
 * Shows the user's profile page from values cached in shared preferences: name, avatar, gold,
 * points, level progress, membership and daily sign-in state. Taps on the page open other screens.
 * initView finds the views, initEvent wires the clicks and registers a broadcast receiver on the
 * host activity, and initData paints the page from the cache and then asks the server for fresh
 * data if a token is cached. Replies from getLatestUserInfo and userSign arrive on an OkHttp
 * background callback and are parked in the shared result field. The Handler then saves them
 * through SPUtils and repaints the page via updateInfo. The page is fetched again on resume, on
 * becoming visible and after a successful recharge, and the coupon entry also stores the device's
 * city in a second preferences store.
 */
package ldq.musicguitartunerdome.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.activity.CommonActivity;
import ldq.musicguitartunerdome.activity.CommonDetailaActivity;
import ldq.musicguitartunerdome.activity.LoginActivity;
import ldq.musicguitartunerdome.activity.PayActivity;
import ldq.musicguitartunerdome.activity.PersonalActivity;
import ldq.musicguitartunerdome.activity.RuleActivity;
import ldq.musicguitartunerdome.activity.SystemSettingActivity;
import ldq.musicguitartunerdome.base.BaseFragment;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.UserBean;
import ldq.musicguitartunerdome.bean.UserResult;
import ldq.musicguitartunerdome.custom.TipSettingDialog;
import ldq.musicguitartunerdome.util.NewClickableSpan;
import ldq.musicguitartunerdome.util.PermissonUtils;
import ldq.musicguitartunerdome.util.SPUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MineFragment extends BaseFragment {

    private ImageView ivHead;
    private TextView tvName;
    private TextView tvExpirationTime;
    private ImageView ivPay;
    private ImageView ivCoupon;
    private TextView tvVipExplain;
    private ImageView ivMineCourse;
    private TextView tvInviteHint;
    private ImageView ivLevel;
    private RelativeLayout llPerson;
    private RelativeLayout llCollect;
    private RelativeLayout llSetting;
    private RelativeLayout llOrders;
    private RelativeLayout llFeedback;
    private RelativeLayout llFriends;
    private RelativeLayout llAboutUs;
    private LinearLayout llIntegral;
    private LinearLayout llVipArea;
    private LinearLayout llGold;
    private TextView tvIntegral;
    private TextView tvGold;
    private TextView tvBinding;
    private LinearLayout llLoginIn;
    private LinearLayout llLoginOut;
    private TextView tvLogin;
    private ImageView ivVip;
    private ImageView ivHeadBorder;
    private ImageView ivSignin;
    private TextView tvNext;
    private ProgressBar progressBar;
    private String token;
    private String phone;
    /**
     * uid and token are filled only in updateInfo's logged-in branch, and onClick later puts them
     * into the feedback and order page addresses.
     */
    private int uid;
    private int integral;
    /**
     * max and min bound the point range of the current level. With min 100, max 199 and 150
     * points, the bar gets max 100 and progress 50, and the remaining count shown is 199 - 150 + 1
     * = 50.
     */
    private int max;
    private int min;
    private int level;
    private String gold;
    private String nickName;
    /**
     * Written on the OkHttp callback thread and read by checkData on the Handler's thread. Both
     * requests store into it, so checkData applies whichever reply was stored last.
     */
    private UserResult result;
    /**
     * Consumed by whichever of onResume or setUserVisibleHint runs first, so the first appearance
     * relies on the fetch from initData instead of fetching a second time.
     */
    private boolean isFirst = true;
    /**
     * Click lock: onClick clears it before dispatching, and only onResume and the VIP-tag branch
     * set it back. Further taps are ignored until the page resumes, which stops one tap from
     * opening two screens.
     */
    private boolean isClick = true;
    /**
     * Mirrors vip_state == 1 and keeps the VIP tag from opening the purchase page for members.
     */
    private boolean isVip = false;
    /**
     * Created lazily in updateInfo. isLogin and both request methods read it without a null check,
     * so updateInfo must have run before they are called.
     */
    private SPUtils sp;
    /**
     * Holds the next-level text last built by updateInfo, which onClick passes as the invite
     * page's title extra. The level-12 branch does not assign it, so there it keeps its earlier
     * value, or null if none was built.
     */
    private String title;
    private PermissonUtils pu;
    private LocationManager locationManager;

    @Override
    public int getLayoutFile() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initView() {
        pu = new PermissonUtils();

        // Kept for getPosition, which reads the last network fix from it.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        ivHead = (ImageView)findViewById(R.id.iv_head);
        ivLevel = (ImageView) findViewById(R.id.iv_level);
        ivCoupon = (ImageView) findViewById(R.id.iv_coupon);
        ivVip = (ImageView) findViewById(R.id.iv_vip);
        ivMineCourse = (ImageView) findViewById(R.id.iv_mine_course);
        tvVipExplain = (TextView) findViewById(R.id.tv_vip_explain);
        tvExpirationTime = (TextView) findViewById(R.id.tv_expiration_time);
        tvInviteHint = (TextView) findViewById(R.id.tv_invite_hint);
        ivHeadBorder = (ImageView) findViewById(R.id.iv_head_border);
        llIntegral = (LinearLayout)findViewById(R.id.ll_integral);
        llVipArea = (LinearLayout)findViewById(R.id.ll_vip_area);
        llGold = (LinearLayout) findViewById(R.id.ll_glod);
        llLoginIn = (LinearLayout)findViewById(R.id.ll_login_in);
        llLoginOut = (LinearLayout)findViewById(R.id.ll_login_out);
        tvName = (TextView)findViewById(R.id.tv_name);
        ivSignin = (ImageView) findViewById(R.id.iv_sign_in);
        progressBar = (ProgressBar) findViewById(R.id.pb_level);
        tvNext = (TextView) findViewById(R.id.tv_next_level);
        llPerson = (RelativeLayout)findViewById(R.id.ll_personal);
        llCollect = (RelativeLayout)findViewById(R.id.ll_collect);
        llSetting = (RelativeLayout)findViewById(R.id.ll_setting);
        llOrders = (RelativeLayout)findViewById(R.id.ll_orders);
        llFeedback = (RelativeLayout)findViewById(R.id.ll_feedback);
        llFriends = (RelativeLayout)findViewById(R.id.ll_invite_friends);
        llAboutUs = (RelativeLayout)findViewById(R.id.ll_about);
        tvIntegral = (TextView)findViewById(R.id.tv_integral);
        tvGold = (TextView)findViewById(R.id.tv_gold);
        tvBinding = (TextView)findViewById(R.id.tv_binding);
        tvLogin = (TextView)findViewById(R.id.tv_login);
        ivPay =  (ImageView) findViewById(R.id.mine_recharge);

        ivSignin.setOnClickListener(v -> {
            userSign();
        });
        // Two ranges of the invite string become clickable: the character at index 2 and the
        // characters at indexes 8 and 9, because the end index is exclusive. The string must be at
        // least 10 characters long or setSpan throws.
        SpannableStringBuilder style=new SpannableStringBuilder(getResources().getString(R.string.mine_invite));
        style.setSpan(new NewClickableSpan(getContext()), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new NewClickableSpan(getContext()), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, taps on the text would not reach the clickable spans.
        tvInviteHint.setMovementMethod(LinkMovementMethod.getInstance());
        tvInviteHint.setText(style);
    }

    @Override
    public void initEvent() {
        llIntegral.setOnClickListener(this);
        llGold.setOnClickListener(this);
        llPerson.setOnClickListener(this);
        llCollect.setOnClickListener(this);
        llOrders.setOnClickListener(this);
        llSetting.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
        llFriends.setOnClickListener(this);
        llAboutUs.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvName.setOnClickListener(this);
        ivPay.setOnClickListener(this);
        ivCoupon.setOnClickListener(this);
        tvVipExplain.setOnClickListener(this);
        ivMineCourse.setOnClickListener(this);
        ivVip.setOnClickListener(this);
        tvInviteHint.setOnClickListener(this);
        // The receiver is registered on the host activity here and unregistered in onDestroyView,
        // so each call here must be matched by one onDestroyView.
        IntentFilter intentFilter = new IntentFilter(Url.ACTION_LOGIN);
        //注册广播
        getActivity().registerReceiver(broadcastReceiverLogout,intentFilter);
    }

    @Override
    public void initData() {
        // Cached values are painted first so the page shows data while getLatestUserInfo is in
        // flight.
        updateInfo();
        if(isLogin()){
            getLatestUserInfo();
        }
    }

    /**获取用户登录信息*/
    public void updateInfo(){
        if(sp==null){
            sp=new SPUtils(getActivity(),0);
        }
        // Every value below is read from the preferences store, never from result directly.
        // updateUser writes a reply into the store before calling here.
        if(isLogin()){
            uid=(Integer)sp.get("id",0);
            token=(String)sp.get("token","");
            llLoginIn.setVisibility(View.VISIBLE);
            llLoginOut.setVisibility(View.GONE);
            gold = String.valueOf(sp.get("gold",0));
            integral = (Integer)sp.get("integral",0);
            tvGold.setText(gold);
            tvIntegral.setText(String.valueOf(integral));
            nickName = String.valueOf(sp.get("nick_name",""));
            tvName.setText(nickName);
            max = (int)sp.get("max", 0);
            min = (int)sp.get("min", 0);
            level = (int)sp.get("level", 0);
            // Level 12 and above counts as the top: the bar is drawn full, a fixed message
            // replaces the count, and the level image is pinned to 12.
            if (level >= 12) {
                ivLevel.setImageLevel(12);
                progressBar.setMax(100);
                progressBar.setProgress(100);
                tvNext.setText("经验已达到上线");
            } else {
                // The +1 makes the range include both ends, so a level spanning points 100 to 199
                // holds 100 steps.
                progressBar.setMax(max - min + 1);
                progressBar.setProgress(integral - min);
                title = String.format(getResources().getString(R.string.mine_integral_str), String.valueOf(max - integral + 1));
                tvNext.setText(title);
                ivLevel.setImageLevel(level);
            }
            llVipArea.setVisibility(View.VISIBLE);
            ivHeadBorder.setVisibility(View.VISIBLE);
            // Only a stored value of 1 counts as a member; any other value, including the default
            // 0, shows the non-member look.
            isVip = (int)(sp.get("vip_state", 0)) == 1 ? true : false;
            if (isVip) {
                ivHeadBorder.setBackgroundResource(R.mipmap.mine_head_vip);
                ivVip.setBackgroundResource(R.mipmap.vip_tag);
                ivVip.setEnabled(false);
                // The stored time must match yyyy-MM-dd'T'HH:mm:ss. formatTime rewrites it as a
                // year-month-day date with an expiry suffix.
                tvExpirationTime.setText(formatTime((String)sp.get("vip_time","")));
            } else {
                ivHeadBorder.setBackgroundResource(R.mipmap.mine_head);
                ivVip.setBackgroundResource(R.mipmap.vip_tag_default);
                ivVip.setEnabled(true);
                tvExpirationTime.setText("您还未升级成为会员");
            }
            phone =String.valueOf(sp.get("phone",""));
            // An empty cached phone shows the binding prompt in the highlight colour.
            if("".equals(phone)||phone==null){
                tvBinding.setVisibility(View.VISIBLE);
                tvBinding.setTextColor(getResources().getColor(R.color.nav_select_color));
            }

            String image =String.valueOf(sp.get("image",""));
            // An empty path uses the bundled default avatar. Otherwise Picasso loads the image and
            // shows that same default while loading and on error.
            if("".equals(image)||image==null){
                ivHead.setImageResource(R.mipmap.mine_default_head);
            }else{
                Picasso.get().load(image).placeholder(R.mipmap.mine_default_head).error(R.mipmap.mine_default_head).into(ivHead);
            }

            // A true sign flag disables the sign-in button, so userSign cannot be sent again from
            // this page until the flag changes.
            if ((boolean)sp.get("sign", false)) {
                ivSignin.setImageDrawable(getResources().getDrawable(R.mipmap.mine_signed_in));
                ivSignin.setEnabled(false);
            } else {
                ivSignin.setImageDrawable(getResources().getDrawable(R.mipmap.mine_signed_out));
                ivSignin.setEnabled(true);
            }
        }else{
            // Logged-out state: the info and VIP areas are hidden, the counters show dashes and
            // sign-in is enabled again.
            llLoginIn.setVisibility(View.GONE);
            llLoginOut.setVisibility(View.VISIBLE);
            llVipArea.setVisibility(View.INVISIBLE);
            ivHeadBorder.setVisibility(View.GONE);
            tvGold.setText("-");
            tvIntegral.setText("-");
            ivHead.setImageResource(R.mipmap.mine_default_head);
            tvBinding.setTextColor(getResources().getColor(R.color.date_phone_null));
            ivSignin.setImageDrawable(getResources().getDrawable(R.mipmap.mine_signed_out));
            ivSignin.setEnabled(true);
        }
    }

    public Boolean isLogin(){
        // The login state is only whether a non-empty token is cached; the server is not asked
        // here.
        return !"".equals((String)sp.get("token",""));
    }

    @Override
    public void onClick(View v) {
        if(!isClick){
            return;
        }
        // The lock is set before the switch, so any branch that does not release it keeps the page
        // unclickable until onResume.
        isClick = false;
        switch (v.getId()){
            case R.id.iv_coupon:
                // Opens nothing unless checkLocationPermission returns true. The location is read
                // before the login check, so the city is stored even for a logged-out user.
                if(pu.checkLocationPermission(getActivity())){
                    getPosition();
                    if(isLogin()){
                        startActivity(new Intent(context, CommonDetailaActivity.class).putExtra("flag",23).putExtra("url", "https://app.example/page/user/coupon"));
                    }else{
                        startActivity(LoginActivity.class);
                    }
                }
                break;
            case R.id.iv_mine_course :
                if(isLogin()){
                    startActivity(new Intent(context, CommonDetailaActivity.class).putExtra("flag",25).putExtra("url", "https://app.example/page/course/buylist"));
                }else{
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.iv_vip :
                // Members get nothing from this tap, so the lock is released right away rather
                // than waiting for a resume.
                if (!isVip) {
                    startActivity(new Intent(getContext(), CommonDetailaActivity.class).putExtra("flag",22).putExtra("url", "https://app.example/page/vip-page"));
                }
                isClick = true;
                break;
            case  R.id.ll_about:
                startActivity(new Intent(context, RuleActivity.class).putExtra("flag",1));
                break;
            case R.id.ll_collect:
                if(isLogin()){
                    startActivity(new Intent(context, CommonActivity.class).putExtra("flag",3));
                }else{
                    startActivity(LoginActivity.class);
                }

                break;
            case R.id.ll_feedback:
                if(isLogin()){
                    // The relative page address carries the uid and token cached by the last
                    // updateInfo as query parameters.
                    startActivity(new Intent(context, CommonDetailaActivity.class).putExtra("flag",14).putExtra("url","page/feedback?uid="+uid+"&token="+token+"&device=Android"));
                }else{
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.ll_glod :
                startActivity(new Intent(context, RuleActivity.class).putExtra("flag",5));
                break;
            case R.id.ll_integral:
                startActivity(new Intent(context, RuleActivity.class).putExtra("flag",2));
                break;
            case R.id.ll_invite_friends:
            // Both invite entries share one branch and pass the current title text along.
            case R.id.tv_invite_hint :
                if(isLogin()){
                    startActivity(new Intent(context, CommonDetailaActivity.class).putExtra("flag",21).putExtra("url", "https://app.example/page/native/sharemod").putExtra("title",title ));
                }else{
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.ll_orders:
                if(isLogin()){
                    startActivity(new Intent(context, CommonDetailaActivity.class).putExtra("flag",15).putExtra("url","page/user/order?uid="+uid+"&token="+token+"&device=Android"));
                    // The early break leaves the switch just as the one after the if would.
                    break;
                }else{
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.ll_personal:
                if(isLogin()){
                    startActivity(PersonalActivity.class);
                }else{
                    startActivity(LoginActivity.class);
                }
                break;

            case R.id.mine_recharge:
                //充值
                startActivityForResult(new Intent(getActivity(),PayActivity.class),1);
                break;
            case R.id.ll_setting:
                startActivity(SystemSettingActivity.class);
                break;
            case R.id.tv_login:
                startActivity(LoginActivity.class);
                break;
            case R.id.tv_name:
                startActivity(PersonalActivity.class);
                break;
            case R.id.tv_vip_explain :
                startActivity(new Intent(getContext(), CommonDetailaActivity.class).putExtra("flag",24).putExtra("url", "https://app.example/page/vip-page?open=true"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued reply messages so none are handled after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the page releases the click lock set by onClick.
        isClick = true;
        if(isFirst){
            isFirst=false;
        }else{
            // A logged-in user gets a server refresh; otherwise the page is repainted from the
            // cleared cache.
            if(context!=null){
                if(isLogin()){
                    getLatestUserInfo();
                }else{
                    updateInfo();
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible triggers a refresh; hiding the page does nothing.
        if(isVisibleToUser){
            if(isFirst){
                isFirst=false;
            }else{
                if(isLogin()){
                    getLatestUserInfo();
                }else{
                    updateInfo();
                }
            }
        }
    }

    private void getLatestUserInfo(){
        UserBean userBean = new UserBean();
        // Only the cached user id goes into the request body.
        userBean.setId((Integer)sp.get("id",0));
        Gson gson = new Gson();
        String json = gson.toJson(userBean);
        // One Message per request, and each response path sends it at most once.
        Message message = new Message();
        // The callback runs off the main thread, so all UI work is handed to the handler.
        HttpUtil.api().asyncJSONPost(context, "https://app.example/user/getuser", json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                // The reply is compared as a whole with a fixed resource string. arg1 = 1 tells
                // reLogin to repaint in place instead of opening the login screen.
                if(context.getResources().getString(R.string.login_overdue_return).equals(body)){
                    message.what = Url.LOGIN_OVERDUE;
                    message.arg1 = 1;
                    handler.sendMessage(message);
                }else{
                    try {
                        // A reply that fails to parse is only printed, and no message is sent.
                        result = gson.fromJson(body, UserResult.class);
                        message.what = Url.UPDATE_USER_INFO;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates the
     * fragment. This is how background replies become work on that thread.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the fragment has left its activity is dropped.
            if(!isAdded()) return;
            switch (msg.what) {
                case Url.UPDATE_USER_INFO:
                    checkData();
                    break;
                case Url.ERROR_INFO:
                    showToast((String)msg.obj);
                    break;
                case Url.LOGIN_OVERDUE:
                    showToast(getResources().getString(R.string.login_overdue));
                    reLogin(msg.arg1);
                    break;
            }
        }
    };

    private void checkData(){
        // A reply is applied only when both error_code is 0 and error_msg is exactly "ok";
        // otherwise the page stays as it is.
        if(result!=null&&result.getError_code()==0&&"ok".equals(result.getError_msg())){
            updateUser();
        }
    }

    private void updateUser(){
        // The reply is saved into preferences first and then read back by updateInfo, so the page
        // and the cache show the same values.
        sp.updateUser(result,2);
        updateInfo();
    }

    private void userSign() {
        // The body is an empty UserBean with no id set.
        UserBean userBean = new UserBean();
        Gson gson = new Gson();
        String json = gson.toJson(userBean);
        Message message = new Message();
        HttpUtil.api().asyncJSONPost(context, "https://app.example/user/usersign", json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The network error text is shown as a toast through ERROR_INFO.
                message.what = Url.ERROR_INFO;
                message.obj=e.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if(context.getResources().getString(R.string.login_overdue_return).equals(body)){
                    // arg1 stays 0, so reLogin clears the cache and opens the login screen.
                    message.what=Url.LOGIN_OVERDUE;
                    handler.sendMessage(message);
                }else{
                    try {
                        // The sign-in reply goes through the same UPDATE_USER_INFO path, so the
                        // whole page, including the sign flag, is rewritten from it.
                        result = gson.fromJson(body, UserResult.class);
                        message.what=Url.UPDATE_USER_INFO;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        });
    }

    /**重新登陆*/
    private void reLogin(int flag){
        // Clearing the store removes the token, so isLogin turns false for every later check.
        sp.clear();
        if(flag==1){
            updateInfo();
        }else{
            startActivity(LoginActivity.class);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the recharge request from onClick; a cancelled payment triggers no refetch.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getLatestUserInfo();
        }
    }

    private String formatTime(String time) {
        // Input pattern for the stored expiry time; a second pattern builds the displayed date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date = null;
        String times = null;
        try {
            date = sdf.parse(time);
            sdf = new SimpleDateFormat("yyyy年MM月dd日");
            times = sdf.format(date)+"到期";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Returns null when the input does not parse.
        return times;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field is initialised at declaration, so this check always passes here.
        if(broadcastReceiverLogout != null) {
            context.unregisterReceiver(broadcastReceiverLogout);
        }
    }

    /**退出接受广播*/
    BroadcastReceiver broadcastReceiverLogout = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type reads as 0 and still shows the toast; only -1 repaints silently.
            int type = intent.getIntExtra("type", 0);
            updateInfo();
            if (type != -1){
                Toast.makeText(getActivity(), intent.getExtras().getString("data"), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //定位权限
        if(requestCode == PermissonUtils.LOCATION_CODE){
            // Both fine and coarse location must be granted before the position is read.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                getPosition();
            }else{
                if(!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),permissions[0])){//勾选不在提示时条用
                    TipSettingDialog tipSettingDialog=new TipSettingDialog();
                    tipSettingDialog.show(getActivity(),requestCode);
                }
            }
        }
    }

    /**
     * Last coordinates read by getPosition; they stay 0 until a fix is found.
     */
    private double latitude = 0;
    private double longitude = 0;
    private String currentCity = "";
    private void getPosition(){
        // Returns only when both permissions are denied, so either one alone is enough to go on.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(),  Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Uses the cached network fix only and does not request a new one. A null fix leaves the
        // stored city unchanged.
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            updateLocation(new double[]{latitude,longitude});
        }
    }

    private void updateLocation(double[] latLng) {
        // The only caller passes two values, latitude then longitude.
        if (latLng.length > 0) {
            Geocoder gcd = new Geocoder(getActivity().getApplicationContext());
            List<Address> addresses = null;
            try {
                //根据经纬度逆地址解析
                addresses = gcd.getFromLocation(latLng[0], latLng[1], 1);
            } catch (IOException e) { }
            if (addresses != null && addresses.size() > 0) {
                // 关于地址的信息都放在Address中，调用相关方法获取即可
                String state = addresses.get(0).getSubAdminArea();
                if (state == null || "".equals(state)) {
                    currentCity = addresses.get(0).getLocality();
                } else {
                    if(state.indexOf("市") != -1) {
                        currentCity = state;
                    } else {
                        if(addresses.get(0).getLocality() != null && addresses.get(0).getLocality().indexOf("市") != -1){
                            currentCity = addresses.get(0).getLocality();
                        } else {
                            currentCity = state;
                        }
                    }
                }
                // Store 1 is separate from store 0, which holds the login data. commit writes the
                // city under CURRENT_CITY.
                SPUtils spUtils = new SPUtils(getActivity(), 1);
                spUtils.put(Url.CURRENT_CITY, currentCity);
                spUtils.commit();
            }
        }
    }
}
