/*
 * Drives sign-in either by phone and password or by WeChat authorisation, and closes the screen
 * with RESULT_OK once a login succeeds or a token is already stored. Phone login checks the inputs
 * and posts a JSON body with the MD5 of the password and the app version. The reply is handed to
 * the main thread through handler, where checkData saves the user and announces success. WeChat
 * login sends an auth request through the WeChat SDK, then waits for an 'authlogin' broadcast
 * carrying profile fields, which ReceiveBroadCast forwards to wxLogin. That reply goes through the
 * same handler to checkDataWx, and both paths share the result field.
 */
package ldq.musicguitartunerdome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.base.BaseActivity;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.LogBean;
import ldq.musicguitartunerdome.bean.UserResult;
import ldq.musicguitartunerdome.bean.WeChatBean2;
import ldq.musicguitartunerdome.util.Check;
import ldq.musicguitartunerdome.util.MD5;
import ldq.musicguitartunerdome.util.MyClickableSpan;
import ldq.musicguitartunerdome.util.SPUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LoginActivity extends BaseActivity {
    private EditText et_phone;
    private EditText et_pass;
    private TextView btn_cancel;
    private TextView btn_forget;
    private TextView reg_xieyi;
    private CheckBox cb;
    private ImageView btn_login;
    private ImageView iv_wechat;
    /**
     * Latest parsed server reply; it is written on the OkHttp callback thread just before a
     * message is posted, so checkData and checkDataWx read it only after that message arrives.
     */
    private UserResult result;
    /**
     * WeChat SDK handle, created and registered in initData; the iv_wechat click needs it to be
     * set first.
     */
    private IWXAPI api;
    /**
     * App versionName filled in by appCode and sent as the version in both login bodies; it stays
     * null if the package lookup fails.
     */
    private String codeName;
    /**
     * Kept so onDestroy can unregister the receiver that initEvent registers.
     */
    private ReceiveBroadCast receiveBroadCast;

    @Override
    public void initSetting() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void initView() {
        et_phone=findViewById(R.id.et_phone);
        et_pass=findViewById(R.id.et_pass);
        btn_login=findViewById(R.id.btn_login);
        cb=findViewById(R.id.cb_box);
        btn_forget=findViewById(R.id.btn_forget);
        iv_wechat=findViewById(R.id.iv_wechat);
        btn_cancel=findViewById(R.id.btn_cancel);
        reg_xieyi=findViewById(R.id.reg_xieyi);
    }

    /**
     * Needs the views found by initView, since it attaches listeners and text to them.
     */
    @Override
    public void initEvent() {
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("authlogin");
        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it; on older versions a sender must hold the permission named after the package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiveBroadCast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiveBroadCast, intentFilter, getPackageName() + ".permission.authlogin", null);
        }
        btn_login.setOnClickListener(this);
        btn_forget.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        reg_xieyi.setOnClickListener(this);
        // The spans index into this 25-character string: 12 to 18 covers the first bracketed
        // agreement title and 19 to 25 the second, with end indexes exclusive. Any edit to the
        // text means recounting both ranges.
        SpannableStringBuilder textSp=new SpannableStringBuilder("请您阅读并同意 古琴调音《用户协议》及《隐私政策》");
        textSp.setSpan(new MyClickableSpan(this,1), 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSp.setSpan(new MyClickableSpan(this,2), 19, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the clickable spans would not react to taps.
        reg_xieyi.setMovementMethod(LinkMovementMethod.getInstance());
        reg_xieyi.setText(textSp);
    }

    @Override
    public void initData() {
        // appCode runs here so that codeName is set before any login body can be built.
        api = WXAPIFactory.createWXAPI(LoginActivity.this, Url.APP_ID, true);
        api.registerApp(Url.APP_ID);
        appCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_login:
                // Both login paths are blocked until the agreement checkbox is ticked.
                if (!cb.isChecked()){
                    showToast("请您阅读并同意《用户协议》及《隐私政策》");
                    return;
                }
                if (et_phone.getText().toString().trim().isEmpty()){
                    showToast("手机号为空");
                   break;
                }else if (et_phone.getText().toString().trim().length()!=11){
                    showToast("非法手机号");
                    break;
                }else if (et_pass.getText().toString().trim().isEmpty()){
                    showToast("密码为空");
                    break;
                }else if (!Check.checkPassword(et_pass.getText().toString().trim())){
                    showToast("密码长度6～16位");
                    break;
                }else {
                    userLogin(et_phone.getText().toString().trim(),et_pass.getText().toString().trim());
                }
                break;
            case R.id.reg_xieyi:
                startActivity(new Intent(LoginActivity.this,CommonDetailaActivity.class).putExtra("flag",11).putExtra("id",6));
                break;
            case R.id.btn_forget:
                startActivity(new Intent(LoginActivity.this,CodeActivity.class).putExtra("flag",2));
                break;
            case R.id.btn_cancel:
                setResult(RESULT_CANCELED,new Intent());
                finish();
                break;
            case R.id.iv_wechat:
                if (!cb.isChecked()){
                    showToast("请您阅读并同意《用户协议》及《隐私政策》");
                    return;
                }
                // Starts WeChat authorisation; this activity only continues the WeChat path when
                // an 'authlogin' broadcast reaches ReceiveBroadCast.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "ldq.musicguitartunerdome";
                api.sendReq(req);
                break;
        }
    }

    /**
     * Any non-empty stored token counts as logged in; a missing key yields the empty default and
     * so false.
     */
    public Boolean isLogin() {
        String token = (String) new SPUtils(this,Context.MODE_PRIVATE).get("token", "");
        return !"".equals(token);
    }

    /**
     * Reads this app's own versionName; on NameNotFoundException the stack trace is printed and
     * codeName keeps its previous value.
     */
    public void appCode() {
        PackageManager packageManager = getPackageManager();
        try {
            codeName = packageManager.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user who already has a saved token leaves this screen at once as a success, with the
        // login broadcast and toast included.
        if(isLogin()){
            returnActivity();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is turned into an explicit RESULT_CANCELED so the caller can tell a dismissal from
        // a login.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getAction() == KeyEvent.ACTION_DOWN)) {
            setResult(RESULT_CANCELED,new Intent());
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiveBroadCast!=null){
            unregisterReceiver(receiveBroadCast);
        }
        // Drops pending login replies so a late response cannot toast or finish an activity that
        // is already destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Created on the main thread along with the activity, so handleMessage runs there and moves
     * network results from the OkHttp callback thread back to the UI.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case Url.UPDATE_USER_INFO:
                    checkData();
                    break;
                case Url.ERROR_INFO:
                    showToast((String) msg.obj);
                    break;
                case Url.UPDATE_USER_INFO_WX:
                    checkDataWx();
                    break;
            }
        }
    };
    /**
     * Sends the MD5 hash of the password rather than its text, together with codeName. A reply
     * that Gson cannot parse is reported as ERROR_INFO with the exception message.
     */
    private void userLogin(String phone, String password) {
        String url = Url.LOGIN_USER;
        LogBean bean = new LogBean();
        bean.setPhone(phone);
        bean.setPassword(MD5.md5(password));
        bean.setVersion(codeName);
        Gson gson = new Gson();
        String s = gson.toJson(bean);
        // One Message per request, because a Message can be sent only once and exactly one branch
        // of the callbacks below sends it.
        Message message = new Message();
        HttpUtil.api().asyncJSONPost(this, url, s, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message.what=Url.ERROR_INFO;
                message.obj=e.getMessage();
                handler.sendMessage(message);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and closes the body; the HTTP status is not checked, so any
                // parseable body reaches checkData.
                String data = response.body().string();
                try {
                    result = gson.fromJson(data, UserResult.class);
                    message.what=Url.UPDATE_USER_INFO;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what=Url.ERROR_INFO;
                    message.obj=e.getMessage();
                    handler.sendMessage(message);
                }
            }
        });
    }
    /**
     * Success needs both error_code 0 and the literal error_msg 'ok'; any other reply shows the
     * server's message. A null result, which Gson returns for an empty body, does nothing.
     */
    private void checkData() {
        if (result!=null){
            if (result.getError_code()==0 && "ok".equals(result.getError_msg())){
                updateUser();
                returnActivity();
            }else {
                showToast(result.getError_msg());
            }
        }
    }
    private void updateUser() {
        SPUtils sp = new SPUtils(this, Context.MODE_PRIVATE);
        sp.updateUser(result,1);
    }
    /**
     * Broadcasts Url.ACTION_LOGIN with type 1, then ends this screen with RESULT_OK; it is reached
     * from checkData, onResume and onActivityResult.
     */
    private void returnActivity() {
        Intent in=new Intent(Url.ACTION_LOGIN);
        in.putExtra("data","登录成功");
        in.putExtra("type",1);
        sendBroadcast(in);
        setResult(RESULT_OK,new Intent());
        showToast("登录成功");
        finish();
    }
    /**
     * Builds the WeChat registration body from the broadcast fields. Gender is set only when sex
     * is non-zero, because 0 is the default when the extra is absent; reg_type is fixed at 2 and
     * device at 1.
     */
    private void wxLogin(String openId, String imgUrl, String city, int sex, String name, String version) {
        String url = Url.WECHAT_LOGIN;
        WeChatBean2 bean = new WeChatBean2();
        bean.setOpen_id(openId);
        bean.setImage(imgUrl);
        bean.setCity(city);
        if (sex!=0){
            bean.setGender(sex);
        }
        bean.setNick_name(name);
        bean.setReg_type(2);
        bean.setDevice(1);
        bean.setVersion(codeName);
        Gson gson = new Gson();
        String json = gson.toJson(bean);
        Message message = new Message();
        HttpUtil.api().asyncJSONPost(LoginActivity.this, url, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message.what=Url.ERROR_INFO;
                message.obj=e.getMessage();
                handler.sendMessage(message);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                try {
                    result = gson.fromJson(data, UserResult.class);
                    message.what=Url.UPDATE_USER_INFO_WX;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what=Url.ERROR_INFO;
                    message.obj=e.getMessage();
                    handler.sendMessage(message);
                }
            }
        });
    }
    private void checkDataWx() {
        if (result != null) {
            if (result.getError_code() == 0 && "ok".equals(result.getError_msg())) {
                updateUser();
                // The saved user is checked for a phone number. Without one, the user is sent to
                // CodeActivity with flag 4 and this screen closes with no result set. With one, it
                // closes with RESULT_OK but, unlike returnActivity, sends no login broadcast and
                // shows no toast.
                if (TextUtils.isEmpty(result.getData().getPhone())) {
                    startActivity(new Intent(LoginActivity.this, CodeActivity.class).putExtra("flag",4));
                    finish();
                }else {
                    setResult(RESULT_OK,new Intent());
                    finish();
                }
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 returning RESULT_OK is treated as a completed login, which then
        // finishes through returnActivity.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                returnActivity();
            }
        }
    }
    public void hideSoftInput(View v) {
        super.hideSoftKeyBoard();
    }

    /**
     * Non-static inner receiver, so it can call wxLogin on this activity; the 'sex' extra defaults
     * to 0 when missing, which wxLogin reads as no gender.
     */
    class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String openId = intent.getStringExtra("openid");
            String imgUrl = intent.getStringExtra("image");
            String city = intent.getStringExtra("city");
            int sex = intent.getIntExtra("sex",0);
            String name = intent.getStringExtra("nickname");
            String version = intent.getStringExtra("reg_type");
            wxLogin(openId,imgUrl,city,sex,name,version);
        }
    }
    @Override
    public int getLayoutFile() {
        return R.layout.activity_login;
    }
}
