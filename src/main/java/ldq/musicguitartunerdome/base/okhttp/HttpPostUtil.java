/*
 * Sends POST or GET requests through one shared AsyncHttpClient and turns a successful text
 * response into an object of the given Type with Gson, reporting through an HttpListener.
 * getInstance returns a lazily created singleton whose setters affect only the next request:
 * setLoadText sets a flag so the next call shows that text before it reverts to the default, and
 * setIsUseLoad(false) skips the loading dialog for one call. All of this state is static, so every
 * caller shares it.
 */
package ldq.musicguitartunerdome.base.okhttp;

import android.app.Dialog;
import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;

import ldq.musicguitartunerdome.base.LoadDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostUtil {
    /**
     * In milliseconds, so 10 seconds; reapplied to the shared client on every call.
     */
    private static final int TIME_OUT = 10 * 1000;   //超时时间
    private static final int MAX_CONNECTIONS = 5;   //最大链接
    private static AsyncHttpClient client;
    private static Gson gson;
    private static HttpPostUtil topManager;

    private static String loadText = "正在加载";
    /**
     * One-shot settings: isUseLoad decides whether the next call shows the dialog, and flag
     * records that setLoadText ran since the last call.
     */
    private static Boolean isUseLoad = true;
    private static Boolean flag = false;

    public static HttpPostUtil getInstance() {
        if (topManager == null)
            topManager = new HttpPostUtil();
        return topManager;
    }

    public HttpPostUtil setLoadText(String text) {
        flag = true;
        loadText = text;
        return this;
    }

    public HttpPostUtil setIsUseLoad(Boolean isUseLoad) {
        HttpPostUtil.isUseLoad = isUseLoad;
        return this;
    }

    public void post(Context context, String url, RequestParams requestParams, final Type type, final HttpListener httpListener) {
        // Consumes the one-shot text: a custom text from setLoadText is used once, otherwise the
        // default is restored.
        if (flag) {
            flag = false;
        } else {
            loadText = "正在加载";
        }
        final Dialog loadDialog = LoadDialog.getInstance(context, loadText);
        if (isUseLoad)
            loadDialog.show();
        // Resets right away, so setIsUseLoad(false) only skips this call's show; the callbacks
        // read the field later and see true.
        if (!isUseLoad)
            isUseLoad = true;
        AsyncHttpClient asyncHttpClient = buildHttpClient();
        asyncHttpClient.setTimeout(TIME_OUT);
        asyncHttpClient.setMaxConnections(MAX_CONNECTIONS);
        // A new Gson goes into the static field on each call; success reads that field, so it
        // depends on post or get having run first.
        gson = new Gson();
        asyncHttpClient.post(context, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                success(type, s, httpListener);
                if (isUseLoad)
                    loadDialog.dismiss();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // The status, server text and exception are dropped; the listener gets a fixed
                // message.
                httpListener.onFailure("请求失败");
                if (isUseLoad) {
                    loadDialog.dismiss();
                }
            }
        });
    }

    /**
     * Same flow as post, sending requestParams with a GET.
     */
    public void get(Context context, String url,RequestParams requestParams, final Type type, final HttpListener httpListener) {
        if (flag) {
            flag = false;
        } else {
            loadText = "正在加载";
        }
        final Dialog loadDialog = LoadDialog.getInstance(context, loadText);
        if (isUseLoad)
            loadDialog.show();
        if (!isUseLoad)
            isUseLoad = true;
        AsyncHttpClient asyncHttpClient = buildHttpClient();
        asyncHttpClient.setTimeout(TIME_OUT);
        asyncHttpClient.setMaxConnections(MAX_CONNECTIONS);
        gson = new Gson();
        asyncHttpClient.get(context, url,requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                success(type, s, httpListener);
                if (isUseLoad)
                    loadDialog.dismiss();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                httpListener.onFailure("请求失败");
                if (isUseLoad) {
                    loadDialog.dismiss();
                }
            }
        });
    }




    //获取httpClient
    private AsyncHttpClient buildHttpClient() {
        // Created on first use and then reused by every post and get.
        if (client == null) {
            client = new AsyncHttpClient();
        }
        return client;
    }

    //成功
    private void success(Type type, String s, HttpListener httpListener) {
        // The body must be a JSON object. An array, non-JSON text or a null result from Gson is
        // reported through onFailure.
        try {
            JSONObject json = new JSONObject(s);
            Object t = gson.fromJson(json.toString(), type);
            if (t != null) {
                httpListener.onSuccess(t);
            } else {
                httpListener.onFailure("数据出错");
            }
        } catch (JSONException e) {
            httpListener.onFailure("数据出错");
        }
    }


}
