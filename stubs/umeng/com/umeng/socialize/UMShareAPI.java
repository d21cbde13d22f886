// Stand-in for Umeng share's UMShareAPI. The share service is not rebuilt: shares finish at once
// (ShareAction), so nothing is held that release would have to free.
package com.umeng.socialize;

import android.content.Context;

public final class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void release() {
    }
}
