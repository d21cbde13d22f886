/*
 * Registers the device with the Umeng push service and ignores both the returned token and any
 * failure. It also installs a click handler: URL notifications open the detail screen with flag
 * 18, and custom-action payloads are shown as a long toast. App launch and activity clicks keep
 * the library's default behaviour.
 */
package ldq.musicguitartunerdome;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

import ldq.musicguitartunerdome.activity.CommonDetailaActivity;

public class PushHelper {
    public static void init(Context context) {
        PushAgent mPushAgent = PushAgent.getInstance(context);
        //注册推送服务，每次调用register方法都会回调该接口
        mPushAgent.register(new UPushRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
            }
            @Override
            public void onFailure(String s, String s1) {

            }
        });
        //设置用户自定义通知点击事件
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                super.launchApp(context, msg);
            }
            @Override
            public void openUrl(Context context, UMessage msg) {
                // 自定义打开的方式
                context.startActivity(new Intent(context, CommonDetailaActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("flag",18).putExtra("url",msg.url));
            }
            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
            }
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Toast.makeText(context,msg.custom, Toast.LENGTH_LONG).show();
            }
        });
    }
}
