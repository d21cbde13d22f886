/*
 * Sets up the analytics and sharing SDKs. The pre-initialization always runs. WeChat API
 * registration, share platform setup and full analytics init run only when a stored consent flag
 * is true.
 */
package ldq.musicguitartunerdome.base;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import ldq.musicguitartunerdome.util.SPUtils;

public class UmInitConfig {
    /**
     * Assigned only when consent is true; otherwise it stays null.
     */
    private IWXAPI api;

    public void UMinit(Context context){
        // Runs whether or not consent was given, so the SDK gets its key before any full init
        // later in this method.
        UMConfigure.preInit(context,"YOUR_UMENG_APP_KEY","Umeng");
        // Reads the consent flag through SPUtils(context, 5), with false passed as the default.
        boolean IsAgreeReg = (boolean) new SPUtils(context, 5).get("IsAgreeReg",false);
        // Full SDK setup only once the user has agreed
        if(IsAgreeReg){
            api = WXAPIFactory.createWXAPI(context, Url.APP_ID, true);
            // Registration uses the same app id the API object was created with.
            api.registerApp(Url.APP_ID);
            PlatformConfig.setWeixin(Url.APP_ID, "YOUR_WECHAT_APP_SECRET");
            PlatformConfig.setWXFileProvider("ldq.musicguitartunerdome.fileprovider");
            UMShareAPI.get(context);
            UMConfigure.init(context,"YOUR_UMENG_APP_KEY","Umeng",UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        }
    }
}
