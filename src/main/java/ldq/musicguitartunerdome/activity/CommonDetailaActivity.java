/*
 * Hosts a WebView detail screen whose toolbar text, page address, bottom bar and reporting calls
 * are all picked in initData from the integer flag extra; showContent then configures the view and
 * loads the page. The page calls back through the JsInterface object registered as "android" to
 * ask for login, payment, video playback, sharing, dialing, clipboard copy and key-value storage.
 * The activity answers by loading javascript: URLs such as loginResult, payResult and readResult.
 * Network callbacks and the Alipay worker thread hand their results to the main-thread handler by
 * message code, and the handler updates the collection icon, shows toasts or calls the page. The
 * fields flag, url, token, uid and baseResult carry state between these steps, so later clicks and
 * page callbacks depend on what initData stored.
 */
package ldq.musicguitartunerdome.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.base.BaseActivity;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.ActionBean;
import ldq.musicguitartunerdome.bean.BaseResult;
import ldq.musicguitartunerdome.bean.CollectBean;
import ldq.musicguitartunerdome.bean.CommonDetailBean;
import ldq.musicguitartunerdome.bean.GetJsShareBean;
import ldq.musicguitartunerdome.bean.SearchBean;
import ldq.musicguitartunerdome.bean.VideoBean;
import ldq.musicguitartunerdome.bean.WxBean;
import ldq.musicguitartunerdome.custom.ShareDialog;
import ldq.musicguitartunerdome.custom.TipSettingDialog;
import ldq.musicguitartunerdome.util.PermissonUtils;
import ldq.musicguitartunerdome.util.SPUtils;
import ldq.musicguitartunerdome.widget.RichTextView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Each flag handled in initData gives this screen a different page; flags outside those branches
 * leave shareType at 0, so no page is ever loaded.
 */
public class CommonDetailaActivity extends BaseActivity{

    private RichTextView rtv_common;
    private ImageView iv_back, iv_collection, iv_share;

    private RelativeLayout ll_bottom_view;

    private TextView tv_title;
    /**
     * Share metadata and an external page address, URL-decoded from the starting intent; adUrl
     * becomes the loaded address for several flags.
     */
    private String thumbnail,title,description,adUrl;
    /**
     * shareType is the second format argument of the page template and the type sent by appaction;
     * every flag branch in initData sets it to a positive value.
     */
    public int shareType, id;

    /**
     * Set once in initData and read again for the back button, the back key, receiver
     * registration, load path selection and finish.
     */
    private int flag;
    private  int  action;
    /**
     * Page template where %1$s receives the item id and %2$s the share type, so id 42 with
     * shareType 1 gives ...?id=42&type=1&from_device=Android. Many flags overwrite it with a
     * complete address, and String.format returns such an address unchanged when it holds no
     * format specifiers.
     */
    private String url = "https://tuner.app.example/page/article?id=%1$s&type=%2$s&from_device=Android";

    /**
     * Session values read from preference store 0, refreshed after the login round trip and
     * appended to page addresses.
     */
    private String token;
    private int uid;
    /**
     * Session query suffixes: comParam1 starts with & for addresses that already have a query,
     * comParam2 with ? for those without; token abc and uid 7 give
     * &token=abc&uid=7&device=Android.
     */
    private String comParam1, comParam2;
    private PermissonUtils pu;
    /**
     * Number passed in by the page's MakePhone call and read by dial.
     */
    private String mobile;

    /**
     * Poster identifiers from the page's share request, kept in fields because toShareDialog may
     * run later, after a permission grant.
     */
    int sid,mid;

    /**
     * Written by the Alipay worker thread, then read on the main thread by updateAliPay once
     * message 9 arrives.
     */
    private Map<String, String> aliResult;
    private IWXAPI api;

    @Override
    public void initSetting() {
        setStatusBar();
        pu = new PermissonUtils();
    }

    @Override
    public int getLayoutFile() {
        return R.layout.activity_common_detail;
    }

    @Override
    public void initView() {
        rtv_common = findViewById(R.id.rtv_common);
        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        iv_collection = findViewById(R.id.iv_collection);
        iv_share = findViewById(R.id.iv_share);
        ll_bottom_view = findViewById(R.id.ll_bottom_view);
    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_collection.setOnClickListener(this);
    }

    @Override
    public void initData() {

        // Store 0 holds the login id and token; store 6 is the key-value area the page reads and
        // writes through the bridge.
        sp = new SPUtils(this,0);
        sp6 = new SPUtils(this,6);
        uid = (int) sp.get("id",0);
        token = (String) sp.get("token","");
        // Missing extras default to 0, so an intent without flag takes the flag 0 branch, which
        // loads adUrl and returns to GuideActivity on close.
        id = intent.getIntExtra("id", 0);
        flag = intent.getIntExtra("flag", 0);
        action = intent.getIntExtra("action", 0);
        comParam1 = String.format("&token=%s&uid=%d&device=%s", token, uid, "Android");
        comParam2 = String.format("?token=%s&uid=%d&device=%s", token, uid, "Android");
        // The extras arrive URL-encoded. An exception while decoding one stops the sequence, so
        // the extras after it are never read and their fields stay null.
        try {
            thumbnail = intent.getStringExtra("thumbnail");
            if (thumbnail != null && thumbnail.length() != 0) {
                thumbnail = URLDecoder.decode(thumbnail, "UTF-8");
            }
            title = intent.getStringExtra("title");
            if (title != null && title.length() != 0) {
                title = URLDecoder.decode(title, "UTF-8");
            }
            description = intent.getStringExtra("description");
            if (description != null && description.length() != 0) {
                description = URLDecoder.decode(description, "UTF-8");
            }
            adUrl = intent.getStringExtra("adUrl");
            if (adUrl != null && adUrl.length() != 0) {
                adUrl = URLDecoder.decode(adUrl, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each branch sets the toolbar text, shareType and usually url. Branches that call
        // getDetail also set type, which collectOrCancel sends, and appaction2 reports the opening
        // with a branch-specific type.
        if (flag == 3) {
            tv_title.setText("内容详情");
            // The bottom bar with the collection button is shown only when adUrl contains
            // "article".
            if (adUrl.indexOf("article") != -1) {
                ll_bottom_view.setVisibility(View.VISIBLE);
            } else {
                ll_bottom_view.setVisibility(View.GONE);
            }
            shareType = 3;
            // With action 2, adUrl plus the session suffix replaces the template; otherwise url
            // keeps the template and showContent fills it with id and shareType 3.
            if (action == 2) {
                if (adUrl.indexOf("?") != -1) {
                    url = adUrl + comParam1;
                } else {
                    url = adUrl + comParam2;
                }
            }
            appaction2(4);
        } else if (flag == 2) {
            tv_title.setText("推荐文章");
            type = 1;
            shareType = 1;
            getDetail();
            appaction2(1);
        } else if (flag == 1) {
            int detail = intent.getIntExtra("detail", 0);
            if (detail == 1) {
                tv_title.setText("文章详情");
            } else {
                tv_title.setText("近期活动");
            }
            type = 2;
            shareType = 1;
            getDetail();
            appaction2(1);

        } else if (flag == 7 || flag == 0) {
            tv_title.setText("古琴调音");
            type = 3;
            shareType = 2;
            // Flag 0 always uses adUrl as is, while flag 7 does so only for action 2 and otherwise
            // keeps the template.
            if (action == 2 || flag == 0) {
                url = adUrl;
            }
            getDetail();
            appaction2(2);

        } else if (flag == 4) {
            tv_title.setText("指法示范");
            type = flag;
            shareType = 4;
            ll_bottom_view.setVisibility(View.GONE);

        } else if (flag == 5) {
            tv_title.setText("古琴调音");
            shareType = 2;
            type = 3;
            if (action == 2) {
                url = adUrl;
            }
            getDetail();
            appaction2(2);
        } else if (flag == 6) {
            tv_title.setText("须知&反馈");
            shareType = 1;
            ll_bottom_view.setVisibility(View.GONE);
        }  else if (flag == 8) {
            tv_title.setText("教程&说明");
            url = adUrl;
            shareType = 5;
            ll_bottom_view.setVisibility(View.GONE);
        } else if (flag == 9) {
            // A logged-in session gets the normal suffix; without one, the address gets empty
            // token and uid parameters plus the device name.
            if (token != "" && uid > 0) {
                if (adUrl.indexOf("?") != -1) {
                    url = adUrl + comParam1;
                } else {
                    url = adUrl + comParam2;
                }
            } else {
                url = adUrl + "?token=&uid=&device=Android";
            }
            tv_title.setText(title);
            shareType = 5;
            ll_bottom_view.setVisibility(View.GONE);
            // Flags 9 and 22 listen for the recharge broadcast so a WeChat payment outcome reaches
            // the page; onDestroy unregisters under the same two flags.
            IntentFilter filter = new IntentFilter("sample.broadcast.action.recharge");
            registerReceiver(payReceiver, filter);
        } else if (flag == 10) {
            tv_title.setText("认证说明");
            shareType = 1;
            ll_bottom_view.setVisibility(View.GONE);
        } else if (flag == 11) {
            tv_title.setText("注册协议");
            shareType = 1;
            ll_bottom_view.setVisibility(View.GONE);
        } else if (flag == 12) {
            tv_title.setText("关于古法调琴与律制");
            shareType = 1;
            ll_bottom_view.setVisibility(View.GONE);
        } else if (flag == 13) {
            // The url extra is stored unformatted; showContent prefixes the site root and formats
            // it with uid.
            url = intent.getStringExtra("url");
            tv_title.setText("我的账单");
            shareType = 1;
            ll_bottom_view.setVisibility(View.GONE);
        } else if (flag == 14) {
            tv_title.setText("意见反馈");
            shareType = 1;
            // Here the url extra is a path relative to the site root.
            url = "https://tuner.app.example/" + intent.getStringExtra("url");
            ll_bottom_view.setVisibility(View.GONE);
        } else if (flag == 15) {
            tv_title.setText("商城订单");
            shareType = 1;
            url = "https://tuner.app.example/" + intent.getStringExtra("url");
            ll_bottom_view.setVisibility(View.GONE);
        } else if (flag == 16) {
            tv_title.setText("古琴调音");
            shareType = 7;
            ll_bottom_view.setVisibility(View.GONE);
        } else if (flag == 17) {
            tv_title.setText("古琴调音");
            type = 3;
            shareType = 7;
            if (token != "" && uid > 0) {
                if (adUrl.indexOf("?") != -1) {
                    url = adUrl + comParam1;
                } else {
                    url = adUrl + comParam2;
                }
            } else {
                url = adUrl + "?token=&uid=&device=Android";
            }
            ll_bottom_view.setVisibility(View.GONE);
        } else if (flag == 18) {
            tv_title.setText("推荐文章");
            shareType = 1;
            url = intent.getStringExtra("url");
            // Flags 18 to 25 use the same suffix rule: an existing ? means the session parameters
            // are joined with &, otherwise the ? form is added.
            if (url.indexOf("?") != -1) {
                url = url + comParam1;
            } else {
                url = url + comParam2;
            }
            ll_bottom_view.setVisibility(View.GONE);
            appaction2(1);
        } else if (flag == 19) {
            tv_title.setText("用户协议");
            url = intent.getStringExtra("url");
            if (url.indexOf("?") != -1) {
                url = url + comParam1;
            } else {
                url = url + comParam2;
            }
            ll_bottom_view.setVisibility(View.GONE);
            shareType = 1;
        } else if (flag == 20) {
            tv_title.setText("隐私政策");
            url = intent.getStringExtra("url");
            if (url.indexOf("?") != -1) {
                url = url + comParam1;
            } else {
                url = url + comParam2;
            }
            ll_bottom_view.setVisibility(View.GONE);
            shareType = 1;
        } else if (flag == 21) {
            tv_title.setText("我的海报");
            url = intent.getStringExtra("url");
            if (url.indexOf("?") != -1) {
                url = url + comParam1;
            } else {
                url = url + comParam2;
            }
            ll_bottom_view.setVisibility(View.GONE);
            shareType = 1;
        }else if (flag == 22) {
            // Action 1 shows the decoded title extra; any other action uses the fixed membership
            // text.
            if (action == 1) {
                tv_title.setText(title);
            } else {
                tv_title.setText("会员办理");
            }
            url = intent.getStringExtra("url");
            if (url.indexOf("?") != -1) {
                url = url + comParam1;
            } else {
                url = url + comParam2;
            }
            ll_bottom_view.setVisibility(View.GONE);
            shareType = 1;
            IntentFilter filter = new IntentFilter("sample.broadcast.action.recharge");
            registerReceiver(payReceiver, filter);
        } else if (flag == 23) {
            tv_title.setText("我的优惠券");
            url = intent.getStringExtra("url");
            if (url.indexOf("?") != -1) {
                url = url + comParam1;
            } else {
                url = url + comParam2;
            }
            ll_bottom_view.setVisibility(View.GONE);
            shareType = 1;
        }else if (flag == 24) {
            tv_title.setText("会员办理权益");
            url = intent.getStringExtra("url");
            if (url.indexOf("?") != -1) {
                url = url + comParam1;
            } else {
                url = url + comParam2;
            }
            ll_bottom_view.setVisibility(View.GONE);
            shareType = 1;
        }else if (flag == 25) {
            tv_title.setText("我的已购课程");
            url = intent.getStringExtra("url");
            if (url.indexOf("?") != -1) {
                url = url + comParam1;
            } else {
                url = url + comParam2;
            }
            ll_bottom_view.setVisibility(View.GONE);
            shareType = 1;
        }
        // Flags not matched above leave shareType at 0, so the WebView is never configured or
        // loaded.
        if (shareType > 0) {
            showContent(id, shareType);
        }
    }

    @Override
    public void onClick(View view) {
        int view_id = view.getId();
        if (view_id == R.id.iv_back) {
            // Only flag 9 walks back through web history before closing; other flags close at
            // once.
            if (flag == 9) {
                if (rtv_common.canGoBack()) {
                    rtv_common.goBack();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else if (view_id == R.id.iv_collection) {
            collectOrCancel();
        } else if (view_id == R.id.iv_share) {
            // Template pages get their id and shareType filled in, and &share=true is appended to
            // mark the address as a shared link.
            String url_share = String.format(url, id, shareType);
            UMWeb umWeb = new UMWeb(url_share + "&share=true");
            umWeb.setTitle(title);//标题
            umWeb.setThumb(new UMImage(this, thumbnail));  //缩略图
            umWeb.setDescription(description);//描述

            new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(umWeb)
                    .setCallback(new UMShareListener() {
                        //分享开始的回调
                        @Override
                        public void onStart(SHARE_MEDIA platform) {
                        }

                        // status is fixed at 1, so every successful share reports action 2 through
                        // appaction and, for flag 21, calls the page's shareResult(1).
                        @Override
                        public void onResult(SHARE_MEDIA platform) {
                            // onResult 即分享成功
                            int status = 1;
                            Log.e("share_1",String.valueOf(status));
                            if (status == 1) {
                                appaction(2);
                            }
                            if (flag == 21) {
                                rtv_common.loadUrl("javascript:shareResult(" + status + ")");
                            }
                        }

                        @Override
                        public void onError(SHARE_MEDIA platform, Throwable t) {
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA platform) {
                        }
                    }).open();
        }
    }

    /**
     * Bridge exposed to page scripts as the "android" object. WebView calls these methods off the
     * main thread, which is why readStorage and writeStorage post their script calls to rtv_common
     * and needShare goes through handler.
     */
    public class JsInterface {

        @JavascriptInterface
        public void needWxPay(String needPayInfoJSON) {
            wxPay(needPayInfoJSON);
        }

        @JavascriptInterface
        public void needAliPay(String needPayInfoJSON) {
            aliPay(needPayInfoJSON);
        }

        @JavascriptInterface
        public void needLogin(String needLoginJSON) {
            sp.clear();
            startActivityForResult(new Intent(CommonDetailaActivity.this, LoginActivity.class), 1);
        }

        @JavascriptInterface
        public void needPlay(String needPlayJSON) {
            if (!"".equals(needPlayJSON)) {
                Gson gson = new Gson();
                VideoBean videoBean = gson.fromJson(needPlayJSON, VideoBean.class);
                startActivity(new Intent(CommonDetailaActivity.this, VideoCloudActivity.class)
                        .putExtra("title", videoBean.getTitle())
                        .putExtra("videoURL", videoBean.getVideoURL())
                        .putExtra("isFullScreen", "true"));
            }
        }

        @JavascriptInterface
        public void needShare(String needShareJSON) {
            Message message = new Message();
            message.what = 14;
            message.obj = needShareJSON;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void readStorage(String readStorageJSON) {
            if (!TextUtils.isEmpty(readStorageJSON)) {
                Gson gson = new Gson();
                final SearchBean searchBean = gson.fromJson(readStorageJSON, SearchBean.class);
                final String key = searchBean.getKey();
                final String val = (String) sp6.get(key, "");
                final String key2 = "Android";
                rtv_common.post(new Runnable() {
                    @Override
                    public void run() {
                        rtv_common.loadUrl("javascript:readResult('" + key + "','" + val + "','" + key2 + "')");
                    }
                });
            }
        }

        @JavascriptInterface
        public void writeStorage(String writeStorageJSON) {
            if (!TextUtils.isEmpty(writeStorageJSON)) {
                Gson gson = new Gson();
                SearchBean searchBean = gson.fromJson(writeStorageJSON, SearchBean.class);
                final String key = searchBean.getKey();
                final String val = searchBean.getVal();
                sp6.put(searchBean.getKey(), val);
                sp6.commit();

                final String key2 = "Android";
                rtv_common.post(new Runnable() {
                    @Override
                    public void run() {
                        rtv_common.loadUrl("javascript:readResult('" + key + "','" + val + "','" + key2 + "')");
                    }
                });
            }
        }

        @JavascriptInterface
        public void MakePhone(String mobile) {
            CommonDetailaActivity.this.mobile = mobile;
            if (!"".equals(CommonDetailaActivity.this.mobile)) {
                dial();
            }
        }

        @JavascriptInterface
        public void GoTuningUp(String webJSON) {
            startActivity(new Intent(CommonDetailaActivity.this, HomeActivity.class).putExtra("page", 2));
        }

        @JavascriptInterface
        public void CopyToClipboard(String webJSON) {
            Toast.makeText(CommonDetailaActivity.this, webJSON, Toast.LENGTH_SHORT).show();
            ClipboardManager cm = (ClipboardManager) CommonDetailaActivity.this.getSystemService(CLIPBOARD_SERVICE);
            if (cm == null) return;

            // 将文本内容放到系统剪贴板里。
            cm.setPrimaryClip(ClipData.newPlainText(null, webJSON));

            // 如果剪贴板中有内容
            if (cm.hasPrimaryClip()) {
                // 获取内容
                ClipData clipData = cm.getPrimaryClip();
                if (clipData == null) return;
                ClipData.Item item = clipData.getItemAt(0);
                CharSequence text = item.getText();

                Toast.makeText(CommonDetailaActivity.this, "已成功复制客服微信。", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onDestroy() {
        if (rtv_common != null) {
            rtv_common.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            rtv_common.clearHistory();
            ((ViewGroup) rtv_common.getParent()).removeView(rtv_common);
            rtv_common.destroy();
            rtv_common = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Mirrors the registration in initData, which happens only for flags 9 and 22.
        if (flag == 9 || flag == 22) {
            unregisterReceiver(payReceiver);
        }
        UMShareAPI.get(this).release();

        super.onDestroy();
    }

    /**
     * Configures the WebView, registers the bridge, loads the first address chosen by flag, then
     * installs the client that rewrites later navigations. The type parameter receives shareType
     * from initData and shadows the type field inside this method.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showContent(int id, int type) {
        rtv_common.getSettings().setBuiltInZoomControls(true);
        rtv_common.getSettings().setDisplayZoomControls(false);
        rtv_common.getSettings().setDomStorageEnabled(true);
        rtv_common.getSettings().setUseWideViewPort(true);
        rtv_common.getSettings().setJavaScriptEnabled(true);
        rtv_common.getSettings().setBlockNetworkImage(false);
        // On Lollipop and later, http resources inside an https page are refused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rtv_common.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        rtv_common.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        rtv_common.setWebChromeClient(new WebChromeClient());
        rtv_common.setWebViewClient(new WebViewClient());
        rtv_common.getSettings().setDefaultTextEncodingName("UTF-8");
        rtv_common.getSettings().setBlockNetworkImage(false);
        rtv_common.addJavascriptInterface(new JsInterface(), "android");

        // These flags already hold a complete address in url.
        if (flag == 0 || flag == 18 || flag == 8 || flag == 9 || flag == 14 || flag == 15 || flag == 17 || flag == 19 || flag == 20 || flag == 21 || flag == 22 || flag == 23 || flag == 24 || flag == 25) {
            rtv_common.loadUrl(url);
        } else if (flag == 13) {
            // The url extra is formatted with uid, so an extra such as bill?uid=%d with uid 7
            // loads the site root followed by bill?uid=7.
            rtv_common.loadUrl("https://tuner.app.example/" + String.format(url, uid));
        } else if (flag == 3 || flag == 7 || flag == 5) {
            if (action == 2) {
                rtv_common.loadUrl(url);
            } else {
                rtv_common.loadUrl(String.format(url, id, type));
            }
        } else {
            // The remaining flags (1, 2, 4, 6, 10, 11, 12 and 16) fill the template with id and
            // shareType.
            rtv_common.loadUrl(String.format(url, id, type));
        }

        // Installed after the first load, this replaces the plain client set above; it intercepts
        // navigations the page starts and reloads them with session parameters.
        rtv_common.setWebViewClient(new WebViewClient() {
            // Makes sure every loaded URL carries token and uid query parameters
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String loadingUrl) {
                // With token abc and uid 7, p?x=1 becomes p?x=1&token=abc&uid=7, and
                // p?token=&uid=3 becomes p?token=abc&uid=3; a non-empty token or uid already
                // present is left alone.
                if (loadingUrl.indexOf("?") != -1) {
                    String[] arr = loadingUrl.substring(loadingUrl.indexOf("?") + 1).split("&");
                    // contains checks the whole address, while arr holds the query pieces split
                    // before any rewrite. Only the first piece mentioning token is examined, and
                    // replace then fills every "token=" in the address.
                    if (loadingUrl.contains("token")) {
                        for (String s : arr) {
                            if (s.contains("token")) {
                                String tkVal = s.replace("token=", "");
                                if (tkVal.isEmpty()) {
                                    loadingUrl = loadingUrl.replace("token=", "token=" + token);
                                }
                                break;
                            }
                        }
                    } else {
                        loadingUrl += "&token=" + token;
                    }

                    if (loadingUrl.contains("uid")) {
                        for (String s : arr) {
                            if (s.contains("uid")) {
                                String uidVal = s.replace("uid=", "");
                                if (uidVal.isEmpty()) {
                                    loadingUrl = loadingUrl.replace("uid=", "uid=" + uid);
                                }
                                break;
                            }
                        }
                    } else {
                        loadingUrl += "&uid=" + uid;
                    }
                } else {
                    // An address with no query gets the ? form suffix, including device=Android.
                    loadingUrl += comParam2;
                }
                // Returning true after loading the rewritten address keeps the WebView from also
                // opening the original one.
                rtv_common.loadUrl(loadingUrl);
                return true;
            }
        });
    }

    /**
     * Content category set by some initData branches and sent by collectOrCancel; flags that never
     * set it send 0.
     */
    private int type;
    private SPUtils sp, sp6;
    /**
     * Last parsed server reply, written by the getDetail and collectOrCancel callbacks on network
     * threads; the handler reads whatever it holds when it processes the message.
     */
    private BaseResult baseResult;

    private void getDetail() {
        // Runs only when both id and uid are positive, then posts UPDATE_DETAIL so checkData sets
        // the icon without a toast. A network failure or an unparsable reply posts nothing, so the
        // icon keeps its layout default.
        if (id > 0 && uid > 0) {
            CommonDetailBean commonDetailBean = new CommonDetailBean();
            commonDetailBean.setId(id);
            commonDetailBean.setUid(uid);
            Gson gson = new Gson();
            String json = gson.toJson(commonDetailBean);
            final Message message = new Message();
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    try {
                        baseResult = gson.fromJson(result, BaseResult.class);
                        message.what = Url.UPDATE_DETAIL;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            HttpUtil.api().asyncJSONPost(this, "https://tuner.app.example/api/activitydetails", json, callback);
        }
    }

    /**
     * Created with the activity on the main thread, so network callbacks, the Alipay worker and
     * the bridge hand work to the UI by code: 9 for the Alipay result, 1 for a collect reply, 14
     * for a share request, plus the Url constants.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Url.ERROR_INFO:
                    showToast((String) msg.obj);
                    break;
                case 9:
                    updateAliPay();
                    break;
                case 1:
                    updateBtnStatus();
                    break;
                case Url.UPDATE_DETAIL:
                    checkData();
                    break;
                case Url.LOGIN_OVERDUE:
                    showToast(getResources().getString(R.string.login_overdue));
                    reLogin();
                    break;
                case 14:
                    showShareDialog((String) msg.obj);
                    break;
            }
        }
    };

    private void checkData() {
        if (baseResult != null) {
            // Only a reply with error_code 0 and error_msg "ok" changes the icon; any other reply
            // is ignored without a message.
            if (baseResult.getError_code() == 0 && "ok".equals(baseResult.getError_msg())) {
                updateUI(false);
            }
        }
    }


    private void collectOrCancel() {
        if (id > 0) {
            // uid is re-read from preferences so a login made after initData counts; without one
            // the login screen opens and no request is sent.
            uid = (int) sp.get("id", 0);
            if (uid <= 0) {
                startActivity(LoginActivity.class);
                return;
            }
            CollectBean collectBean = new CollectBean();
            collectBean.setAct_id(id);
            collectBean.setType(type);
            Gson gson = new Gson();
            String json = gson.toJson(collectBean);
            // One Message per request; each callback path sends it at most once.
            final Message message = new Message();
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    message.what = Url.ERROR_INFO;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    // A body equal to the login_overdue_return string resource means the session
                    // expired; LOGIN_OVERDUE then shows a toast and clears the session through
                    // reLogin.
                    if (getResources().getString(R.string.login_overdue_return).equals(result)) {
                        message.what = Url.LOGIN_OVERDUE;
                        handler.sendMessage(message);
                    } else {
                        try {
                            baseResult = gson.fromJson(result, BaseResult.class);
                            message.what = 1;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            HttpUtil.api().asyncJSONPost(this, "https://tuner.app.example/user/addcollection", json, callback);
        }
    }

    private void updateUI(boolean showTips) {
        // The reply's data field holds the new state: the string "true" means collected, anything
        // else means not collected. showTips is true only for toggles the user started.
        if ("true".equals(baseResult.getData())) {
            if (showTips) {
                showToast("已收藏");
            }
            iv_collection.setImageResource(R.mipmap.icon_collection);
        } else {
            if (showTips) {
                showToast("已取消");
            }
            iv_collection.setImageResource(R.mipmap.icon_collection_cancel);
        }
    }


    private void updateBtnStatus() {
        if (baseResult != null) {
            if (baseResult.getError_code() == 0 && "ok".equals(baseResult.getError_msg())) {
                updateUI(true);
            } else {
                // On a failed toggle the server's error_msg is shown and the icon stays as it was.
                showToast(baseResult.getError_msg());
            }
        }
    }

    private void reLogin() {
        sp.clear();
        startActivity(LoginActivity.class);
    }

    /**
     * Reports an action for this item using shareType as its type; the share callback passes
     * action 2. The reply and any failure are ignored.
     */
    private void appaction(int action) {
        ActionBean bean = new ActionBean();
        bean.setId(id);
        bean.setAction(action);
        bean.setType(shareType);
        bean.setUid(uid);
        Gson gson = new Gson();
        String json = gson.toJson(bean);
        HttpUtil.api().asyncJSONPost(CommonDetailaActivity.this, "https://tuner.app.example/api/appaction", json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }
        });
    }

    /**
     * Reports action 1 with the caller's type: 1 from flags 1, 2 and 18, 2 from flags 0, 5 and 7,
     * and 4 from flag 3.
     */
    private void appaction2(int type2) {
        ActionBean bean = new ActionBean();
        bean.setId(id);
        bean.setAction(1);
        bean.setType(type2);
        bean.setUid(uid);
        Gson gson = new Gson();
        String json = gson.toJson(bean);
        HttpUtil.api().asyncJSONPost(CommonDetailaActivity.this, "https://tuner.app.example/api/appaction", json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }
        });
    }

    /**
     * Passes the int wxResult extra to the page's payResult; the flag check matches the only two
     * flags that register this receiver.
     */
    BroadcastReceiver payReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (flag == 9 || flag==22) {
                final Bundle extras = intent.getExtras();
                final int result = extras.getInt("wxResult");
                rtv_common.loadUrl("javascript:payResult(" + result + ")");
            }
        }
    };

    /**
     * Builds a WeChat PayReq from the page's JSON, registers the app id and sends the request. It
     * does not wait for the outcome, which reaches the page through payReceiver for flags 9 and
     * 22.
     */
    private void wxPay(String needPayInfoJSON) {
        Gson gson = new Gson();
        WxBean wxBean = gson.fromJson(needPayInfoJSON, WxBean.class);
        api = WXAPIFactory.createWXAPI(this, wxBean.getAppid(), true);
        PayReq payReq = new PayReq();
        payReq.appId = wxBean.getAppid();
        payReq.partnerId = wxBean.getPartnerid();
        payReq.prepayId = wxBean.getPrepayid();
        payReq.nonceStr = wxBean.getNoncestr();
        payReq.timeStamp = String.valueOf(wxBean.getTimestamp());
        payReq.packageValue = wxBean.getPackageX();
        payReq.sign = wxBean.getSign();
        api.registerApp(wxBean.getAppid());
        api.sendReq(payReq);
    }

    private void aliPay(final String orderInfo) {
        // payV2 blocks until the payment finishes, so it runs on a new thread; aliResult is stored
        // before message 9 is sent, so updateAliPay on the main thread sees it.
        Runnable orderRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(CommonDetailaActivity.this);
                aliResult = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 9;
                handler.sendMessage(msg);
            }
        };

        Thread orderThread = new Thread(orderRunnable);
        orderThread.start();
    }

    private void updateAliPay() {
        // Maps resultStatus to the page's payResult values: 9000 to 0, 6001 to -2 and 4000 to -1;
        // any other status keeps -1.
        String resultStatus = aliResult.get("resultStatus");
        int result = -1;
        switch (resultStatus) {
            case "9000":
                result = 0;
                break;
            case "6001":
                result = -2;
                break;
            case "4000":
                result = -1;
                break;
        }
        rtv_common.loadUrl("javascript:payResult(" + result + ")");
    }

    private void showShareDialog(String needShareJSON) {
        // Stores sid and mid, then opens the share dialog at once if the file permission check
        // passes; otherwise it can open from onRequestPermissionsResult after a grant.
        if (!"".equals(needShareJSON)) {
            Gson gson = new Gson();
            GetJsShareBean getJsShareBean = gson.fromJson(needShareJSON, GetJsShareBean.class);
            sid = getJsShareBean.getSid();
            mid = getJsShareBean.getMid();
            if (new PermissonUtils().checkFilePermission(this)) {
                toShareDialog();
            }
        }
    }

    private void toShareDialog() {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.getShareImage(sid, mid);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == PermissonUtils.FILE_CODE) {
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        TipSettingDialog tipSettingDialog = new TipSettingDialog();
                        tipSettingDialog.show(this, requestCode);

                    }
                } else {
                    toShareDialog();
                }
            }

        }
    }

    private void dial() {
        try {
            // The DIAL action opens the dialer prefilled with the number rather than placing a
            // call; a SecurityException is only logged.
            Intent phoneIntent = new Intent("android.intent.action.DIAL");
            phoneIntent.setData(Uri.parse("tel:" + mobile));
            startActivity(phoneIntent);
        } catch (SecurityException s) {
            s.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the bridge's needLogin. A cancelled login reports uid 0 and an
        // empty token; otherwise both are re-read from preferences, so uid 7 and token abc give
        // loginResult({'uid':'7','token':'abc', 'device': 'Android'}).
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                uid = 0;
                token = "";
            } else {
                uid = (int) sp.get("id", 0);
                token = (String) sp.get("token", "");
            }
            rtv_common.loadUrl("javascript:loginResult({'uid':" + "'" + uid + "'" + "," + "'" + "token" + "'" + ":" + "'" + token + "'" + ", 'device': 'Android'})");
        } else if (requestCode == 2) {
            rtv_common.loadUrl("javascript:reloadPage()");
        }
    }

    @Override
    public void finish() {
        if (flag == 0) {
            startActivity(GuideActivity.class);
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (flag == 0) {
                finish();
                return true;
            }
            if (flag == 9) {
                if (rtv_common.canGoBack()) {
                    rtv_common.goBack();
                } else {
                    finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void setStatusBar() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.nav_bg_color), true);
    }
}
