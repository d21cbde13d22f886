/*
 * Edits one user profile value chosen by the 'flag' extra: 1 for the nickname, 2 for the city, 3
 * for a four-character recommendation code. initData sets the title and shows the stored value as
 * the input hint. Confirming posts a JSON body, and the parsed reply travels through handler to
 * checkData, which writes the user back to SPUtils and closes the screen on success.
 */
package ldq.musicguitartunerdome.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;

import java.io.IOException;

import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.base.BaseActivity;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.UserBean;
import ldq.musicguitartunerdome.bean.UserResult;
import ldq.musicguitartunerdome.util.SPUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class NameActivity extends BaseActivity {

    private TextView tv_title;
    private ImageView iv_back;
    private EditText et_input;
    private ImageView iv_confirm;
    /**
     * Holds 1, 2 or 3 as read in initData; it picks the title, the request URL and which fields
     * the body carries.
     */
    private int flag;
    private UserResult result;
    private SPUtils sp;
    private ImageView iv_close;

    @Override
    public void initSetting() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.nav_bg_color), true);
    }

    @Override
    public void initView() {
        tv_title=findViewById(R.id.tv_title);
        iv_back=findViewById(R.id.iv_back);
        et_input=findViewById(R.id.et_input);
        iv_confirm=findViewById(R.id.iv_confirm);
        iv_close=findViewById(R.id.iv_close);
    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(this);
        iv_confirm.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    @Override
    public void initData() {
        sp = new SPUtils(this, Context.MODE_PRIVATE);
        // A missing extra falls back to 1, the nickname editor.
        flag = intent.getIntExtra("flag",1);
        switch (flag){
            case 1:
                tv_title.setText("编辑昵称");
                et_input.setHint(String.valueOf(sp.get("nick_name", "")));
                break;
            case 2:
                tv_title.setText("编辑城市");
                et_input.setHint(String.valueOf(sp.get("city", "")));
                break;
            case 3:
                tv_title.setText("设置推荐码");
                et_input.setHint(String.valueOf(sp.get("from_code", "")));
                // Only the recommendation code input is switched to a numeric keyboard.
                et_input.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_confirm:
                updateUserInfo();
                break;
            case R.id.iv_close:
                et_input.setText("");
                break;
        }
    }
    /**
     * Runs on the main thread; what 2 is the success code used by updateUserInfo, while errors
     * share Url.ERROR_INFO.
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
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discards a reply still queued so it cannot toast or finish after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
    private void updateUserInfo() {
        String url = null;
        UserBean bean = new UserBean();
        // For flags 1 and 2 the whole profile is sent again: the edited field comes from the input
        // and every other field from local storage. For example, flag 2 with input ' Paris ' sends
        // city 'Paris' along with the saved nick_name, image, age, gender, qinage and address.
        if (flag < 3 && flag > 0) {
            switch (flag) {
                case 1:
                    bean.setNickName(et_input.getText().toString().trim());
                    bean.setCity(String.valueOf(sp.get("city", "")));
                    break;
                case 2:
                    bean.setCity(et_input.getText().toString().trim());
                    bean.setNickName(String.valueOf(sp.get("nick_name", "")));
                    break;
            }
            bean.setImage(String.valueOf(sp.get("image", "")));
            // These casts need the stored values to be Integers; absent keys give 0, except
            // gender, which defaults to 1.
            bean.setAge((Integer) sp.get("age", 0));
            bean.setGender((Integer) sp.get("gender", 1));
            bean.setQinage((Integer) sp.get("qinage", 0));
            bean.setAddress(String.valueOf(sp.get("address", "")));
            url = Url.UPDATE_USER;

        } else if (flag == 3) {
            url = Url.SET_RECOMMEND_CODE;
            // The code must be exactly 4 characters after trimming; otherwise nothing is sent.
            if (et_input.getText().toString().trim().length()!= 4) {
                showToast("请输入4位推荐码");
                return;
            }
            bean.setFrom_code(et_input.getText().toString().trim());
        }
        Gson gson = new Gson();
        String s = gson.toJson(bean);
        // A fresh Message per request, since each Message can be sent only once.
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
                // The body is parsed without checking the HTTP status; a Gson failure is shown as
                // a toast through ERROR_INFO.
                String data = response.body().string();
                try {
                    result = gson.fromJson(data, UserResult.class);
                    message.what=2;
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
    private void checkData() {
        if (result!=null) {
            // Uses the same success rule as login, error_code 0 with error_msg 'ok'; otherwise the
            // server message is shown and the screen stays open.
            if (result.getError_code() == 0 && "ok".equals(result.getError_msg())) {
                updateLocalUser();
                showToast("设置成功");
                finish();
            } else {
                showToast(result.getError_msg());
            }
        }
    }
    private void updateLocalUser() {
        // Refreshes the locally stored user from the reply, passing 2 where LoginActivity passes
        // 1.
        sp.updateUser(result,2);
    }
    @Override
    public int getLayoutFile() {
        return R.layout.activity_name;
    }
}
