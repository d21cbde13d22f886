/*
 * Lets a user set a nickname and password. Clicking the register image validates the fields in a
 * fixed order and shows a toast for the first failure. If all checks pass, it posts the nickname
 * and the MD5 of both password fields as JSON. The callback stores the parsed BaseResult and
 * signals the handler with what 2, or with Url.ERROR_INFO on network failure. checkData accepts
 * only error code 0 with message "ok". It then saves the nickname locally, opens HomeActivity as a
 * fresh task and finishes.
 */
package ldq.musicguitartunerdome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class RegActivity extends BaseActivity {
    private LinearLayout ll_back;
    private ImageView iv_reg;
    private EditText et_pass1,et_pass2,et_name;
    private BaseResult result;
    /**
     * Assigned in setUserPass and read by the response callback to parse the reply.
     */
    private  Gson gson;

    @Override
    public void initSetting() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.nav_bg_color), true);

    }

    @Override
    public void initView() {
        ll_back = findViewById(R.id.ll_back);
        et_name=findViewById(R.id.et_name);
        et_pass1= findViewById(R.id.et_pass1);
        et_pass2= findViewById(R.id.et_pass2);
        iv_reg = findViewById(R.id.iv_reg);
    }

    @Override
    public void initEvent() {
        ll_back.setOnClickListener(this);
        iv_reg.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.iv_reg:
                // Checks run in this order: first password empty, second password empty, trimmed
                // passwords differ, Check.checkPassword rejects the first, nickname empty. Only
                // the first failing check shows its toast.
                if(et_pass1.getText().toString().trim().isEmpty()){
                    showToast("请设置密码");
                }else if(et_pass2.getText().toString().trim().isEmpty()){
                    showToast("请再次输入密码");
                } else if(!et_pass1.getText().toString().trim().equals(et_pass2.getText().toString().trim())){
                    showToast("两次密码输入不一致");
                } else if(!Check.checkPassword(et_pass1.getText().toString().trim())){
                    showToast("请输入6-16位密码");
                }else if(et_name.getText().toString().trim().isEmpty()){
                    showToast("请输入用户名");
                }else {
                    setUserPass();
                }
                break;
            default:
                break;
        }
    }

    private void setUserPass() {
        UserBean user = new UserBean();
        user.setNickName(et_name.getText().toString().trim());
        // Both fields are hashed and sent. Each is trimmed first, matching the trimmed values the
        // checks compared.
        user.setPassword(MD5.md5(et_pass1.getText().toString().trim()));
        user.setPassword2(MD5.md5(et_pass2.getText().toString().trim()));

        gson = new Gson();
        String json = gson.toJson(user);

        // One Message is shared by the two callbacks, and only the one that fires fills it in.
        Message message = new Message();
        HttpUtil.api().asyncJSONPost(this, "https://tuner.example/user/setpassword", json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message.what = Url.ERROR_INFO;
                // Carries the exception text so the handler can show it as a toast.
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A parse exception is only printed and no message is sent, so the user gets no
                // toast in that case.
                String s = response.body().string();
                try {
                    result = gson.fromJson(s, BaseResult.class);
                    message.what = 2;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Code 2 means a parsed reply is in result. Url.ERROR_INFO shows the text held in obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    checkData();
                    break;
                case Url.ERROR_INFO:
                    showToast((String) msg.obj);
            }
        }
    };

    private void checkData() {
        if (result != null) {
            // Both conditions must hold. A reply with error code 0 but any other message text is
            // shown as an error toast.
            if (result.getError_code() == 0 && "ok".equals(result.getError_msg())) {
                showToast("设置成功");
                // Runs before finish so the nickname is read from the field while the view still
                // holds it.
                updateNickName();//更新本地数据
                regSuccess();
                finish();
            } else {
                showToast(result.getError_msg());
            }
        }
    }
    private void updateNickName() {
        SPUtils sp = new SPUtils(this, Context.MODE_PRIVATE);
        sp.put("nick_name", et_name.getText().toString().trim());
        sp.commit();
    }

    private void regSuccess() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("success", true);
        // NEW_TASK combined with CLEAR_TASK removes the existing back stack, so HomeActivity
        // becomes the only activity. It receives success = true.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    @Override
    public void onBackPressed() {
        // Back also opens HomeActivity in a fresh task, whether or not the password was set,
        // before the default back handling finishes this screen.
        regSuccess();
        super.onBackPressed();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending messages so no toast or navigation runs after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getLayoutFile() {
        return R.layout.activity_reg;
    }
}
