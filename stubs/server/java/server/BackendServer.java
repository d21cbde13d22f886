/*
 * Dispatches every request through handle(): sns/ paths go to backend.wechat with the query map,
 * POST api/upload goes to backend.upload with its multipart fields, any other POST goes to
 * backend.call with its JSON object body and Authorization header, and GETs go to get(). Any
 * exception becomes a 500 JSON reply.
 */
package server;

/*
 * 后端替身（stand-in）：代替应用的后端服务器和微信登录（api.weixin.qq.com/sns/...）的简易替身，不是真实服务。
 * HTTPS 监听 127.0.0.1:443，各域名由 stubs/server/hosts 指向本机；数据来自种子文件 seed.json，
 * 用户、会话、验证码、收藏、签到等状态只存在内存中。支付只生成订单参数，从不标记为已支付。
 * 单独运行：java -Dserver.keystore=target/tls/server.p12 -Dserver.data=stubs/server/seed.json -cp <classes>:<gson> server.BackendServer
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    /** 每个 JVM 只启动一次：Robolectric 每个沙箱会重新加载类，所以用系统属性做标记 */
    private static final String STARTED = "server.backend.started";

    private final Backend backend;

    private BackendServer(Backend backend) {
        this.backend = backend;
    }

    /** 测试用：在本 JVM 中启动一次（已启动则什么都不做） */
    public static void startOnce() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) return;
            try {
                start(System.getProperty("server.keystore"), System.getProperty("server.data"));
            } catch (Exception e) {
                throw new IllegalStateException("后端替身启动失败", e);
            }
            System.setProperty(STARTED, "true");
        }
    }

    /** 单独运行：参数为 keystore 和数据文件，省略时读系统属性 server.keystore / server.data */
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : System.getProperty("server.keystore"),
                args.length > 1 ? args[1] : System.getProperty("server.data"));
        System.setProperty(STARTED, "true");
    }

    private static void start(String keystore, String data) throws Exception {
        char[] pass = System.getProperty("server.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        // 默认提供者（Robolectric 中为 Conscrypt），SunJSSE 服务端在沙箱中会出错
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        JsonObject seed;
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        final BackendServer server = new BackendServer(new Backend(seed));
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        https.createContext("/", server::handle);
        https.start();
        System.out.println("后端替身已启动：https://127.0.0.1:443");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            System.out.println(method + " " + ex.getRequestURI() + " (" + ex.getRequestHeaders().getFirst("Host") + ")");
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (path.startsWith("sns/")) {
                send(ex, 200, "application/json; charset=utf-8", backend.wechat(path, query).getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(method) && "api/upload".equals(path)) {
                send(ex, 200, "application/json; charset=utf-8", backend.upload(multipart(ex, body)).getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(method)) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                JsonElement json = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                String token = ex.getRequestHeaders().getFirst("Authorization");
                String reply = backend.call(path, json.isJsonObject() ? json.getAsJsonObject() : new JsonObject(), token);
                send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else {
                get(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    "{\"error_code\":500,\"error_msg\":\"服务器错误\",\"data\":null}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** GET：图片、缩略图、上传的文件、更新包、视频和网页占位 */
    private void get(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("uploads/")) {
            byte[] file = backend.uploaded(path.substring("uploads/".length()));
            if (file != null) send(ex, 200, "image/png", file);
            else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("attachThumb/") || path.matches(".*\\.(png|jpg|jpeg)$")) {
            // Every image path gets a generated solid-colour PNG rather than stored content. Paths
            // containing poster get 360x640 and others 120x120, and the colour comes from the path
            // without its query.
            send(ex, 200, "image/png", png(path.contains("poster") ? 360 : 120, path.contains("poster") ? 640 : 120, color(path)));
        } else if (path.endsWith(".apk")) {
            // The update package is 64 KiB of zeros with a UTF-8 marker at the start, so a client
            // that checks or installs it will not get a working package.
            byte[] apk = new byte[64 * 1024];
            byte[] mark = "后端替身提供的更新包占位（不是可安装的应用）".getBytes(StandardCharsets.UTF_8);
            System.arraycopy(mark, 0, apk, 0, mark.length);
            send(ex, 200, "application/vnd.android.package-archive", apk);
        } else if (path.endsWith(".mp4")) {
            // Every .mp4 request gets 4096 zero bytes, which is not a playable video.
            send(ex, 200, "video/mp4", new byte[4096]);
        } else if (path.startsWith("page/")) {
            send(ex, 200, "text/html; charset=utf-8", backend.page(path, ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    /** multipart/form-data：表单名 → 内容（字节按 ISO-8859-1 原样保留） */
    private static Map<String, byte[]> multipart(HttpExchange ex, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (!m.find()) continue;
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.put(m.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    /** 由路径得到占位图颜色，不同内容颜色不同 */
    private static int color(String path) {
        int h = path.replaceAll("\\?.*", "").hashCode();
        return 0x404040 | (h & 0xBFBFBF);
    }

    /** 生成纯色 PNG（四周一圈深色边框），不依赖 AWT */
    static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[h * (w * 3 + 1)];
        int dark = (rgb >> 1) & 0x7F7F7F;
        for (int y = 0, p = 0; y < h; y++) {
            raw[p++] = 0;
            for (int x = 0; x < w; x++) {
                boolean edge = x < 4 || y < 4 || x >= w - 4 || y >= h - 4;
                int c = edge ? dark : rgb;
                raw[p++] = (byte) (c >> 16);
                raw[p++] = (byte) (c >> 8);
                raw[p++] = (byte) c;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
    }
}
