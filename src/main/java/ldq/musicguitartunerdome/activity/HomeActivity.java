/*
 * Hosts a three-page ViewPager kept in step with a RadioGroup tab bar, and at start fires
 * asynchronous JSON POSTs for a pop-up ad, image and video ad lists and a user operation count.
 * OkHttp callbacks run off the main thread, so each stores its parsed result in a field and posts
 * a Message to the handler, which reads that field on the main thread. A login broadcast closes
 * the ad dialog or opens a recommendation-code dialog. Pressing back twice within two seconds ends
 * the process.
 */
package ldq.musicguitartunerdome.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.adapter.FragmentPagerAdapters;
import ldq.musicguitartunerdome.base.BaseActivity;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.AdvertisementBean;
import ldq.musicguitartunerdome.bean.AdvertisementResult;
import ldq.musicguitartunerdome.bean.AdvertisementVideoResult;
import ldq.musicguitartunerdome.bean.HomeAdaBean;
import ldq.musicguitartunerdome.bean.HomeAdaResult;
import ldq.musicguitartunerdome.bean.TypeBean;
import ldq.musicguitartunerdome.bean.UserBean;
import ldq.musicguitartunerdome.bean.UserResult;
import ldq.musicguitartunerdome.fragment.FlutterFragment;
import ldq.musicguitartunerdome.fragment.MineFragment;
import ldq.musicguitartunerdome.fragment.TuneUpFragment;
import ldq.musicguitartunerdome.util.SPUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
    // 第一：默认初始显示的页面
    private ViewPager viewPager;
    //    radiobutton
    private RadioGroup rgLayout;
    private RadioButton rbBtn1;
    private RadioButton rbBtn2;
    private RadioButton rbBtn3;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long exitTime = 0;
    private  int INSTALL_APK_REQUESTCODE = 1;
    //    总的fragment集合
    private ArrayList<Fragment> fragmentList;
    /**
     * dialog is the recommendation-code dialog and adDialog the pop-up ad; both are closed in
     * onDestroy.
     */
    private AlertDialog dialog, adDialog;
    /**
     * Parsed reply to the recommendation-code request, written by the OkHttp callback and read by
     * checkData.
     */
    private UserResult result;
    /**
     * tokenSp reads "token" from store 0; spUtils (store 1) holds area, city and the cached ad
     * JSON.
     */
    private SPUtils tokenSp, spUtils;

    // 广告视频
    private AdvertisementVideoResult videoAdResult;
    private AdvertisementResult adResult;
    /**
     * Raw response bodies, kept so the exact server text can be cached and compared rather than a
     * re-serialized copy.
     */
    private String strJson, strJsonVideo;
    private HomeAdaResult homeAdResult;
    /**
     * Set by getStartTimes just before showAdaDialog reads it.
     */
    private boolean isFirstStart;

    /**
     * Shared statically; the ad requests strip 省 and 市 from area in place, and onResume reloads
     * the stored value.
     */
    public static String area, city;


    /**
     * Weak static handle set in initView, so other code can reach this activity without keeping it
     * alive.
     */
    public static WeakReference<HomeActivity> sRef;

    @Override
    public int getLayoutFile() {
        return R.layout.activity_home;
    }


    @Override
    public void initSetting() {
        // Empty strings are the defaults when no area or city has been stored.
        spUtils = new SPUtils(this, 1);
        area = (String) spUtils.get(Url.CURRENT_AREA, "");
        city = (String) spUtils.get(Url.CURRENT_CITY, "");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so a value stored while this screen was hidden is picked up.
        area = (String) spUtils.get(Url.CURRENT_AREA, "");
        city = (String) spUtils.get(Url.CURRENT_CITY, "");
    }

    @Override
    public void initView() {
        sRef = new WeakReference<>(this);

        //默认initView初始显示的页面
        viewPager = findViewById(R.id.viewpager);
        rgLayout = findViewById(R.id.rg_tab);
        rbBtn1 = findViewById(R.id.rb_btn1);
        rbBtn2 = findViewById(R.id.rb_btn2);
        rbBtn3 = findViewById(R.id.rb_btn3);
        fragmentList = new ArrayList<>();

        // Page order 0, 1, 2 must match the radio-button order, because onClick, onNewIntent and
        // onPageSelected map by index.
        fragmentList.add(FlutterFragment.instance("flutter"));
        fragmentList.add(new TuneUpFragment());
        fragmentList.add(new MineFragment());

        viewPager.setAdapter(new FragmentPagerAdapters(getSupportFragmentManager(), fragmentList));
        // false jumps straight to the page without the scroll animation.
        viewPager.setCurrentItem(0, false);
        // A limit of 3 is at least pages minus one (2), so no page is destroyed when another is
        // shown.
        viewPager.setOffscreenPageLimit(3);// 显示Fragment的数量

        // 管理页面
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Assumes the group's child at index i is the button for page i; any extra child
                // in the group would shift this mapping.
                rgLayout.check(rgLayout.getChildAt(position).getId());
            }

            /**
             *
             * @param state int 滑动状态 0：什么都没做 1：正在滑动  2:滑动完成
             */
            @Override
            public void onPageScrollStateChanged(int state) {

                // Logging only; the scroll state changes nothing else.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    Log.e("---", "----------->>>>>>> 什么都没做");
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    Log.e("---", "----------->>>>>>> 正在滑动");
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    Log.e("---", "----------->>>>>>> 滑动完毕");
                }
            }
        });

        //设置每个按钮的点击事件
        rbBtn1.setOnClickListener(this);
        rbBtn2.setOnClickListener(this);
        rbBtn3.setOnClickListener(this);
        // Checks the first tab so the bar matches page 0 set above.
        rgLayout.check(rbBtn1.getId());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a "page" extra of 2 acts, and it selects index 1, the second page; a missing extra
        // (default 0) or any other value leaves the current page.
        if (2 == intent.getIntExtra("page", 0)) {
            viewPager.setCurrentItem(1, false);
            rgLayout.check(rgLayout.getChildAt(1).getId());
        }
    }

    @Override
    public void initEvent() {
        // All four requests are asynchronous, so their responses can reach the handler in any
        // order.
        showAdvertisementDialog(isLogin());
        getImageAdInfo();
        getVideoAdInfo();
        operationCnt();
    }

    @Override
    public void initData() {
        // 登录广播
        IntentFilter mIntentFilter = new IntentFilter(Url.ACTION_LOGIN);
        // Registered here and unregistered in onDestroy; the two must stay paired.
        registerReceiver(broadcastReceiver, mIntentFilter);
    }


    @Override
    public void onClick(View v) {
        // Checks the tapped button first so the bar state does not depend on the page-change
        // callback.
        rgLayout.check(v.getId());
        switch (v.getId()) {
            case R.id.rb_btn1:
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.rb_btn2:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.rb_btn3:
                viewPager.setCurrentItem(2, false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed so none remains attached to the window of a destroyed activity.
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
        if (adDialog != null) {
            adDialog.dismiss();
        }
        unregisterReceiver(broadcastReceiver);

        // Drops queued messages so none is handled after destroy.
        handler.removeCallbacksAndMessages(null);
    }
    /**
     * Created with the activity, so it runs on the main thread's looper; what 1 routes by arg1 (1
     * image ads, 2 video ads), what 2 handles the code reply. Being case labels, Url.ERROR_INFO
     * and Url.UPDATE_ADA_PICTURE are distinct constants other than 1 and 2.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.arg1 == 1) {
                        updateUI();
                    } else if (msg.arg1 == 2) {
                        updateVideoAd();
                    }
                    break;
                case 2:
                    checkData();
                    break;
                case Url.ERROR_INFO:
                    showToast((String) msg.obj);
                    break;
                case Url.UPDATE_ADA_PICTURE:
                    showAdaDialog();
                    break;
            }
        }
    };


    @Override
    //    点击返回，退出程序
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at 10000 ms shows the toast; one at 11500 ms (gap 1500, not over
            // 2000) exits; one at 13000 ms instead (gap 3000) would show the toast again and
            // restart the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Returning true consumes back so the default finish does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //    推荐码提示框
    private void showDialogCode() {
        // Confirm sends the trimmed text to setCode; the dialog stays open until checkData sees
        // success or the user taps cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);//自定义AlertDialog
        View view = getLayoutInflater().inflate(R.layout.dialog_edit_view, null);//自定义布局
        EditText et_code = view.findViewById(R.id.et_code);
        ImageView ivConfirm = view.findViewById(R.id.iv_confirm);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        builder.setView(view);
        builder.setCancelable(true);
        dialog = builder.create();
        // Transparent window background so only the custom layout's own shape shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Outside taps do nothing, but back still cancels because the dialog is cancelable.
        dialog.setCanceledOnTouchOutside(false);// 外部不可点击
        dialog.show();
        ivConfirm.setOnClickListener(v -> {
            String code = et_code.getText().toString().trim();
            setCode(code);
        });

        tvCancel.setOnClickListener(v -> {
            if (dialog != null) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
    }

    private void setCode(String code) {
        // Length is checked after trim, so "123" or "12345" only shows the toast and sends
        // nothing.
        if (code.length() != 4) {
            showToast("请输入4位推荐码");
        } else {
            UserBean bean = new UserBean();
            bean.setFrom_code(code);
            Gson gson = new Gson();
            String json = gson.toJson(bean);

            // One Message per request; whichever callback runs fills and sends it.
            Message message = new Message();
            HttpUtil.api().asyncJSONPost(this, Url.SET_RECOMMEND_CODE, json, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures reach the user as a toast of the exception message.
                    message.what = Url.ERROR_INFO;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String strJson = response.body().string();
                    try {
                        // The parsed reply goes to the field and what 2 makes the handler call
                        // checkData on the main thread; a parse failure is only printed, so the
                        // user sees nothing.
                        result = gson.fromJson(strJson, UserResult.class);
                        message.what = 2;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        }
    }

    /**
     * Success needs both error code 0 and message "ok"; any other reply toasts the server's
     * message, and a null result does nothing.
     */
    private void checkData() {
        if (result != null) {
            if (result.getError_code() == 0 && "ok".equals(result.getError_msg())) {
                showToast("设置成功");
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            } else {
                showToast(result.getError_msg());
            }
        }
    }

    private void getImageAdInfo() {

        AdvertisementBean bean = new AdvertisementBean();
        // Requests page 1 with up to 10 rows, sorted descending.
        bean.setPage(1);
        bean.setRow(10);
        bean.setSort("desc");

        List<AdvertisementBean.KeyArrBean> list = new ArrayList<>();

        AdvertisementBean.KeyArrBean bean1 = new AdvertisementBean.KeyArrBean();
        // Each KeyArrBean pairs a condition with its value; pname and area_type carry the or flag,
        // and how the conditions combine is left to the server.
        bean1.setKeyword(" enable = ?");
        bean1.setValue("1");
        list.add(bean1);

        AdvertisementBean.KeyArrBean bean3 = new AdvertisementBean.KeyArrBean();
        bean3.setKeyword(" pname = ?");
        if (!TextUtils.isEmpty(area)) {
            // Removes every 省 and 市 character and writes back to the static area, e.g. "广东省"
            // becomes "广东" and "北京市" becomes "北京".
            area = area.replace("省", "");
            area = area.replace("市", "");
            bean3.setValue(area);
        } else {
            // With no area the pname condition is still sent, with an empty value.
            bean3.setValue("");
        }
        bean3.setOr(true);
        AdvertisementBean.KeyArrBean bean4 = new AdvertisementBean.KeyArrBean();
        bean4.setKeyword(" area_type = ?");
        bean4.setValue("1");
        bean4.setOr(true);
        AdvertisementBean.KeyArrBean bean5 = new AdvertisementBean.KeyArrBean();
        bean5.setKeyword(" type = ?");
        bean5.setValue("1");

        list.add(bean3);
        list.add(bean4);
        list.add(bean5);

        bean.setKey_arr(list);

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String json = gson.toJson(bean);

        Message message = new Message();
        HttpUtil.api().asyncJSONPost(this, Url.ADVERTISINGS_LIST, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Raw body kept in strJson so updateUI caches the server text verbatim.
                strJson = response.body().string();
                Log.d("HomeActivity:", strJson);
                try {
                    adResult = gson.fromJson(strJson, AdvertisementResult.class);
                    message.what = 1;
                    message.arg1 = 1;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same query as getImageAdInfo except type 4, and unlike it a failure is shown as a toast.
     */
    private void getVideoAdInfo() {

        AdvertisementBean bean = new AdvertisementBean();
        bean.setPage(1);
        bean.setRow(10);
        bean.setSort("desc");

        List<AdvertisementBean.KeyArrBean> list = new ArrayList<>();

        AdvertisementBean.KeyArrBean bean1 = new AdvertisementBean.KeyArrBean();
        bean1.setKeyword(" enable = ?");
        bean1.setValue("1");
        list.add(bean1);

        AdvertisementBean.KeyArrBean bean3 = new AdvertisementBean.KeyArrBean();
        bean3.setKeyword(" pname = ?");
        if (!TextUtils.isEmpty(area)) {
            area = area.replace("省", "");
            area = area.replace("市", "");
            bean3.setValue(area);
        } else {
            bean3.setValue("");
        }
        bean3.setOr(true);
        AdvertisementBean.KeyArrBean bean4 = new AdvertisementBean.KeyArrBean();
        bean4.setKeyword(" area_type = ?");
        bean4.setValue("1");
        bean4.setOr(true);
        AdvertisementBean.KeyArrBean bean5 = new AdvertisementBean.KeyArrBean();
        bean5.setKeyword(" type = ?");
        bean5.setValue("4");

        list.add(bean3);
        list.add(bean4);
        list.add(bean5);

        bean.setKey_arr(list);

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String json = gson.toJson(bean);

        Message message = new Message();
        HttpUtil.api().asyncJSONPost(this, Url.ADVERTISINGS_LIST, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message.what = Url.ERROR_INFO;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                strJsonVideo = response.body().string();
                try {
                    videoAdResult = gson.fromJson(strJsonVideo, AdvertisementVideoResult.class);
                    message.what = 1;
                    message.arg1 = 2;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks for at most one row; the visible_type value depends on login state, per the comment
     * below.
     */
    private void showAdvertisementDialog(boolean isLogin) {
        //  新增轮播弹顶层dialog


        HomeAdaBean bean = new HomeAdaBean();
        bean.setPage(1);
        bean.setRow(1);
        bean.setSort("desc");

        List<HomeAdaBean.KeyArrBean> list = new ArrayList<>();

        HomeAdaBean.KeyArrBean bean1 = new HomeAdaBean.KeyArrBean();
        bean1.setKeyword(" visible_type = ?");

        if (isLogin) {
            bean1.setValue("2");  //1=未登录 2=登录显示
        } else {
            bean1.setValue("1");
        }
        list.add(bean1);

        HomeAdaBean.KeyArrBean bean2 = new HomeAdaBean.KeyArrBean();
        bean2.setKeyword(" enable = ?");
        bean2.setValue("1");
        list.add(bean2);

        bean.setKey_arr(list);

        Gson gson = new Gson();
        String json = gson.toJson(bean);

        Message message = new Message();
        HttpUtil.api().asyncJSONPost(this, Url.HOME_ADVERTISEMENT, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strJson = response.body().string();
                try {
                    homeAdResult = gson.fromJson(strJson, HomeAdaResult.class);
                    // UPDATE_ADA_PICTURE makes the handler call showAdaDialog on the main thread.
                    message.what = Url.UPDATE_ADA_PICTURE;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Overwrites the cached image ad JSON on every successful reply; failed or non-"ok" replies
     * leave the cache as is.
     */
    private void updateUI() {
        if (adResult != null) {
            if (adResult.getError_code() == 0 && "ok".equals(adResult.getError_msg())) {
                spUtils.put(Url.LOCAL_AD_NAME, strJson);
                spUtils.commit();
            }
        }
    }

    private void updateVideoAd() {
        if (videoAdResult != null) {
            if (videoAdResult.getError_code() == 0 && "ok".equals(videoAdResult.getError_msg())) {
                //增加判断，如果返回数据和存储数据无差，不做刷新
                String temSp = (String) spUtils.get(Url.LOCAL_AD_VIDEO, "");
                // Writes only when the new body differs from the cached text, so an identical
                // reply causes no commit.
                if (!TextUtils.equals(temSp, strJsonVideo)) {
                    spUtils.put(Url.LOCAL_AD_VIDEO, strJsonVideo);
                    spUtils.commit();
                }
            }
        }
    }

    /**
     * Sent only when a non-empty token is stored; the reply is just logged and changes no state.
     */
    private void operationCnt() {
        tokenSp = new SPUtils(this, 0);
        String token = (String) tokenSp.get("token", "");
//        用户已登录时，会确认计数用户操作信息
        if (!"".equals(token)) {
            TypeBean bean = new TypeBean();
            bean.setType(1);

            Gson gson = new Gson();
            String json = gson.toJson(bean);

            HttpUtil.api().asyncJSONPost(this, Url.USER_OPERATIONCOUNTS, json, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String strJson = response.body().string();
                    Log.d("HomeActivity:", strJson);
                }
            });

        }
    }

    // 第二：弹框
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the login started from the ad image; a successful login closes the ad
        // dialog that stayed open for it.
        if (requestCode == 2) {
            Log.d("HomeActivity", String.valueOf(resultCode));
            if (resultCode == RESULT_OK) {
                if (adDialog != null) {
                    adDialog.dismiss();
                    adDialog.cancel();
                }
            }
        }
    }

    /**
     * Reads the token fresh on each call, so a login or logout elsewhere is seen immediately; an
     * empty token means logged out.
     */
    public Boolean isLogin() {
        String token = (String) new SPUtils(this, 0).get("token", "");
        if ("".equals(token)) {
            return false;
        } else {
            return true;
        }
    }

    private void showAdaDialog() {
        // Requires error code 0 and message "ok"; since getStartTimes runs before the data check,
        // an empty data list still uses up the first-start flag.
        if ("ok".equals(homeAdResult.getError_msg()) && 0 == homeAdResult.getError_code()) {
            // This must run before the branch below reads isFirstStart. The first call reads true
            // and stores false, so every later launch reads false.
            getStartTimes();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);     //  新增轮播弹顶层dialog
            View view = getLayoutInflater().inflate(R.layout.dialog_advertising_home, null);//自定义布局
            TextView ivCloseDialog = view.findViewById(R.id.iv_close_dialog);
            ImageView ivBgPic = view.findViewById(R.id.iv_bgpic);
//            设置透明度
            ivCloseDialog.setAlpha(0.6f);
            builder.setView(view);
            builder.setCancelable(true);

            // Only the first data item is shown; an empty list shows no dialog.
            if (homeAdResult.getData().size() > 0) {

                // An empty image string skips the Glide load and leaves the image view as
                // inflated.
                if (!"".equals(homeAdResult.getData().get(0).getImage())) {
                    Glide.with(this).load(homeAdResult.getData().get(0).getImage()).into(ivBgPic);
                }

                // Any earlier ad dialog is closed before the field is replaced, so only one is
                // tracked.
                if (adDialog != null) {
                    adDialog.dismiss();
                    adDialog.cancel();
                }
                adDialog = builder.create();
                adDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                adDialog.setCanceledOnTouchOutside(false);// 外部不可点击
                // After show, the close control appears after 1000 ms on a first start or when
                // logged in; otherwise the dialog is made non-cancelable, back cannot close it,
                // and the control keeps its layout visibility.
                adDialog.show();

                // 第一次启动时，延迟1秒显示关闭按钮
                if (isFirstStart) {
                    // This Handler is made on the main thread, so the delayed visibility change
                    // runs there.
                    new Handler().postDelayed(() -> {
                        ivCloseDialog.setVisibility(View.VISIBLE);
                    }, 1000);

                } else if (isLogin()) {
                    // 非第一次但已登录，延迟1秒显示关闭按钮
                    new Handler().postDelayed(() -> {
                        ivCloseDialog.setVisibility(View.VISIBLE);
                    }, 1000);
                } else {
                    // 非第一次且未登录，弹框不可取消
                    adDialog.setCancelable(false);
                }


                ivCloseDialog.setOnClickListener(v -> {
                    if (adDialog != null) {
                        adDialog.dismiss();
                        adDialog.cancel();
                    }
                });


                // Logged in: opens the detail screen for the first item and closes the dialog.
                // Logged out: starts login with request code 2 and keeps the dialog until
                // onActivityResult or the login broadcast closes it.
                ivBgPic.setOnClickListener(v -> {
                    if (isLogin()) {
                        // Example: action 1 gives flag 16, any other action such as 2 gives 17.
                        int flag = homeAdResult.getData().get(0).getAction() == 1 ? 16 : 17;
                        startActivity(new Intent(this, CommonDetailaActivity.class)
                                .putExtra("flag", flag)
                                .putExtra("id", homeAdResult.getData().get(0).getId())
                                .putExtra("title", homeAdResult.getData().get(0).getTitle())
                                .putExtra("adUrl", homeAdResult.getData().get(0).getUrl())
                                .putExtra("action", homeAdResult.getData().get(0).getAction())
                                .putExtra("thumbnail", homeAdResult.getData().get(0).getThumbnail()));
                        if (adDialog != null) {
                            adDialog.dismiss();
                            adDialog.cancel();
                        }
                    } else {
                        startActivityForResult(new Intent(this, LoginActivity.class), 2);

                    }
                });
            }
        }
    }

    private void getStartTimes() {
        SPUtils timerSp = new SPUtils(this, 1);
        // A missing key reads as true, so only a store that already holds false reads false.
        isFirstStart = (boolean) timerSp.get("isFirstStart", true);
        if (isFirstStart) {
            timerSp.put("isFirstStart", false);
            timerSp.commit();
        }
    }

    // 登录广播：关闭广告弹框，或延迟弹出推荐码输入框
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Type 1 closes the ad dialog; other types leave it open.
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                if (adDialog != null) {
                    adDialog.dismiss();
                    adDialog.cancel();
                }
            }
            // A true "showCode" extra opens the recommendation-code dialog after a 1000 ms delay.
            if (intent.getExtras().getBoolean("showCode")) {
                Handler delayHandler = new Handler(msg -> {
                    showDialogCode();
                    return false;
                });
                delayHandler.sendEmptyMessageDelayed(0, 1000);
            }

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Logged for every request code.
        Log.i("requestCode", String.valueOf(requestCode));
        // On Android 6.0 and later the result goes to the fragment on the current page, using the
        // shared index of fragmentList and the pager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 将获取权限的结果交给对应fragment处理
            fragmentList.get(viewPager.getCurrentItem()).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


}
