/*
 * Shows the signed-in user's profile and lets the user edit it, using values cached through
 * SPUtils. Each row either opens another activity with a flag or offers choices in a PopWindow.
 * Gender and study-time choices send a full UserBean, built mostly from the cache, to modifyuser.
 * Network callbacks store the parsed reply in the shared fields result or uploadResult, then post
 * a Message to handler, which calls checkData, uploadHead or reLogin. The avatar path runs
 * takeSuccess → uploadPhoto → uploadHead → updateHead → checkData, and an "authlogin" broadcast
 * stores open_id and resends the profile the same way.
 */
package ldq.musicguitartunerdome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.UploadResult;
import ldq.musicguitartunerdome.bean.UserBean;
import ldq.musicguitartunerdome.bean.UserResult;
import ldq.musicguitartunerdome.util.SPUtils;
import ldq.musicguitartunerdome.widget.PopWindow;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 个人信息activity
 */

public class PersonalActivity extends TakePhotoActivity implements OnClickListener, TakePhoto.TakeResultListener {
    /**
     * The ll_* rows only receive clicks; iv_head and the tv_* views show values that updateInfo
     * reads back from preferences.
     */
    private ImageView iv_back;
    private LinearLayout ll_head;
    private LinearLayout ll_name;
    private LinearLayout ll_sex;
    private LinearLayout ll_age;
    private LinearLayout ll_phone;
    private LinearLayout ll_city;
    private LinearLayout ll_pass;
    private LinearLayout ll_code;
    private LinearLayout ll_account_wx;
    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_sex;
    private TextView tv_age;
    private TextView tv_phone;
    private TextView tv_city;
    private TextView tv_code;
    private TextView tv_account_wx;
    /**
     * Camera target, created once in initView with a millisecond-timestamp name in the external
     * cache directory, so each activity instance captures into a new file.
     */
    private File file;
    private Uri uri;
    /**
     * Reassigned by several methods; getLatestUserInfo and reLogin use it without creating it, so
     * updateInfo must have run first, as initData and onResume ensure.
     */
    private SPUtils sp;
    /**
     * Written by every profile callback just before it posts UPDATE_USER_INFO, so checkData acts
     * on whichever reply was stored last.
     */
    private UserResult result;
    /**
     * Written by the upload callback just before UPDATE_USER_HEAD, then read by uploadHead.
     */
    private UploadResult uploadResult;
    private ReceiveBroadCast receiveBroadCast;
    private IWXAPI api;

    /**
     * Gender choice: 1 for 男 and 2 for 女, set just before updateUserInfo(1) reads it.
     */
    private int gender;
    /**
     * Study time in months: 6, 12, 24 or 36, and 48 for the "more than 3 years" choice; set just
     * before updateUserInfo(2).
     */
    private int qinage;
    private String phone;
    /**
     * Avatar URL, loaded from preferences by updateInfo and replaced by the uploaded URL in
     * uploadHead; updateHead sends whatever value it holds.
     */
    private String head;
    /**
     * Cached recommendation code; the code row only opens an editor while this is empty.
     */
    private String fromCode;
    /**
     * Set from preferences by updateInfo and overwritten by the broadcast receiver when a WeChat
     * authorization returns.
     */
    private String openid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must come before initEvent, because listeners attach to the views it looks up;
        // initData comes last because updateInfo fills those views and sets sp.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.nav_bg_color), true);
        initView();
        initEvent();
        initData();
    }

    /**
     * A single Toast is reused, so a new message replaces the one on screen instead of queuing
     * behind it.
     */
    private Toast toast = null;

    public void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Created with no Looper argument during activity construction, so it is bound to the main
     * thread; callbacks post here so view updates and preference writes happen on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Url.UPDATE_USER_INFO:
                    checkData();
                    break;
                case Url.ERROR_INFO:
                    showToast((String) msg.obj);
                    break;
                case Url.UPDATE_USER_HEAD:
                    uploadHead();
                    break;
                case Url.LOGIN_OVERDUE://重新登录
                    showToast(getResources().getString(R.string.login_overdue));
                    reLogin();
                    break;
            }
        }
    };

    public void initView() {
        iv_back = findViewById(R.id.iv_back);
        ll_head = findViewById(R.id.ll_head);
        ll_name = findViewById(R.id.ll_name);
        ll_sex = findViewById(R.id.ll_sex);
        ll_age = findViewById(R.id.ll_age);
        ll_phone = findViewById(R.id.ll_phone);
        ll_city = findViewById(R.id.ll_city);
        ll_pass = findViewById(R.id.ll_pass);
        ll_code = findViewById(R.id.ll_code);
        ll_account_wx = findViewById(R.id.ll_account_wx);
        iv_head = findViewById(R.id.iv_head);
        tv_name = findViewById(R.id.tv_name);
        tv_sex = findViewById(R.id.tv_sex);
        tv_age = findViewById(R.id.tv_age);
        tv_phone = findViewById(R.id.tv_phone);
        tv_city = findViewById(R.id.tv_city);
        tv_code = findViewById(R.id.tv_code);
        tv_account_wx = findViewById(R.id.tv_account_wx);
        // File 的作用就是来保持图片
        file = new File(getExternalCacheDir(), System.currentTimeMillis() + ".png");
        // 转换Uri；将文件转换成Uri
        uri = Uri.fromFile(file);
    }

    /**
     * Registers the "authlogin" receiver, which onDestroy unregisters, and routes all row clicks
     * to onClick.
     */
    public void initEvent() {
        //注册广播
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("authlogin");
        // From Android 13, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app;
        // older versions instead accept only senders holding the package-scoped authlogin
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiveBroadCast, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiveBroadCast, filter, getPackageName() + ".permission.authlogin", null);
        }

        iv_back.setOnClickListener(this);
        ll_head.setOnClickListener(this);
        ll_name.setOnClickListener(this);
        ll_sex.setOnClickListener(this);
        ll_age.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
        ll_city.setOnClickListener(this);
        ll_pass.setOnClickListener(this);
        ll_code.setOnClickListener(this);
        ll_account_wx.setOnClickListener(this);
    }

    /**
     * Shows cached values at once, then asks the server for the latest profile; getLatestUserInfo
     * reads the user id through the sp that updateInfo has just set.
     */
    public void initData() {
        updateInfo();
        getLatestUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (file != null) {
            file = null;
        }
        // Unregistering here pairs with initEvent; removing handler messages drops replies already
        // queued, so they do not run checkData or start LoginActivity after destroy.
        unregisterReceiver(receiveBroadCast);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // Rows that open other activities rely on onResume → updateInfo to show the edited value
        // once the user returns.
        switch (v.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.ll_head://头像
                // Each choice dismisses the popup first, then starts either a gallery pick or a
                // camera capture; both set compression through configCompress before picking.
                PopWindow headWindow = new PopWindow(PersonalActivity.this);
                headWindow.addButton("相册", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        headWindow.dismiss();
                        selectPhoto(getTakePhoto());
                    }
                });
                headWindow.addButton("相机", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        headWindow.dismiss();
                        TakePhoto(getTakePhoto());
                    }
                });
                headWindow.showAtLocation();
                break;
            case R.id.ll_name://姓名
                Intent intent_name = new Intent(PersonalActivity.this, NameActivity.class);
                // The flag tells the opened screen which field is meant: this class sends 1 from
                // the name row, 2 from the city row and 3 from the recommendation code row.
                intent_name.putExtra("flag", 1);
                startActivity(intent_name);
                break;
            case R.id.ll_sex://性别
                PopWindow sexWindow = new PopWindow(PersonalActivity.this);
                sexWindow.addButton("男", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sexWindow.dismiss();
                        // Key 1 makes updateUserInfo take gender from this field and study time
                        // from preferences.
                        gender = 1;
                        updateUserInfo(1);
                    }
                });
                sexWindow.addButton("女", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sexWindow.dismiss();
                        gender = 2;
                        updateUserInfo(1);
                    }
                });
                sexWindow.showAtLocation();
                break;
            case R.id.ll_age://学琴年限
                PopWindow ageWindow = new PopWindow(PersonalActivity.this);
                ageWindow.addButton("6个月以内", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ageWindow.dismiss();
                        // Key 2 makes updateUserInfo take qinage from this field and gender from
                        // preferences.
                        qinage = 6;
                        updateUserInfo(2);
                    }
                });
                ageWindow.addButton("1年以内", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ageWindow.dismiss();
                        qinage = 12;
                        updateUserInfo(2);
                    }
                });
                ageWindow.addButton("2年以内", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ageWindow.dismiss();
                        qinage = 24;
                        updateUserInfo(2);
                    }
                });
                ageWindow.addButton("3年以内", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ageWindow.dismiss();
                        qinage = 36;
                        updateUserInfo(2);
                    }
                });
                ageWindow.addButton("3年以上", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ageWindow.dismiss();
                        qinage = 48;
                        updateUserInfo(2);
                    }
                });

                ageWindow.showAtLocation();
                break;
            case R.id.ll_phone://手机号
                Intent intent_phone = new Intent(PersonalActivity.this, CodeActivity.class);
                // CodeActivity gets flag 3 from the phone row and flag 5 from the password row.
                intent_phone.putExtra("flag", 3);
                startActivity(intent_phone);
                break;
            case R.id.ll_city://城市
                Intent intent_city = new Intent(PersonalActivity.this, NameActivity.class);
                intent_city.putExtra("flag", 2);
                startActivity(intent_city);
                break;
            case R.id.ll_pass://密码
                Intent intent = new Intent(PersonalActivity.this, CodeActivity.class);
                intent.putExtra("flag", 5);
                startActivity(intent);
                break;
            case R.id.ll_code://推荐码
                // fromCode comes from String.valueOf over the cached value, so a stored code of
                // any length blocks editing and shows a toast instead.
                if ("".equals(fromCode)) {
                    Intent intent_code = new Intent(PersonalActivity.this, NameActivity.class);
                    intent_code.putExtra("flag", 3);
                    startActivity(intent_code);
                } else {
                    showToast("推荐码不可编辑");
                }
                break;
            case R.id.ll_account_wx://微信
                // The WeChat API object is created once and reused; registerApp runs on every
                // click before the SendAuth request, and this screen then relies on an "authlogin"
                // broadcast carrying "openid".
                if (api == null)
                    api = WXAPIFactory.createWXAPI(this, Url.APP_ID, true);
                api.registerApp(Url.APP_ID);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "ldq.musicguitartunerdome";
                api.sendReq(req);
                break;
        }
    }

    /**
     * 更新信息
     */
    public void updateInfo() {
        // Every displayed value is read from preferences, so calling this again after any cache
        // update redraws the whole screen.
        sp = new SPUtils(this, 0);
        head = String.valueOf(sp.get("image", ""));
        if (!"".equals(head) && head != null) {
            // Picasso shows the default head while loading and again if the load fails; an empty
            // URL skips Picasso and sets the default directly.
            Picasso.get()
                    .load(head)
                    .placeholder(R.mipmap.mine_default_head)
                    .error(R.mipmap.mine_default_head)
                    .into(iv_head);
        } else {
            iv_head.setImageResource(R.mipmap.mine_default_head);
        }
        phone = String.valueOf(sp.get("phone", ""));
        // An empty phone shows the "binding" prompt in the muted colour and smaller size;
        // otherwise the number is shown in the title colour.
        if ("".equals(phone)) {
            tv_phone.setText(getResources().getString(R.string.mine_binding));
            tv_phone.setTextColor(getResources().getColor(R.color.date_phone_null));
            tv_phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.personal_phone_txt_size));
        } else {
            tv_phone.setText(phone);
            tv_phone.setTextColor(getResources().getColor(R.color.nav_title_color));
            tv_phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.personal_phone_txt_size_default));
        }
        tv_name.setText(String.valueOf(sp.get("nick_name", "")));

        openid=(String) sp.get("open_id","");
        // Only the binding state is shown, never the id: an empty open_id gives 未绑定, anything else
        // gives 已绑定.
        if("".equals(openid)){
            tv_account_wx.setText("未绑定");
            tv_account_wx.setTextColor(getResources().getColor(R.color.date_phone_null));
            tv_account_wx.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.personal_phone_txt_size));
        }else {
            tv_account_wx.setText("已绑定");
            tv_account_wx.setTextColor(getResources().getColor(R.color.nav_title_color));
            tv_account_wx.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.personal_phone_txt_size_default));
        }

        // The default 1 shows 男; any other stored value, not only 2, shows 女.
        String sex = (int) sp.get("gender", 1) == 1 ? "男" : "女";
        tv_sex.setText(sex);
        // Months are shown as stored, e.g. 24 becomes "24月".
        tv_age.setText(sp.get("qinage", 0) + "月");
        tv_city.setText(String.valueOf(sp.get("city", "")));
        fromCode = String.valueOf(sp.get("from_code", ""));
        tv_code.setText(fromCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here picks up changes saved by the name, city, phone, password or code
        // screens after they close.
        updateInfo();
    }

    /**
     * Key 1 sends the new gender with the cached study time, and key 2 the reverse; the other
     * fields are copied from preferences so the request carries a complete profile.
     */
    private void updateUserInfo(int key) {
        sp = new SPUtils(this, 0);
        final UserBean bean = new UserBean();
        switch (key) {
            case 1:
                bean.setGender(gender);
                bean.setQinage((int) sp.get("qinage", 0));
                break;
            case 2:
                bean.setQinage(qinage);
                bean.setGender((int) sp.get("gender", 1));
                break;
        }
        bean.setImage(String.valueOf(sp.get("image", "")));
        bean.setAge((int) sp.get("age", 0));
        bean.setAddress(String.valueOf(sp.get("address", "")));
        bean.setCity(String.valueOf(sp.get("city", "")));
        bean.setNickName(String.valueOf(sp.get("nick_name", "")));
        final Gson gson = new Gson();
        String json = gson.toJson(bean);
        // One Message per request, filled in by the callback and sent at most once.
        final Message message = new Message();
        HttpUtil.api().asyncJSONPost(this, "https://tuner.example/user/modifyuser", json, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                // A session-expired reply is a fixed body, matched against a string resource, and
                // it leads to reLogin instead of parsing.
                if (getResources().getString(R.string.login_overdue_return).equals(data)) {
                    message.what = Url.LOGIN_OVERDUE;
                    handler.sendMessage(message);
                } else {
                    // If parsing fails the error is only printed and no message is sent, so the
                    // screen keeps its old values.
                    try {
                        result = gson.fromJson(data, UserResult.class);
                        message.what = Url.UPDATE_USER_INFO;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                message.what = Url.ERROR_INFO;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getLatestUserInfo() {
        // Asks for the profile of the cached user id (default 0); a network failure is ignored and
        // the cached view stays.
        final UserBean bean = new UserBean();
        bean.setId((int) sp.get("id", 0));
        final Gson gson = new Gson();
        String json = gson.toJson(bean);
        final Message message = new Message();
        HttpUtil.api().asyncJSONPost(this, "https://tuner.example/user/getuser", json, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                try {
                    result = gson.fromJson(data, UserResult.class);
                    message.what = Url.UPDATE_USER_INFO;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    /**
     * Saves and redraws only when the reply has error_code 0 and error_msg "ok"; updateUser must
     * run before updateInfo because updateInfo reads from preferences.
     */
    private void checkData() {
        if (null != result) {
            if (0 == result.getError_code()) {
                if ("ok".equals(result.getError_msg())) {
                    updateUser();
                    updateInfo();
                }
            }
        }
    }

    private void updateUser() {
        // Writes the server profile in result into the cache; the meaning of the second argument
        // lives in SPUtils.
        sp.updateUser(result, 2);
    }

    /**
     * 执行上传操作
     */
    private void uploadPhoto(File file) {
        // A missing file does nothing: no request and no message.
        if (file.exists()) {
            final Gson gson = new Gson();
            final Message message = new Message();
            Map<String, Object> params = new HashMap<>();
            params.put("action", "Android");
            // The file goes both into the form params and as a separate argument to asyncUpload.
            params.put("file", file);
            HttpUtil.api().asyncUpload("https://tuner.example/api/upload", params, file, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    message.what = Url.ERROR_INFO;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String data = response.body().string();
                    try {
                        uploadResult = gson.fromJson(data, UploadResult.class);
                        message.what = Url.UPDATE_USER_HEAD;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * On an upload reply with error_code 0 and "ok", takes the returned URL as the new head and
     * sends it in a profile update.
     */
    private void uploadHead() {
        if (null != uploadResult) {
            if (0 == uploadResult.getError_code()) {
                if ("ok".equals(uploadResult.getError_msg())) {
                    head = uploadResult.getData().getUrl();
                    updateHead();
                }
            }
        }
    }

    /**
     * Sends the current head with every other field taken from preferences, open_id included; the
     * broadcast receiver also calls it, so binding WeChat resends the current avatar with the new
     * open_id.
     */
    private void updateHead() {
        sp = new SPUtils(this, 0);
        final UserBean bean = new UserBean();
        bean.setImage(head);
        bean.setQinage((int) sp.get("qinage", 0));
        bean.setGender((int) sp.get("gender", 1));
        bean.setAge((int) sp.get("age", 0));
        bean.setAddress(String.valueOf(sp.get("address", "")));
        bean.setCity(String.valueOf(sp.get("city", "")));
        bean.setNickName(String.valueOf(sp.get("nick_name", "")));
        bean.setOpen_id(String.valueOf(sp.get("open_id","")));
        final Gson gson = new Gson();
        String json = gson.toJson(bean);
        final Message message = new Message();
        HttpUtil.api().asyncJSONPost(this, "https://tuner.example/user/modifyuser", json, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                try {
                    result = gson.fromJson(data, UserResult.class);
                    message.what = Url.UPDATE_USER_INFO;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                message.what = Url.ERROR_INFO;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Uploads the compressed copy of the first returned image, not the original file.
        picture = new File(result.getImages().get(0).getCompressPath());
        uploadPhoto(picture);
    }

    /**
     * The last picked or captured image; only takeSuccess writes it.
     */
    private File picture;

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    public void TakePhoto(TakePhoto photo) {
        configCompress(photo);
        // Captures into the cache-file uri made in initView, so captures by the same instance
        // reuse that path.
        photo.onPickFromCapture(uri);
    }

    public void selectPhoto(TakePhoto photo) {
        configCompress(photo);
        photo.onPickFromGallery();
    }

    private void configCompress(TakePhoto photo) {
        // Size limit 409600 = 400 × 1024; the larger of width and height becomes the pixel limit,
        // here max(800, 800) = 800.
        int maxSize = Integer.parseInt("409600");
        int width = Integer.parseInt("800");
        int height = Integer.parseInt("800");

        boolean showProgressBar = false;
        // With enableReserveRaw false, only the compressed image is kept.
        boolean enableRawFile = false;
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(maxSize)
                .setMaxPixel(width >= height ? width : height)
                .enableReserveRaw(enableRawFile)
                .create();
        photo.onEnableCompress(config, showProgressBar);
    }

    /**
     * Clears and commits all cached user data before opening LoginActivity; this activity itself
     * is not finished here.
     */
    private void reLogin() {
        sp.clear();
        sp.commit();
        startActivity(new Intent(this, LoginActivity.class));
    }

    //广播
    class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A non-empty openid is committed to preferences before updateHead reads it, so the
            // modifyuser request carries it; the reply then flows through checkData, which
            // refreshes tv_account_wx.
            openid = intent.getStringExtra("openid");
            if(!"".equals(openid)){
                SPUtils ss=new SPUtils(PersonalActivity.this,0);
                ss.put("open_id",openid);
                ss.commit();
                updateHead();
            }
        }
    }
}
