/*
 * Lazily registers and returns one shared BaseHttpHelper under a fixed key.
 */
package ldq.musicguitartunerdome.base.okhttp;

import ldq.musicguitartunerdome.base.Url;

/**
 * 全局共用的网络请求对象
 */
public class HttpUtil {

    private static final String KEY = "api";

    /**
     * 第一次调用时以Url.BASE_URL注册，之后都返回同一个BaseHttpHelper
     */
    public static synchronized BaseHttpHelper api() {
        // synchronized, so two first calls on different threads cannot both register the server.
        BaseHttpHelper helper = BaseHttpHelper.getHttp(KEY);
        if (helper == null) {
            BaseHttpHelper.setServer(KEY, Url.BASE_URL, "UTF-8");
            helper = BaseHttpHelper.getHttp(KEY);
        }
        return helper;
    }
}
