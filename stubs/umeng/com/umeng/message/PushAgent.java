// Stand-in for Umeng push's PushAgent. The push service is not rebuilt: register makes this
// install's device token and reports it; handleClick hands an opened notification to the app's
// click handler, as the service does when the user taps one.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private String deviceToken;
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(UPushRegisterCallback callback) {
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(deviceToken);
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void handleClick(Context context, UMessage msg) {
        if ("go_url".equals(msg.after_open)) {
            clickHandler.openUrl(context, msg);
        } else if ("go_activity".equals(msg.after_open)) {
            clickHandler.openActivity(context, msg);
        } else if ("go_custom".equals(msg.after_open)) {
            clickHandler.dealWithCustomAction(context, msg);
        } else {
            clickHandler.launchApp(context, msg);
        }
    }
}
