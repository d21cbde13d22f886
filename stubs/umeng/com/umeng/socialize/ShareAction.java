// Stand-in for Umeng share's ShareAction. The share service and the WeChat app are not rebuilt: a
// share calls the listener's onStart and then the outcome that the setting `outcome` names
// (success unless a test changes it). open() stands for the share board, where the user taps the
// first platform listed.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;
    public static final int CANCEL = 2;
    /** How every share ends. */
    public static int outcome = SUCCESS;
    /** The last share made, for whoever checks what was shared. */
    public static ShareAction last;

    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private String text;
    private Object media;
    private UMShareListener listener;

    /** The activity would host the share board; the stand-in shows none. */
    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        if (displayList.length > 0) {
            setPlatform(displayList[0]).share();
        }
    }

    public void share() {
        last = this;
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        if (outcome == ERROR) {
            listener.onError(platform, new Throwable("share failed"));
        } else if (outcome == CANCEL) {
            listener.onCancel(platform);
        } else {
            listener.onResult(platform);
        }
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public Object getMedia() {
        return media;
    }

    public String getText() {
        return text;
    }
}
