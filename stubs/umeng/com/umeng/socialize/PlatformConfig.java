// Stand-in for Umeng share's PlatformConfig: keeps the WeChat keys and file provider authority.
package com.umeng.socialize;

public final class PlatformConfig {
    static String weixinAppId;
    static String weixinAppSecret;
    static String wxFileProvider;

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
        weixinAppSecret = appSecret;
    }

    public static void setWXFileProvider(String authority) {
        wxFileProvider = authority;
    }
}
