/*
 * Resets a password. It reads the phone and code extras from the incoming intent and validates the
 * two password fields. It then posts the MD5 of both fields with the phone and code as JSON to the
 * reset endpoint. The callback stores the parsed BaseResult and signals the handler with what 2 or
 * Url.ERROR_INFO. On error code 0 with message "ok", it clears the values held through SPUtils and
 * opens LoginActivity.
 */
package ldq.musicguitartunerdome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;

import java.io.IOException;

import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.base.BaseActivity;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.BaseResult;
import ldq.musicguitartunerdome.bean.UserBean;
import ldq.musicguitartunerdome.util.Check;
import ldq.musicguitartunerdome.util.MD5;
import ldq.musicguitartunerdome.util.SPUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ResetPasswordActivity extends BaseActivity {
    private ImageView iv_back;
    private ImageView btn_reset;
    /**
     * Filled in initData from the launching intent and sent unchanged with the reset request.
     */
    private String phone,code;
    private EditText et_pass1, et_pass2;
    private BaseResult result;

    @Override
    public void initSetting() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.nav_bg_color), true);

    }

    @Override
    public void initView() {
        iv_back = findViewById(R.id.iv_back);
        et_pass1 = findViewById(R.id.et_pass1);
        et_pass2 = findViewById(R.id.et_pass2);
        btn_reset = findViewById(R.id.btn_reset);
    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // intent is not declared in this class, so it comes from BaseActivity. getStringExtra
        // returns null when the extra is absent.
        phone= intent.getStringExtra("phone");
        code=intent.getStringExtra("code");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_reset:
                // Only an exact empty string triggers the return to login. A null phone does not
                // equal "" and moves on to the password checks.
                if("".equals(phone)){
                    showToast("登录异常，请重新登录");
                    Intent intent=new Intent(this,LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else if(et_pass1.getText().toString().isEmpty()){
                    showToast("请输入密码");
                }else if(et_pass2.getText().toString().isEmpty()){
                    showToast("请输入确认密码");
                }else if(!et_pass1.getText().toString().equals(et_pass2.getText().toString())){
                    showToast("两次密码输入不一致");
                }else if(!Check.checkPassword(et_pass1.getText().toString().trim())){
                    showToast("密码长度6～16位");
                }else{


                    UserBean userBean=new UserBean();
                    userBean.setPassword(MD5.md5(et_pass1.getText().toString().trim()));
                    userBean.setPassword2(MD5.md5(et_pass2.getText().toString().trim()));
                    userBean.setPhone(phone);
                    userBean.setCode(code);
                    Gson gson=new Gson();
                    String json=gson.toJson(userBean);
                    // One message is shared by the callbacks. A failure and a parse error both
                    // fill it as Url.ERROR_INFO with the exception text.
                    Message msg=new Message();
                    HttpUtil.api().asyncJSONPost(this, "https://tuner.example/api/resetpassword", json, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            msg.what=Url.ERROR_INFO;
                            msg.obj=e.getMessage();
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String s=response.body().string();
                            try {
                                // On success code 2 is sent and checkData reads this field on the
                                // main thread.
                                result=gson.fromJson(s,BaseResult.class);
                                msg.what=2;
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Unlike a plain print, a parse failure is also reported to the
                                // user as a toast.
                                msg.what=Url.ERROR_INFO;
                                msg.obj=e.getMessage();
                                handler.sendMessage(msg);
                            }
                        }
                    });
                }
                break;
            default:
                break;

        }
    }

    /**
     * Code 2 triggers checkData. Url.ERROR_INFO shows the text held in obj.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 2:
                    checkData();
                    break;
                case Url.ERROR_INFO:
                    showToast((String) msg.obj);
                    break;
            }
        }
    };

    private  void checkData(){
        if(result!=null){
            // Success needs both error code 0 and the exact message "ok". Any other reply shows
            // its message as a toast.
            if(result.getError_code()==0&&"ok".equals(result.getError_msg())){
                showToast("设置成功, 请重新登录");
                exitActivity();
            }else {
                showToast(result.getError_msg());
            }
        }

    }


    private void exitActivity() {
        // Clears the stored values before leaving so the user has to log in again with the new
        // password.
        SPUtils sp = new SPUtils(ResetPasswordActivity.this,Context.MODE_PRIVATE);
        sp.clear();
        exit();
    }
    private void exit() {
        // Opens login without clearing the task, so only this screen is finished and any earlier
        // activities stay on the back stack.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discards queued messages so checkData and toasts do not run after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getLayoutFile() {
        return R.layout.activity_reset_password;
    }


}
