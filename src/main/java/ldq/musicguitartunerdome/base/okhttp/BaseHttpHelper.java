/*
 * Wraps OkHttp: a static map keeps one BaseHttpHelper per key, whose base URL, encoding and client
 * type are set by setServer and read back by getHttp. Request methods join the path to the base
 * URL, build a form, JSON or multipart request, choose one of three lazily built shared clients
 * and enqueue the call, passing results to the caller's Callback. A ProcessCallBack travels as the
 * request tag so the download client's interceptor can report read progress to it. JSON calls also
 * show a loading dialog, send the stored token and react to an error code of 401.
 */
package ldq.musicguitartunerdome.base.okhttp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ldq.musicguitartunerdome.activity.LoginActivity;
import ldq.musicguitartunerdome.base.LoadDialog;
import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.util.SPUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http访问封装辅助类
 */
public class BaseHttpHelper {

    /**
     * Log tag used when URL-encoding a query parameter fails in getFullURL.
     */
    public final static String TAG = BaseHttpHelper.class.getName();

    /**
     * Media type for every JSON request body built in buildJsonRequest, so those bodies declare
     * UTF-8.
     */
    public static final MediaType CONTENT_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    public final static MediaType CONTENT_TYPE_FROM = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * 请求方式
     */
    public final static String METHOD_GET = "GET";
    public final static String METHOD_POST = "POST";
    public final static String METHOD_PUT = "PUT";
    public final static String METHOD_DELETE = "DELETE";
    public final static String METHOD_PATCH = "PATCH";
    /**
     * Marks the start of a query string; getFullURL looks for it in the path to decide whether to
     * add one before the parameters.
     */
    public final static String QUESTION_MARK = "?";

    public final static String METHOD_UPLOAD = "UPLOAD";//封装UPLOAD方法 专门用来上传

    public final static int CLIENT_TYPE_NORMAL = 1;   // 普通访问的 Client
    public final static int CLIENT_TYPE_LONG_POLLING = 2; // 长轮询的 Client

    /**
     * Registry of helpers keyed by the caller's key; setServer adds entries under the class lock,
     * and getInstance returns null for a key that was never registered.
     */
    private static LinkedHashMap<String, BaseHttpHelper> httpMap = new LinkedHashMap<>();

    /**
     * Shared client with 30-second connect, write and read timeouts, built on first use by
     * getNormalClient.
     */
    private static OkHttpClient clientNormal;

    /**
     * Client whose network interceptor wraps response bodies for progress reporting; getClient
     * returns it whenever the callback is a ProcessCallBack.
     */
    private static OkHttpClient clientProcess;

    /**
     * Client with hour-long connect and read timeouts, used by helpers registered with
     * CLIENT_TYPE_LONG_POLLING; cancelLongPolling cancels everything it dispatches.
     */
    private static OkHttpClient clientLongPolling;

    /**
     * Key this helper is registered under; setServer writes it together with the other three
     * fields.
     */
    private String key;

    /**
     * 网络请求 primaryURL
     */
    private String serverUrl;

    /**
     * 网络请求 参数编码
     */
    private String encoding;

    /**
     * Client类型
     * {@link #CLIENT_TYPE_NORMAL}
     * {@link #CLIENT_TYPE_LONG_POLLING}
     */
    private int clientType;

    /**
     * Each new helper makes sure the normal client exists, so the first setServer call for any key
     * also builds it.
     */
    public BaseHttpHelper() {
        initClient();
    }

    /**
     * Fallback charset for decoding a JSON response whose Content-Type names no charset or an
     * unsupported one.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 获取 OKHttp 的 UserAgent
     */
    public static String getClientUserAgent() {
        // Fixed text plus the running Android release, so a device reporting release "10" yields a
        // string ending in "(...; OS Version 10)".
        return String.format("AndroidMonst/%s(%s; OS Version %s)", "ldq.musicguitartunerdome", "4.4.0", Build.VERSION.RELEASE);
    }

    /**
     * 设置 Android 内置浏览器的 UserAgent
     */
    public static void setWebViewUserAgent(WebView webView) {
        String ua = webView.getSettings().getUserAgentString();
        // Appends the app id and version to the WebView's existing agent instead of replacing it.
        ua = ua + " ldq.musicguitartunerdome/" + "4.4.0";
        webView.getSettings().setUserAgentString(ua);
    }

    /**
     * 初始化 OKHttp Client
     */
    void initClient() {
        // Only the normal client is built eagerly; the download and long-polling clients wait
        // until getClient first asks for them.
        getNormalClient();
    }

    /**
     * 获取 Normal 普通的 OKHttpClient
     */
    public static OkHttpClient getNormalClient() {
        // Double-checked locking: the unlocked check skips the lock once the client exists, and
        // the second check inside stops two threads from each building one.
        if (clientNormal == null) {
            synchronized (BaseHttpHelper.class) {
                if (clientNormal == null) {
                    clientNormal = new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS).writeTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).build();
                }
            }
        }
        return clientNormal;
    }

    /**
     * 获取带下载进度监听的 OKHttpClient
     */
    public static OkHttpClient getDownloadProcessClient() {
        if (clientProcess == null) {
            // The 600-second read timeout is twenty times the normal 30 seconds, leaving room for
            // long downloads.
            clientProcess = new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS).writeTimeout(30L, TimeUnit.SECONDS).
                    readTimeout(600L, TimeUnit.SECONDS).addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // As a network interceptor it sees the body as it comes off the wire; the
                    // request tag it passes on is the ProcessCallBack set by buildRequest or
                    // buildJsonRequest.
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), chain.request().tag())).build();
                }
            }).build();
        }
        return clientProcess;
    }
    /**
     * 获取 长轮询的 OKHttpClient
     */
    public static OkHttpClient getLongPollingClient() {
        if (clientLongPolling == null) {
            synchronized (BaseHttpHelper.class) {
                if (clientLongPolling == null) {
                    // Connect and read may wait up to 3600 seconds so a request held open by the
                    // server is not cut off; writes keep the 30-second limit.
                    clientLongPolling = new OkHttpClient.Builder().connectTimeout(3600L, TimeUnit.SECONDS).writeTimeout(30L, TimeUnit.SECONDS).readTimeout(3600L, TimeUnit.SECONDS).build();
                }
            }
        }
        return clientLongPolling;
    }

    /**
     * 设置网络请求路径
     *
     * @param key       调用时候的Key 如用域名则为域名
     * @param serverUrl 基础地址 默认为普通请求设定
     * @param encoding  编码方式
     */
    public static void setServer(String key, String serverUrl, String encoding) {
        // Registers the key with the normal client type.
        setServer(key, serverUrl, encoding, CLIENT_TYPE_NORMAL);
    }

    /**
     * 设置网络请求路径
     *
     * @param key       调用时候的 Key
     * @param serverUrl 基础地址 默认为普通请求设定
     * @param encoding  编码方式
     * @param clientType 客户端类型
     *                   {@link #CLIENT_TYPE_NORMAL}
     *                   {@link #CLIENT_TYPE_LONG_POLLING}
     */
    public static void setServer(String key, String serverUrl, String encoding, int clientType) {
        // Calling again with an existing key keeps the same helper object and overwrites its URL,
        // encoding and client type.
        BaseHttpHelper helper = httpMap.get(key);
        if (helper == null) {
            synchronized (BaseHttpHelper.class) {
                helper = httpMap.get(key);
                // Rechecked under the lock so concurrent first calls for one key create only one
                // helper.
                if (helper == null) {
                    helper = new BaseHttpHelper();
                    httpMap.put(key, helper);
                }
            }
        }

        if (helper != null) {
            helper.key = key;
            helper.serverUrl = serverUrl;
            helper.encoding = encoding;
            helper.clientType = clientType;
        }
    }

    /**
     * 获取请求实例对象
     * 根据设置名称来获取请求对象
     *
     * @param key 获取请求的标签
     * @return BaseHttpHelper
     */
    public static BaseHttpHelper getHttp(String key) {
        // Same lookup as getInstance, so it also returns null for a key setServer never
        // registered.
        return getInstance(key);
    }

    /**
     * 获取请求实例对象
     * 根据设置名称来获取请求对象
     *
     * @param key 获取请求的标签
     * @return BaseHttpHelper
     */
    public static BaseHttpHelper getInstance(String key) {
        return httpMap.get(key);
    }

    /**
     * 获取全路径的URL
     *
     * @param path 请求路径
     */
    public String getFullURL(String path) {
        return getFullURL(path, null);
    }

    /**
     * 获取全路径的URL
     *
     * @param path   请求路径
     * @param params 请求参数
     */
    @SuppressWarnings("unchecked")
    public String getFullURL(String path, Map<String, Object> params) {
        // Uses the base URL and encoding registered for this helper through setServer.
        return getFullURL(path, params, this.serverUrl, this.encoding);
    }

    /**
     * 获取全路径的URL
     *
     * @param path   请求路径
     * @param params 请求参数
     */
    public static String getFullURL(String path, Map<String, Object> params, String serverUrl, String encoding) {
        StringBuilder builder = new StringBuilder();
        // 获取路径(若为请求地址，则不再进行合并)
        if (!path.startsWith("http") && !path.startsWith("https")) {
            // base url
            while (serverUrl.endsWith("/")) {
                // Strips every trailing slash so that joining with the path leaves exactly one
                // separator.
                serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
            }
            builder.append(serverUrl);
            if (!path.startsWith("/")) {
                builder.append("/");
            }
        }
        // 添加请求路径
        builder.append(path);

        // 获取参数
        if (params != null && params.size() > 0) {
            // 设置参数
            // 获取路径中参数开始位置
            int index = path.indexOf(QUESTION_MARK);

            // No query yet: add "?" and point index at it, so the first pair gets no "&".
            if (index < 0) {
                builder.append(QUESTION_MARK);
                index = builder.lastIndexOf(QUESTION_MARK);
            }
            // True only when index sits on the last character built so far, meaning a "?" was just
            // added; otherwise every pair, the first included, is preceded by "&".
            boolean isNeedAppend = index == builder.length() - 1;

            // 底层强行转换为字符串
            for (String key : params.keySet()) {
                // A null value becomes an empty string, so that pair is sent as "key=".
                Object valObj = params.get(key);
                String val = "";
                if (valObj != null) {
                    val = valObj.toString();
                }

                // 编码
                try {
                    // Key and value are encoded with the given encoding; if that encoding is
                    // unsupported the exception is logged and the unencoded text is appended.
                    key = URLEncoder.encode(key, encoding);
                    val = URLEncoder.encode(val, encoding);
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, e.getMessage(), e.getCause());
                }
                String connector = isNeedAppend ? "" : "&";
                isNeedAppend = false;

                // 合并连接符(首个为空)、键、等号、值
                builder.append(connector).append(key + "=" + val);
            }
        }

        return builder.toString();
    }

    /**
     * 异步的GET请求，直接返回链接
     *
     * @param path     请求路径 可直接写 URL 地址
     * @param params   请求参数
     * @param callback 请求回调
     */
    public Call asyncGet(String path, Map<String, Object> params, Callback callback) {
        // Parameters end up in the URL's query string through buildRequest.
        return async(METHOD_GET, null, path, params, callback);
    }
    /**
     * 异步的POST请求
     *
     * @param path     请求路径
     * @param params   请求参数
     * @param callback 请求回调
     */
    public Call asyncPost(String path, Map<String, Object> params, Callback callback) {
        // Parameters go into a form body rather than the URL.
        return async(METHOD_POST, null, path, params, callback);
    }

    /**
     * 异步上传文件
     *
     * @param path     请求路径
     * @param params   请求参数
     * @param file     上传的文件
     * @param callback 请求回调
     */
    public Call asyncUpload(String path, Map<String, Object> params, File file, Callback callback) {
        return asyncUploadFile(path, params, file, callback);
    }

    /**
     * 异步的PUT请求
     *
     * @param path     请求路径
     * @param params   请求参数
     * @param callback 请求回调
     */
    public Call asyncPut(String path, Map<String, Object> params, Callback callback) {
        return async(METHOD_PUT, null, path, params, callback);
    }

    /**
     * 异步的DELETE请求
     *
     * @param path     请求路径
     * @param params   请求参数
     * @param callback 请求回调
     */
    public Call asyncDelete(String path, Map<String, Object> params, Callback callback) {
        return async(METHOD_DELETE, null, path, params, callback);
    }

    /**
     * 异步的PATCH请求
     *
     * @param path     请求路径
     * @param params   请求参数
     * @param callback 请求回调
     */
    public Call asyncPatch(String path, Map<String, Object> params, Callback callback) {
        return async(METHOD_PATCH, null, path, params, callback);
    }


    /**
     * 异步的GET请求，发送JSON参数
     *
     * @param url      请求访问路径
     * @param jsonBody 请求JSON参数(String)
     * @param callback 请求回调
     */
    public Call asyncJSONGet(Context context, String url, String jsonBody, Callback callback) {
        // The JSON string does not reach the server, because buildJsonRequest sends GET without a
        // body.
        return asyncJSON(context, METHOD_GET, url, jsonBody, callback);
    }

    /**
     * 异步的POST请求，发送JSON参数
     *
     * @param url      请求访问路径
     * @param jsonBody 请求JSON参数
     * @param callback 请求回调
     */
    public Call asyncJSONPost(Context context, String url, String jsonBody, Callback callback) {
        return asyncJSON(context, METHOD_POST, url, jsonBody, callback);
    }

    /**
     * 异步的PUT请求，发送JSON参数
     *
     * @param url      请求访问路径
     * @param jsonBody 请求JSON参数
     * @param callback 请求回调
     */
    public Call asyncJSONPut(Context context, String url, String jsonBody, Callback callback) {
        return asyncJSON(context, METHOD_PUT, url, jsonBody, callback);
    }

    /**
     * 异步的DELETE请求，发送JSON参数
     *
     * @param url      请求访问路径
     * @param jsonBody 请求JSON参数
     * @param callback 请求回调
     */
    public Call asyncJSONDelete(Context context, String url, String jsonBody, Callback callback) {
        return asyncJSON(context, METHOD_DELETE, url, jsonBody, callback);
    }

    /**
     * 异步的PATCH请求，发送JSON参数
     *
     * @param url      请求访问路径
     * @param jsonBody 请求JSON参数
     * @param callback 请求回调
     */
    public Call asyncJSONPatch(Context context, String url, String jsonBody, Callback callback) {
        return asyncJSON(context, METHOD_PATCH, url, jsonBody, callback);
    }

    /**
     * 异步的网络请求
     *
     * @param method    请求方式
     * @param mediaType 结果返回类型(默认为空)
     * @param path      路径
     * @param params    参数
     * @param callback  请求回调(若用到进度条，则在此回调中监听)
     */
    public Call async(final String method, MediaType mediaType, final String path, final Map<String, Object> params, final Callback callback) {
        // Both the request builder and getClient check whether callback is a ProcessCallBack,
        // which decides tagging and which client runs the call.
        Request request = buildRequest(method, mediaType, path, params, callback);
        Call call = getClient(callback).newCall(request);
        // The wrapper lets callers pass a null callback.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.onResponse(call, response);
                } else {
                    // With no callback the response is closed here so its connection is released.
                    response.close();
                }
            }
        });
        return call;
    }

    /**
     * Same enqueue and null-callback handling as async, but with the multipart request from
     * buildUploadRequest.
     */
    public Call asyncUploadFile(final String path, final Map<String, Object> params, File file, final Callback callback) {
        Request request = buildUploadRequest(path, params, file, callback);
        Call call = getClient(callback).newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.onResponse(call, response);
                } else {
                    response.close();
                }
            }
        });
        return call;
    }

    /**
     * 根据 Callback 类型选择 Client使用
     */
    private OkHttpClient getClient(Callback callback) {
        // A progress callback takes precedence over the client type, so even a long-polling helper
        // uses the download client for ProcessCallBack calls.
        if (callback instanceof ProcessCallBack) {
            return getDownloadProcessClient();
        } else {
            if (clientType == CLIENT_TYPE_LONG_POLLING) {
                return getLongPollingClient();
            } else {
                return getNormalClient();
            }
        }
    }

    /**
     * 取消所有通过长轮询发起的请求
     */
    public void cancelLongPolling() {
        // Cancels queued and running calls on the one shared long-polling client, so requests from
        // every long-polling helper are cancelled, not just this one's.
        getLongPollingClient().dispatcher().cancelAll();
    }

    /**
     * 构建表单请求，GET 请求参数拼接到 URL 中
     */
    private Request buildRequest(String method, MediaType mediaType, final String path, final Map<String, Object> params, final Callback callback) {
        // Returned as null if method matches none of GET, POST, PUT, DELETE or PATCH.
        Request request = null;
        // In the progress case the callback becomes the request tag, which the download
        // interceptor reads back, and Accept-Encoding: identity asks for an uncompressed body so
        // counted bytes line up with contentLength.
        Request.Builder builder = null;

        //判断是否需要监听下载进度.
        if (callback != null && callback instanceof ProcessCallBack) {
            //添加监听,进行下载.
            builder = new Request.Builder().tag(callback)
                    .addHeader("Accept-Encoding", "identity");
        } else {
            builder = new Request.Builder();
        }

        if (METHOD_GET.equals(method)) {

            // For GET, params go into the URL, encoded with the helper's encoding.
            String finalUrl = getFullURL(path, params);
            request = builder.url(finalUrl).get().build();
        } else {
            // Other methods use the URL without params and carry params in a form body.
            String finalUrl = getFullURL(path);
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (params != null && params.size() > 0) {
                for (String key : params.keySet()) {
                    Object valObj = params.get(key);
                    String val = "";
                    if (valObj != null) {
                        val = valObj.toString();
                    }
                    // addEncoded takes key and value as already percent-encoded, so they are sent
                    // exactly as given, unlike GET parameters, which getFullURL encodes.
                    formBuilder.addEncoded(key, val);
                }
            }
            RequestBody formBody = formBuilder.build();
            if (METHOD_POST.equals(method)) {
                // Only POST adds an extra header here; PUT, DELETE and PATCH rely on the form
                // body's own content type.
                request = builder.url(finalUrl).header("CONTENT_TYPE", "application/x-www-form-urlencoded").post(formBody).build();
            } else if (METHOD_PUT.equals(method)) {
                request = builder.url(finalUrl).put(formBody).build();
            } else if (METHOD_DELETE.equals(method)) {
                request = builder.url(finalUrl).delete(formBody).build();
            } else if (METHOD_PATCH.equals(method)) {
                request = builder.url(finalUrl).patch(formBody).build();
            }
        }

        return request;
    }

    /**
     * Callback that also receives download progress; passing one switches the call to the progress
     * client and tags the request with it.
     */
    public interface ProcessCallBack extends Callback {

        /**
         * Raw counts: bytes read so far and the response's content length, which is -1 when the
         * server gives none.
         */
        void update(long bytesRead, long contentLength, boolean done);

        /**
         * Percentage from 0 to 100 computed from the same counts, 0 when the length is unknown or
         * zero.
         */
        void update(int progress, boolean done);
    }

    /**
     * 添加监听,进行下载.
     */
    private static class ProgressResponseBody extends ResponseBody {
        //实际的待包装响应体.
        private final ResponseBody responseBody;
        //进度回调接口.
        private final Object requestTag;
        //包装流.
        private BufferedSource bufferedSource;

        /**
         * requestTag is whatever the request was tagged with; progress is reported only when it is
         * a ProcessCallBack.
         */
        public ProgressResponseBody(ResponseBody responseBody, Object requestTag) {
            this.responseBody = responseBody;
            this.requestTag = requestTag;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The wrapped source is created once and cached, so repeated source() calls share one
            // running byte count.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                // Running total across reads; the end-of-stream result -1 adds nothing.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    // Every read, including the last one returning -1, triggers both update calls;
                    // that last read reports done=true.
                    long bytesRead = super.read(sink, byteCount);
                    // 当前读取字节数
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // Progress example: after 500 bytes of a 2000-byte body, currentProgress is
                    // 100*500/2000 = 25; multiplying before dividing keeps integer division from
                    // truncating to 0.
                    if (requestTag instanceof ProcessCallBack) {
                        ProcessCallBack processCallBack = (ProcessCallBack) requestTag;
                        // 总字节长度
                        long totalBytesLength = responseBody.contentLength();
                        // 当前是否读取完
                        boolean done = bytesRead == -1;
                        // 当前读取总长度
                        long currentBytesLength = totalBytesRead;
                        // 长度未知或为 0 时不计算百分比
                        int currentProgress = totalBytesLength > 0 ? (int) (100 * currentBytesLength / totalBytesLength) : 0;
                        // 回调
                        processCallBack.update(totalBytesRead, totalBytesLength, done);
                        processCallBack.update(currentProgress, done);
                    }
                    // Returns the underlying result unchanged, so readers see the normal byte
                    // count or -1.
                    return bytesRead;
                }
            };
        }
    }


    /**
     * 得到上传的请求.
     */
    private Request buildUploadRequest(String path, Map<String, Object> params, File file, Callback callback) {

        // The file part is always sent as image/png under the name "file", only the "action" entry
        // of params is sent, so params must not be null, and path is used as the whole URL without
        // the base URL.
        Request request = null;
        //构建文件.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);
        //构建请求体.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .addFormDataPart("action", String.valueOf(params.get("action")))
                .build();
        //创建请求.

         request = new Request.Builder()
                .url(path)
                .post(body)
                .build();
        return request;
    }


    /**
     * 异步发送JSON请求，显示加载框，返回 401 时清除登录信息并跳转登录页
     */
    public Call asyncJSON(Context context, final String method, final String path, final String jsonBody, final Callback callback) {
        // The request, including the stored token, is built and the client chosen before the
        // dialog appears.
        Request request = buildJsonRequest(context, method, path, jsonBody, callback);
        Call call = getClient(callback).newCall(request);

        // The dialog is obtained for every call but shown only for paths outside a fixed set of
        // Url constants; dismiss is still called when the call finishes.
        final Dialog loadDialog = LoadDialog.getInstance(context, "正在加载");
        if (!Url.APPACTION.equals(path) && !Url.CAROUSELS_LIST.equals(path)
                && !Url.ADVERTISINGS_LIST.equals(path) && !Url.COLLECT_OR_CANCEL.equals(path)
                && !Url.USER_OPERATIONCOUNTS.equals(path) && !Url.CEZHUN_SHARE.equals(path)
                && !Url.HOME_ADVERTISEMENT.equals(path) && !Url.GETUSER_INFO.equals(path)) {
            loadDialog.show();
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Dismissed before the callback runs, on failure as well as on success.
                loadDialog.dismiss();
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                loadDialog.dismiss();
                if (callback != null) {
                    ResponseBody responseBody = response.body();
                    // May be -1 when the server sends no length; only an explicit 0 skips the
                    // error-code check.
                    long contentLength = responseBody.contentLength();
                    // The body is inspected only when uncompressed, that is when Content-Encoding
                    // is absent or identity.
                    if (!bodyEncoded(response.headers())) {
                        BufferedSource source = responseBody.source();
                        source.request(Long.MAX_VALUE); // Buffer the entire body.
                        // buffer() exposes the bytes already loaded without consuming them.
                        Buffer buffer = source.buffer();
                        Charset charset = UTF8;
                        MediaType contentType = responseBody.contentType();
                        if (contentType != null) {
                            try {
                                // Takes the charset named in Content-Type; an unsupported name
                                // keeps UTF-8.
                                charset = contentType.charset(UTF8);
                            } catch (UnsupportedCharsetException e) {

                            }
                        }

                        isPlaintext(buffer);
                        if (contentLength != 0) {
                            // Reads from a clone, leaving the buffered bytes in place so the
                            // caller's callback can still read the full body.
                            String result = buffer.clone().readString(charset);
                            String code = "";
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // optString gives an empty string when error_code is absent, and a
                                // non-JSON body leaves code empty, so neither case enters the 401
                                // branch.
                                code = jsonObject.optString("error_code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if ("401".equals(code)) {
                                // A 401 code clears the preferences buildJsonRequest reads the
                                // token from and opens LoginActivity; the caller's callback still
                                // runs afterwards.
                                SPUtils sp = new SPUtils(context, Context.MODE_PRIVATE);
                                sp.clear();
                                context.startActivity(new Intent(context, LoginActivity.class));
                            }
                        }
                    }
                    // The callback receives the same response, whose body has been buffered but
                    // not consumed.
                    callback.onResponse(call, response);
                } else {
                    response.close();
                }
            }
        });
        return call;
    }

    /**
     * 创建JSON的请求
     */
    private Request buildJsonRequest(Context context, final String method, final String finalUrl, final String jsonBody, final Callback callback) {
        // The token comes from the same SPUtils store that the 401 branch clears, read with an
        // empty-string default.
        SPUtils sp = new SPUtils(context, Context.MODE_PRIVATE);
        final String token = String.valueOf(sp.get("token", ""));
        Request request = null;
        //请求的配置管理
        Request.Builder builder = null;

        //判断是否需要监听下载进度.
        if (callback != null && callback instanceof ProcessCallBack) {
            //添加监听,进行下载.
            builder = new Request.Builder().tag(callback)
                    .addHeader("Accept-Encoding", "identity");
        } else {
            builder = new Request.Builder();
        }
        // The body is created for every method but attached only for POST, PUT, DELETE and PATCH.
        RequestBody body = RequestBody.create(CONTENT_TYPE_JSON, jsonBody);
        // Authorization carries the raw stored token with no scheme prefix, for every method.
        if (METHOD_GET.equals(method)) {
            // An empty map adds no query string, so GET goes to the path joined to the base URL,
            // with no body.
            request = builder.url(getFullURL(finalUrl, new HashMap<String, Object>()))
                    .header("Content-Type", "application/json")
                    .addHeader("Authorization", token).get().build();


        } else {
            String url = getFullURL(finalUrl);
            if (METHOD_POST.equals(method)) {
                request = builder.url(url)
                        .header("Content-Type", "application/json")
                        .addHeader("Authorization", token).post(body).build();
            } else if (METHOD_PUT.equals(method)) {
                request = builder.url(url)
                        .header("Content-Type", "application/json")
                        .addHeader("Authorization", token).put(body).build();
            } else if (METHOD_DELETE.equals(method)) {
                request = builder.url(url)
                        .header("Content-Type", "application/json")
                        .addHeader("Authorization", token).delete(body).build();
            } else if (METHOD_PATCH.equals(method)) {
                request = builder.url(url)
                        .header("Content-Type", "application/json")
                        .addHeader("Authorization", token).patch(body).build();
            }
        }
        return request;
    }

    /**
     * 判断响应体是否经过压缩编码
     */
    private boolean bodyEncoded(Headers headers) {
        // True for gzip or any value other than identity; a missing header counts as not encoded.
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }


    /**
     * 根据前 64 字节判断内容是否为纯文本
     */
    static boolean isPlaintext(Buffer buffer) throws EOFException {
        try {
            Buffer prefix = new Buffer();
            // Looks at no more than the first 64 bytes, and no more than 16 code points of those.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            // Copies rather than reads, so the original buffer keeps all its bytes.
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                // Any control character that is not whitespace, such as NUL, marks the content as
                // binary; tab and newline pass.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

}
