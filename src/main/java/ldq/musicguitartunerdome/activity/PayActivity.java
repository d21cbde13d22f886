/*
 * Recharge screen that loads gold packages from the server into four tiles, lets the user pick
 * WeChat or Alipay, then asks the server for a payment voucher for the tapped tile and hands it to
 * the matching payment SDK. Network callbacks never touch views: they store what they parsed in a
 * field (result, payResult, alPayStr) and post a Message to handler, which does the UI work. what
 * 2 fills the tiles, what 1 launches a payment (arg1 is the payway), what 9 reads the Alipay
 * outcome and Url.ERROR_INFO shows a toast. WeChat success arrives through the recharge broadcast
 * and Alipay success through handler; both return RESULT_OK and finish.
 */
package ldq.musicguitartunerdome.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.Map;

import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.base.BaseActivity;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.AliResult;
import ldq.musicguitartunerdome.bean.GoldListResult;
import ldq.musicguitartunerdome.bean.NullBean;
import ldq.musicguitartunerdome.bean.PayBean;
import ldq.musicguitartunerdome.bean.PayResult;
import ldq.musicguitartunerdome.bean.UserBean;
import ldq.musicguitartunerdome.util.SPUtils;

import okhttp3.Call;
import okhttp3.Response;

public class PayActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RelativeLayout rlPay;
    private LinearLayout llPay;
    private TextView tvCancel;
    private TextView tvBill;
    private TextView tvFeedback;
    private TextView tvGold1;
    private TextView tvGold2;
    private TextView tvGold3;
    private TextView tvGold4;
    private TextView tvMoney1;
    private TextView tvMoney2;
    private TextView tvMoney3;
    private TextView tvMoney4;
    private RadioGroup rgGroupPay;
    private ImageView ivBtnWx;
    private ImageView ivBtnZfb;
    private TextView tvGold;
    private String gold;
    private int payway = 1;      //支付方式，1为微信，2为支付宝
    /**
     * Written by the WeChat voucher callback in recharge and read by wxpay once handler gets what
     * 1 with arg1 1.
     */
    private PayResult payResult;
    private GoldListResult result;  //充值列表的请求结果类
    /**
     * Order string from the Alipay voucher response, kept here because the handler message carries
     * only what and arg1; alpay passes it to PayTask.
     */
    private String alPayStr;
    /**
     * Result map from PayTask.payV2, written on the pay thread before what 9 is posted and read by
     * updateAliPay afterwards.
     */
    private Map<String, String> aliResult;
    private IWXAPI api;
    private LinearLayout llPay1;
    private LinearLayout llPay2;
    private LinearLayout llPay3;
    private LinearLayout llPay4;
    /**
     * Created in initEvent; login checks and the stored token, gold and id are all read through
     * it.
     */
    private SPUtils sp;

    @Override
    public int getLayoutFile() {
        return R.layout.activity_pay;
    }

    @Override
    public void initSetting() {
        initImmersionBarForTopBar(findViewById(R.id.rl_pay));
    }

    @Override
    public void initView() {
        rlPay = findViewById(R.id.rl_pay);
        llPay = findViewById(R.id.ll_pay);
        tvCancel = findViewById(R.id.tv_cancel);
        tvBill = findViewById(R.id.tv_bill);
        tvFeedback = findViewById(R.id.tv_feedback);
        tvGold1 = findViewById(R.id.tv_gold1);
        tvGold2 = findViewById(R.id.tv_gold2);
        tvGold3 = findViewById(R.id.tv_gold3);
        tvGold4 = findViewById(R.id.tv_gold4);
        tvMoney1 = findViewById(R.id.tv_money1);
        tvMoney2 = findViewById(R.id.tv_money2);
        tvMoney3 = findViewById(R.id.tv_money3);
        tvMoney4 = findViewById(R.id.tv_money4);
        rgGroupPay = findViewById(R.id.rg_group_pay);
        ivBtnWx = findViewById(R.id.iv_btn_wx);
        ivBtnZfb = findViewById(R.id.iv_btn_zfb);
        tvGold = findViewById(R.id.tv_gold);
        llPay1 = findViewById(R.id.ll_pay1);
        llPay2 = findViewById(R.id.ll_pay2);
        llPay3 = findViewById(R.id.ll_pay3);
        llPay4 = findViewById(R.id.ll_pay4);

        // Only starts the package request; the tiles are filled later when handler receives what
        // 2.
        getData();
        //注册充值广播
        IntentFilter filter = new IntentFilter("sample.broadcast.action.recharge");
        // The WeChat result comes back through this action; the receiver stays registered until
        // onDestroy.
        registerReceiver(payReceiver, filter);
    }

    @Override
    public void initEvent() {
        // isLogin and initData both read sp, so this must run before them.
        if (sp == null) {
            sp = new SPUtils(this, 0);
        }
        rlPay.setOnClickListener(this);
        llPay.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvBill.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        // The wx and zfb icon clicks only check the matching radio button, so payway is still set
        // in one place, onCheckedChanged.
        rgGroupPay.setOnCheckedChangeListener(this);
        ivBtnWx.setOnClickListener(this);
        ivBtnZfb.setOnClickListener(this);
        llPay1.setOnClickListener(this);
        llPay2.setOnClickListener(this);
        llPay3.setOnClickListener(this);
        llPay4.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // 180 out of 255 leaves the backdrop about 70% opaque.
        rlPay.getBackground().setAlpha(180);  //设置背景的透明度
        if (isLogin()) {
            // Shows the balance stored locally, with 0 as the fallback default, not a fresh server
            // value.
            gold = String.valueOf(sp.get("gold", 0));
            tvGold.setText(gold);
        } else {
            // Without a token there is no balance to show, so the user is sent to login and this
            // screen closes.
            startActivity(LoginActivity.class);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the translucent backdrop or cancel closes the sheet; taps inside llPay are
            // caught by its own listener and do nothing.
            case R.id.rl_pay:
                finish();
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_bill:
                if (isLogin()) {
                    String token = (String) sp.get("token", "");
                    // The token is appended to the record page path; %1$s is passed through
                    // unformatted here.
                    startActivity(new Intent(PayActivity.this, CommonDetailaActivity.class).putExtra("flag", 13).putExtra("url", "page/user/rechargerecord?token=" + token + "&uid=%1$s&device=Android"));
                } else {
                    startActivity(LoginActivity.class);
                    finish();
                }
                break;
            case R.id.tv_feedback:
                startActivity(new Intent(PayActivity.this, CommonDetailaActivity.class).putExtra("flag", 6).putExtra("id", 8));
                break;
            case R.id.iv_btn_wx:
                rgGroupPay.check(R.id.rb_btn_wx);
                break;
            case R.id.iv_btn_zfb:
                rgGroupPay.check(R.id.rb_btn_zfb);
                break;
            // Each tile maps to a zero-based index into result.getData(): ll_pay1 is 0 through
            // ll_pay4 is 3. Unlike the bill link, a logged-out tap opens login but keeps this
            // screen open.
            case R.id.ll_pay1:
                if (isLogin()) {
                    recharge(0);
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.ll_pay2:
                if (isLogin()) {
                    recharge(1);
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.ll_pay3:
                if (isLogin()) {
                    recharge(2);
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.ll_pay4:
                if (isLogin()) {
                    recharge(3);
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
        }
    }

    /**
     * 充值种类列表的请求
     */
    private void getData() {
        // The package list request sends a serialized NullBean as its JSON body.
        NullBean nullBean = new NullBean();
        Gson gson = new Gson();
        String json = gson.toJson(nullBean);
        // One Message per request, sent from whichever callback fires.
        Message message = new Message();
        HttpUtil.api().asyncJSONPost(this, "https://api.example/api/list/gold_packages", json, new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strJson = response.body().string();
                Log.e("strJson", strJson);
                try {
                    // Parsed into the shared field first, then what 2 tells handler so updateData
                    // reads it on the handler's thread; a parse exception posts nothing and the
                    // tiles keep their layout text.
                    result = gson.fromJson(strJson, GoldListResult.class);
                    message.what = 2;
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

    /**
     * Acts only on a success reply (error_code 0 and error_msg "ok"); otherwise the server message
     * is toasted. Entries fill tiles by position, so a list of three fills tiles 1 to 3 and tile 4
     * keeps its layout text, while entries after index 3 are ignored. Balances are shown with a ¥
     * prefix.
     */
    private void updateData() {
        if (result != null) {
            if (result.getError_code() == 0 && "ok".equals(result.getError_msg())) {
                for (int i = 0; i < result.getData().size(); i++) {
                    if (i == 0) {
                        tvGold1.setText(String.valueOf(result.getData().get(i).getGold()));
                        tvMoney1.setText("¥" + result.getData().get(i).getBalance());
                    } else if (i == 1) {
                        tvGold2.setText(String.valueOf(result.getData().get(i).getGold()));
                        tvMoney2.setText("¥" + result.getData().get(i).getBalance());
                    } else if (i == 2) {
                        tvGold3.setText(String.valueOf(result.getData().get(i).getGold()));
                        tvMoney3.setText("¥" + result.getData().get(i).getBalance());
                    } else if (i == 3) {
                        tvGold4.setText(String.valueOf(result.getData().get(i).getGold()));
                        tvMoney4.setText("¥" + result.getData().get(i).getBalance());
                    }
                }
            } else {
                showToast(result.getError_msg());
            }
        }
    }

    /**
     * Any other id leaves payway as it was; it starts at 1, WeChat.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.rb_btn_wx:
                payway = 1;
                break;
            case R.id.rb_btn_zfb:
                payway = 2;
                break;
        }
    }

    /**
     * Built without a Looper argument during construction, so it runs on the activity's main
     * thread; callbacks and the Alipay thread post here to reach the views.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A voucher is ready; arg1 carries the payway that requested it.
                case 1:
                    if (msg.arg1 == 1) {
                        wxpay();
                    } else if (msg.arg1 == 2) {
                        alpay();
                    }
                    break;
                case 9:
                    updateAliPay();
                    break;
                case 2:
                    updateData();
                    break;
                case Url.ERROR_INFO:
                    showToast((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Only wxResult 0 is handled: it toasts success, requests fresh user info, then returns
     * RESULT_OK and finishes. Other codes are just logged.
     */
    BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int wxResult = intent.getExtras().getInt("wxResult");
            Log.e("pay", String.valueOf(wxResult));
            switch (wxResult) {
                case 0:
                    showToast("支付成功");
                    getLatestUserInfo();
                    setStatus(1);
                    break;
            }
        }
    };

    /**
     * A non-empty stored token counts as logged in; sp must already exist.
     */
    public Boolean isLogin() {
        String token = (String) sp.get("token", "");
        return !"".equals(token);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initView; removing queued messages keeps late network
        // replies from reaching views after destruction.
        unregisterReceiver(payReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 充值
     */
    private void recharge(int i) {
        // Uses package i of result, so the list from getData must have loaded at least i+1 entries
        // before a tile is tapped. The receipt text and system_type 2 are fixed values.
        PayBean payBean = new PayBean();
        payBean.setReceipt("IOS用的");
        payBean.setSystem_type(2);
        payBean.setMoney(result.getData().get(i).getBalance());
        payBean.setGold(result.getData().get(i).getGold());
        Gson gson = new Gson();
        String json = gson.toJson(payBean);
        Message message = new Message();

        // payway picks the voucher endpoint: 1 for WeChat, 2 for Alipay; any other value sends
        // nothing.
        if (payway == 1) {
            HttpUtil.api().asyncJSONPost(this, "https://api.example/user/getwechatvoucher", json, new okhttp3.Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String strJson = response.body().string();
                    payResult = gson.fromJson(strJson, PayResult.class);

                    try {
                        // Code 0 posts what 1 with arg1 1 to launch WeChat, 1000 opens login, and
                        // other codes are dropped without a message.
                        if (payResult.getError_code() == 0) {
                            message.what = 1;
                            message.arg1 = 1;
                            handler.sendMessage(message);
                        } else if (payResult.getError_code() == 1000) {
                            startActivity(LoginActivity.class);
                        }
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
        } else if (payway == 2) {
            HttpUtil.api().asyncJSONPost(this, "https://api.example/user/getalipayvoucher", json, new okhttp3.Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String strJson = response.body().string();
                    AliResult aliResult = gson.fromJson(strJson, AliResult.class);
                    try {
                        // On code 0 the order string is saved and what 1 with arg1 2 launches
                        // Alipay; other codes post nothing.
                        if (aliResult.getError_code() == 0) {
                            alPayStr = aliResult.getData();
                            message.what = 1;
                            message.arg1 = 2;
                            handler.sendMessage(message);
                        }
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
    }

    /**
     * 微信支付
     */
    private void wxpay() {
        // Copies the voucher data into a PayReq, registers the app id and sends the request to
        // WeChat; the outcome is not returned here but arrives later through the recharge
        // broadcast. The timestamp is turned into a String because PayReq.timeStamp is a string
        // field.
        api = WXAPIFactory.createWXAPI(PayActivity.this, payResult.getData().getApp_id(), true);
        //参数为APP_ID
        PayReq req = new PayReq();
        req.appId = payResult.getData().getApp_id();
        req.partnerId = payResult.getData().getPartnerid();
        req.prepayId = payResult.getData().getPrepay_id();
        req.nonceStr = payResult.getData().getNonce_str();
        req.timeStamp = String.valueOf(payResult.getData().getTimestamp());
        req.packageValue = payResult.getData().getPackage();
        req.sign = payResult.getData().getSign();
        api.registerApp(payResult.getData().getApp_id());
        api.sendReq(req);
        //通过广播的接收者响应
    }

    /**
     * 支付宝里面用到的
     */
    private void alpay() {
        // payV2 blocks until the user leaves the Alipay flow, so it runs on a new thread; the map
        // goes to aliResult and what 9 brings control back to handler.
        String orderInfo = alPayStr;
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                aliResult = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 9;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Switches on resultStatus: 9000 toasts success, returns RESULT_OK and closes; 4000, 6001 and
     * any other status leave the screen open.
     */
    private void updateAliPay() {
        switch (aliResult.get("resultStatus")) {
            case "9000":
                showToast("支付成功");
                setStatus(1);
                getLatestUserInfo();
                break;
            case "4000":
                //支付失败
                break;
            case "6001":
                //取消支付
                break;
        }
    }

    /**
     * Sets RESULT_OK with an empty intent for the caller and closes this screen.
     */
    private void setStatus(int status) {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Posts the locally stored user id (default 0) to the user-info endpoint.
     */
    private void getLatestUserInfo() {
        UserBean userBean = new UserBean();
        userBean.setId((Integer) sp.get("id", 0));
        Gson gson = new Gson();
        String s = gson.toJson(userBean);
        HttpUtil.api().asyncJSONPost(this, "https://api.example/user/getuser", s, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }
        });
    }

}
