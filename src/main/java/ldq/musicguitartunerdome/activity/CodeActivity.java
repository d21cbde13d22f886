/*
 * Runs the phone-verification screen, whose mode comes from the integer "flag" extra: 1 registers,
 * 2 and 5 pass the phone and code on to ResetPasswordActivity, and 3 and 4 update the bound phone.
 * The code request, registration and phone update are posted as JSON through HttpUtil. Their
 * OkHttp callbacks store the parsed reply in codeResult or result and post a Message to handler,
 * which runs the follow-up on the main thread. A successful code request starts a one-second Timer
 * that counts btn_code down from 60 and then restores it. In mode 4, leaving without a successful
 * bind clears saved preferences and broadcasts ACTION_LOGIN with type -1.
 */
package ldq.musicguitartunerdome.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.base.BaseActivity;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.BaseResult;
import ldq.musicguitartunerdome.bean.CodeBean;
import ldq.musicguitartunerdome.bean.RegBean;
import ldq.musicguitartunerdome.bean.UserResult;
import ldq.musicguitartunerdome.util.Check;
import ldq.musicguitartunerdome.util.SPUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/*
 *验证手机号码
 *
 */
public class CodeActivity extends BaseActivity {
    private TextView tv_title;
    private LinearLayout ll_back;
    private EditText et_phone, et_code;
    private TextView btn_code, tv_bind_mobile;
    private ImageView btn_next, btn_login;
    private SPUtils sp;
    private Gson gson;
    /**
     * Written on the OkHttp thread just before the handler message is sent, then read by countDown
     * on the main thread.
     */
    private BaseResult codeResult;
    /**
     * Shared by the registration and phone-update replies, so only one of those requests should be
     * in flight at a time.
     */
    private UserResult result;
    /**
     * Seconds left in the resend countdown. Each tick shows it and then decrements it, and
     * resetGetCode puts it back to 60.
     */
    private int time = 60;
    /**
     * Non-null only while a countdown runs, and handler checks this to decide whether btn_code may
     * be clicked again.
     */
    private Timer timer;
    /**
     * Screen mode set in initData. It is also sent as the code type, and the phone-update reply
     * reuses it as arg1.
     */
    private int flag;
    /**
     * Set only when a mode-4 bind succeeds, so that onDestroy does not clear the saved user and
     * broadcast type -1.
     */
    private boolean isBinding = false;

    @Override
    public int getLayoutFile() {
        return R.layout.activity_code;
    }

    @Override
    public void initSetting() {
        setStatusBar();
    }

    @Override
    public void initView() {
        tv_title = findViewById(R.id.tv_title);
        ll_back = findViewById(R.id.ll_back);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        btn_code = findViewById(R.id.btn_code);
        btn_next = findViewById(R.id.btn_next);
        tv_bind_mobile = findViewById(R.id.tv_bind_mobile);
    }

    @Override
    public void initEvent() {
        ll_back.setOnClickListener(this);
        btn_code.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void initData() {
        sp = new SPUtils(this, 0);
        // A value outside 1 to 5 leaves the title unset, and Next then does nothing after the code
        // format check.
        flag = intent.getIntExtra("flag", 0);
        if (flag == 1) {
            tv_title.setText("注册");
        } else if (flag == 2) {
            tv_title.setText("找回密码");
        } else if (flag == 3) {
            tv_title.setText("更改手机号");
        } else if (flag == 4) {
            tv_title.setText("绑定手机");
            // Only mode 4 shows the bind hint and gives Next the commit image.
            tv_bind_mobile.setVisibility(View.VISIBLE);
            btn_next.setBackgroundResource(R.mipmap.commit_login);
        } else if (flag == 5) {
            tv_title.setText("验证手机号");
        }
    }

    @Override
    protected void onDestroy() {
        // Drops replies already queued so their follow-ups do not run against a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        // Only mode 4 treats leaving before a successful bind as abandoning the session.
        if (flag == 4 && !isBinding) {
            exitActivity();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_code:
                // Only the length is checked, so any 11-character trimmed input is accepted as a
                // phone number.
                if (et_phone.getText().toString().trim().length() != 11) {
                    showToast("请输入正确手机号");
                } else {
                    // Disabled until the handler sees a reply or a failure, which re-enable it
                    // unless a countdown runs; the countdown's end re-enables it.
                    btn_code.setClickable(false);
                    getCode(et_phone.getText().toString().trim(), flag);
                }
                break;
            case R.id.btn_next:
                if (!Check.checkValidCode(et_code.getText().toString().trim())) {
                    showToast("验证码格式错误");
                } else {
                    // The code format is already checked at this point, so each mode only picks
                    // its next step.
                    if (flag == 1) {
                        mobileReg();
                    } else if (flag == 2) {
                        Intent i = new Intent(CodeActivity.this, ResetPasswordActivity.class);
                        i.putExtra("phone", et_phone.getText().toString());
                        i.putExtra("code", et_code.getText().toString().trim());
                        startActivity(i);
                        finish();
                    } else if (flag == 3 || flag == 4) {
                        mobileUpdate();
                    } else if (flag == 5) {
                        Intent i = new Intent(CodeActivity.this, ResetPasswordActivity.class);
                        i.putExtra("phone", et_phone.getText().toString());
                        i.putExtra("code", et_code.getText().toString().trim());
                        startActivity(i);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the phone and mode as a CodeBean. A parsed reply reaches handler as what 2 with arg1
     * 1, and a network or parse failure arrives as Url.ERROR_INFO with the exception text.
     */
    private void getCode(String phone, int flag) {
        final CodeBean bean = new CodeBean();
        bean.setPhone(phone);
        bean.setType(flag);
        gson = new Gson();
        String obj = gson.toJson(bean);
        // One Message per request; at most one of the two callbacks sends it.
        final Message message = new Message();
        HttpUtil.api().asyncJSONPost(this, "https://app-server.example/api/sendcode", obj, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message.what = Url.ERROR_INFO;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                try {
                    codeResult = gson.fromJson(res, BaseResult.class);
                    message.what = 2;
                    message.arg1 = 1;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = Url.ERROR_INFO;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
        });
    }

    private void mobileReg() {
        PackageInfo info = null;
        try {
            PackageManager pm = this.getPackageManager();
            info = pm.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The registration always sends reg_type 1 and device 1, plus the app's versionName from
        // PackageManager.
        RegBean bean = new RegBean();
        bean.setPhone(et_phone.getText().toString().trim());
        bean.setCode(et_code.getText().toString().trim());
        bean.setReg_type(1);
        bean.setDevice(1);
        bean.setVersion(info.versionName);
        gson = new Gson();
        String obj = gson.toJson(bean);
        final Message message = new Message();
        HttpUtil.api().asyncJSONPost(CodeActivity.this, "https://app-server.example/api/register", obj, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message.what = Url.ERROR_INFO;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                try {
                    // Unlike getCode, a parse failure here is only logged, so no message reaches
                    // handler.
                    result = gson.fromJson(res, UserResult.class);
                    message.what = 2;
                    message.arg1 = 2;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created while the activity is being constructed, so handleMessage runs on the main thread.
     * The OkHttp callbacks post here instead of touching views themselves. what 2 means a parsed
     * reply, with arg1 choosing the follow-up: 1 starts the code countdown, 2 handles
     * registration, 3 or 4 handles the phone change. what 3 means a network failure (or an unreadable
     * code reply) with the error text in obj. what 12 means an expired session.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (msg.arg1 == 1) {
                        countDown();
                    } else if (msg.arg1 == 2) {
                        checkData();
                    } else if (msg.arg1 == 3 || msg.arg1 == 4) {
                        updateLocalMobile();
                    }
                    // Re-enables the code button only when no countdown runs. After a successful
                    // code request, countDown has just set timer, so the button stays disabled
                    // until resetGetCode.
                    btn_code.setClickable(timer == null);
                    break;
                case Url.ERROR_INFO:
                    showToast((String) msg.obj);
                    btn_code.setClickable(timer == null);
                    break;
                case Url.LOGIN_OVERDUE:
                    showToast(getResources().getString(R.string.login_overdue));
                    reLogin();
                    break;
            }
        }
    };

    private void countDown() {
        // Both error_code 0 and the message "ok" are required. Otherwise the server message is
        // shown, no timer starts, and handler re-enables the button.
        if (codeResult.getError_code() == 0 && "ok".equals(codeResult.getError_msg())) {
            timer = new Timer();
            // The first tick fires at once and the rest follow every 1000 ms on the Timer's own
            // thread, so each tick hops to the UI thread before touching btn_code.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // Trace: the first tick shows 60 and leaves 59, and later ticks
                                // count down to 1. The 61st tick, about 60 seconds in, finds 0 and
                                // resets.
                                if (time <= 0) {
                                    resetGetCode();
                                } else {
                                    btn_code.setText("重新发送 (" + time-- + "s)");
                                    btn_code.setTextColor(getResources().getColor(R.color.nav_title_color));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, 0, 1000);
        } else {
            showToast(codeResult.getError_msg());
        }
    }

    private void resetGetCode() {
        btn_code.setText("获取验证码");
        // Cancelling the timer and nulling it lets later replies re-enable the button through the
        // timer == null check, and allows a new countdown to start.
        btn_code.setClickable(true);
        btn_code.setTextColor(getResources().getColor(R.color.send_sms_code));
        time = 60;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void checkData() {
        // On success the user is saved with sp.updateUser(result, 1), RegActivity opens and this
        // screen closes. Otherwise the server message is shown.
        if (result.getError_code() == 0 && "ok".equals(result.getError_msg())) {
            updateLocalUser();
            startActivity(new Intent(this, RegActivity.class));
            finish();
        } else {
            showToast(result.getError_msg());
        }
    }

    private void updateLocalUser() {
        sp.updateUser(result, 1);
    }

    private void updateLocalMobile() {
        // Only error_code is checked here, not the message.
        if (result.getError_code() == 0) {
            // The new phone is stored under "phone" and committed before any screen change.
            sp.put("phone", et_phone.getText().toString().trim());
            sp.commit();
            if (flag == 3) {
                // Mode 3 opens PersonalActivity and leaves this screen open.
                startActivity(new Intent(this, PersonalActivity.class));
            } else if (flag == 4) {
                // Set before finish so that onDestroy skips exitActivity.
                isBinding = true;
                // Announces the completed bind on ACTION_LOGIN with type 1 and showCode true, then
                // returns RESULT_OK to the caller.
                Intent mIntent = new Intent(Url.ACTION_LOGIN);
                mIntent.putExtra("data", "登录成功");
                mIntent.putExtra("showCode", true);
                //状态信息  1 登录成功
                mIntent.putExtra("type", 1);
                //发送广播
                sendBroadcast(mIntent);
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        } else {
            showToast(result.getError_msg());
        }
    }

    /**
     * Used for modes 3 and 4, and posts only the phone and code.
     */
    private void mobileUpdate() {
        RegBean bean = new RegBean();
        bean.setPhone(et_phone.getText().toString().trim());
        bean.setCode(et_code.getText().toString().trim());
        gson = new Gson();
        String obj = gson.toJson(bean);
        final Message message = new Message();
        HttpUtil.api().asyncJSONPost(CodeActivity.this, "https://app-server.example/user/bandingmobile", obj, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message.what = Url.ERROR_INFO;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                // The raw body is compared with the login_overdue_return string before any
                // parsing. A match routes to re-login instead of JSON handling.
                if (getResources().getString(R.string.login_overdue_return).equals(res)) {
                    message.what = Url.LOGIN_OVERDUE;
                    handler.sendMessage(message);
                } else {
                    try {
                        result = gson.fromJson(res, UserResult.class);
                        message.what = 2;
                        // arg1 carries flag, which is 3 or 4 here, and handler maps both to
                        // updateLocalMobile.
                        message.arg1 = flag;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void reLogin() {
        // Clears the saved preferences before opening the login screen.
        sp.clear();
        startActivity(LoginActivity.class);
    }

    //设置状态栏颜色
    protected void setStatusBar() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.nav_bg_color), true);
    }

    private void exitActivity() {
        // Uses a fresh SPUtils with mode 0, the same arguments sp was built with.
        new SPUtils(CodeActivity.this, 0).clear();
        // Type -1 on ACTION_LOGIN is the counterpart of the type 1 sent after a successful bind.
        Intent mIntent = new Intent(Url.ACTION_LOGIN);
        //意图自定义广播处理
        mIntent.putExtra("type", -1);
        //发送广播
        sendBroadcast(mIntent);
        finish();
    }
}
