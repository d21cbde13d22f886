/*
 * Receives WeChat SDK callbacks: onCreate hands the launching intent to the SDK, which reports a
 * login or share result through onResp. A successful login code is exchanged for an access token
 * and openid, then for the user profile, by two chained GET requests, and the profile is broadcast
 * as an "authlogin" intent within this package. Share results are broadcast on Url.ACTION with
 * status 1 for success or -1 for cancel. The activity finishes once a handled outcome is reported.
 */
package ldq.musicguitartunerdome.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.base.okhttp.HttpListener;
import ldq.musicguitartunerdome.base.okhttp.HttpPostUtil;
import ldq.musicguitartunerdome.bean.WeChatBean;
import ldq.musicguitartunerdome.bean.WeChatUserBean;

/**
 * 接受微信回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created and registered in onCreate before the launching intent is passed to it.
     */
    private IWXAPI api;
    /**
     * Shows msg.obj as a toast only when what equals Url.ERROR_INFO; other messages are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Url.ERROR_INFO) {
                showToast((String) msg.obj);
            }
        }
    };
    private Toast toast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The true flag turns on the SDK's signature check, and the app id is registered before
        // the intent is handled.
        api = WXAPIFactory.createWXAPI(this, Url.APP_ID, true);
        api.registerApp(Url.APP_ID);
        try {
            // handleIntent dispatches to onReq or onResp; a false return means the intent could
            // not be handled, so the activity closes rather than staying open with no content.
            if (!api.handleIntent(getIntent(), this)){
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops queued messages so handleMessage cannot show a toast after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Branches on the result code, then on the request type; under ERR_OK or ERR_USER_CANCEL, a
     * type other than login or share matches no inner case and the activity is not finished.
     */
    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                switch (resp.getType()){
                    case ConstantsAPI.COMMAND_SENDAUTH://授权登录
                        SendAuth.Resp authResp = (SendAuth.Resp)resp;
                        String code = authResp.code;
                        //获取access_token
                        RequestParams params = new RequestParams();
                        // Parameters for the authorization-code grant that trades the code for a
                        // token.
                        params.put("appid",Url.APP_ID);
                        params.put("secret","YOUR_WECHAT_APP_SECRET");
                        params.put("code",code);
                        params.put("grant_type","authorization_code");
                        // The profile request starts inside this success callback, so it only runs
                        // once the token and openid are known; a failure at either step shows the
                        // error text and closes the activity.
                        HttpPostUtil.getInstance().setLoadText("授权认证中").get(this, Url.WECHAT_ACCESS_TOKEN, params, WeChatBean.class, new HttpListener() {
                            @Override
                            public void onSuccess(Object t) {
                                WeChatBean bean = (WeChatBean) t;
                                RequestParams params1 = new RequestParams();
                                params1.put("access_token",bean.getAccess_token());
                                params1.put("openid",bean.getOpenid());
                                //获取用户信息
                                HttpPostUtil.getInstance().setLoadText("授权认证中").get(WXEntryActivity.this, Url.WECHAT_USER_INFO, params1, WeChatUserBean.class, new HttpListener() {
                                    @Override
                                    public void onSuccess(Object t) {
                                        WeChatUserBean userBean = (WeChatUserBean) t;
                                        Intent intent = new Intent();
                                        // setPackage keeps the broadcast inside this app; reg_type
                                        // 2 and device 1 are sent with every WeChat login.
                                        intent.setAction("authlogin");
                                        intent.setPackage(WXEntryActivity.this.getPackageName());
                                        intent.putExtra("openid",userBean.getOpenid());
                                        intent.putExtra("image",userBean.getHeadimgurl());
                                        intent.putExtra("city",userBean.getCity());
                                        intent.putExtra("sex",userBean.getSex());
                                        intent.putExtra("nickname",userBean.getNickname());
                                        intent.putExtra("reg_type",2);
                                        intent.putExtra("device",1);
                                        WXEntryActivity.this.sendBroadcast(intent);
                                        WXEntryActivity.this.finish();
                                    }

                                    @Override
                                    public void onFailure(String e) {
                                        WXEntryActivity.this.showToast(e);
                                        WXEntryActivity.this.finish();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String e) {
                                WXEntryActivity.this.showToast(e);
                                WXEntryActivity.this.finish();
                            }
                        });
                        break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX://第三方分享
                        // data carries a readable message and status is 1 here; the cancel branch
                        // below sends -1.
                        Intent intent = new Intent(Url.ACTION);
                        intent.putExtra("data", "分享成功");
                        intent.putExtra("status",1);
                        sendBroadcast(intent);
                        finish();
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL://取消
                switch (resp.getType()){
                    case ConstantsAPI.COMMAND_SENDAUTH://授权登录
                        Toast.makeText(this,"登录取消了",Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX://第三方分享
                        Intent intent = new Intent(Url.ACTION);
                        intent.putExtra("data", "分享取消");
                        intent.putExtra("status",-1);
                        sendBroadcast(intent);
                        finish();
                        break;
                }
                break;
            // Denied authorization and a signature mismatch are reported the same way for any
            // request type.
            case BaseResp.ErrCode.ERR_AUTH_DENIED://拒绝授权
                showToast("已拒绝授权");
                finish();
                break;
            case BaseResp.ErrCode.ERR_BAN:
                showToast("签名不符");
                finish();
                break;
            // Any other error code closes the activity without a message.
            default:
                finish();
                break;
        }
    }

    /**
     * 展示提示
     */
    public void showToast(String description) {
        // Making the Toast once and then only changing its text lets a new message replace the one
        // on screen instead of queuing behind it.
        if (toast == null) {
            toast = Toast.makeText(this, description,
                    Toast.LENGTH_SHORT);
        }else{
            toast.setText(description);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
