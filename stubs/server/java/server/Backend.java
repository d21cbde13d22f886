/*
 * Answers the app's API paths from in-memory data built from a seed JSON object; nothing here is
 * sent to WeChat, Alipay or an SMS service. call routes each path: api/list/<name> runs the
 * generic filter, sort and page query over the seed array of that name, and a fixed set of api/
 * paths plus user/operationcounts work without a login. Every other user/ path needs a token that
 * maps to a user, or OVERDUE is returned as is. A thrown Fail becomes an envelope with its own
 * code and message, and any RuntimeException becomes code 1 with 参数错误. Users, tokens, passwords,
 * codes, sign days, collections, orders, counters, uploads and WeChat tokens live only in this
 * object's fields, and call, upload, uploaded, page and wechat are synchronized on it.
 */
package server;

/*
 * 后端替身（stand-in）的数据与业务：种子数据的列表查询（key_arr / order_arr / page / row），
 * 用户注册登录、短信验证码（打印到日志）、签到积分、收藏、推荐码、支付下单（从不标记已支付）、微信登录替身。
 * 回复格式 {error_code, error_msg, data}，成功为 0 / "ok"。
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Backend {
    /** 登录过期的回复，应用会把整个回复体与字符串资源 login_overdue_return 比较 */
    static final String OVERDUE = "{\"error_code\":401,\"error_msg\":\"登录已过期\",\"data\":null}";
    private static final Pattern COND = Pattern.compile("^\\s*(\\w+)\\s*(=|!=|<>|>=|<=|>|<|like)\\s*\\?\\s*$", Pattern.CASE_INSENSITIVE);
    private static final String HOST = "https://api.example/";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject seed;
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<Integer, String> signDays = new HashMap<>();
    /** 手机号 → {验证码, 类型} */
    private final Map<String, String[]> codes = new HashMap<>();
    private final List<JsonObject> collections = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** 微信替身：access_token → openid */
    private final Map<String, String> wxTokens = new HashMap<>();
    private int nextId = 1000;

    static class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }

        Fail(String msg) {
            this(1, msg);
        }
    }

    Backend(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : arr("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            passwords.put(u.get("id").getAsInt(), u.remove("password").getAsString());
            tokens.put(u.get("token").getAsString(), u.get("id").getAsInt());
            users.add(u);
            nextId = Math.max(nextId, u.get("id").getAsInt() + 1);
        }
    }

    // ---------------------------------------------------------------- 分发

    synchronized String call(String path, JsonObject req, String token) {
        try {
            if (path.startsWith("api/list/")) {
                if (!seed.has(path.substring(9))) throw new Fail(404, "接口不存在");
                return ok(query(table(path.substring(9)), req));
            }
            switch (path) {
                case "api/searchviolinshops": return ok(searchShops(req));
                case "api/details": return ok(shopDetail(req));
                case "api/activitylist": return ok(query(enabled(table("activitys")), req));
                case "api/activitydetails": return ok(activityDetails(req, token));
                case "api/sendcode": return ok(sendCode(req));
                case "api/register": return ok(register(req));
                case "api/mobilelogin": return ok(mobileLogin(req));
                case "api/login": return ok(wechatLogin(req));
                case "api/resetpassword": return ok(resetPassword(req));
                case "api/appaction": return ok(appAction(req));
                case "api/generatetemplate": return ok(template(req));
                case "api/getpracticeimage": return ok(practiceImage(req));
                case "api/checkversion": return ok(checkVersion(req));
                case "user/operationcounts": return ok(operationCounts(req, token));
            }
            if (!path.startsWith("user/")) throw new Fail(404, "接口不存在");
            JsonObject user = userOf(token);
            if (user == null) return OVERDUE;
            switch (path) {
                case "user/getuser": return ok(out(user));
                case "user/modifyuser": return ok(modifyUser(user, req));
                case "user/setpassword": return ok(setPassword(user, req));
                case "user/usersign": return ok(sign(user));
                case "user/recommendcode": return ok(recommendCode(user, req));
                case "user/useraction": return ok(userAction(user, req));
                case "user/addcollection": return ok(addCollection(user, req));
                case "user/mycollections": return ok(myCollections(user, req));
                case "user/bandingmobile": return ok(bindMobile(user, req));
                case "user/getwechatvoucher": return ok(wechatVoucher(user, req));
                case "user/getalipayvoucher": return ok(alipayVoucher(user, req));
            }
            throw new Fail(404, "接口不存在");
        } catch (Fail f) {
            return envelope(f.code, f.getMessage(), JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return envelope(1, "参数错误", JsonNull.INSTANCE);
        }
    }

    private String ok(JsonElement data) {
        return envelope(0, "ok", data);
    }

    private String ok(String data) {
        return envelope(0, "ok", data == null ? JsonNull.INSTANCE : new JsonPrimitive(data));
    }

    private String envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        o.addProperty("error_msg", msg);
        o.add("data", data);
        return gson.toJson(o);
    }

    // ---------------------------------------------------------------- 列表查询

    private JsonArray arr(String name) {
        return seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray();
    }

    private List<JsonObject> table(String name) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr(name)) rows.add(e.getAsJsonObject());
        return rows;
    }

    private static List<JsonObject> enabled(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) if (!r.has("enable") || "1".equals(str(r, "enable"))) out.add(r);
        return out;
    }

    /** key_arr：or=true 的条件之间为“或”，其余为“与”；order_arr 按 sort 升降序；page/row 分页（row 0 为全部） */
    private JsonArray query(List<JsonObject> rows, JsonObject req) throws Fail {
        List<String[]> and = new ArrayList<>(), or = new ArrayList<>();
        if (req.has("key_arr") && req.get("key_arr").isJsonArray()) {
            for (JsonElement e : req.getAsJsonArray("key_arr")) {
                JsonObject k = e.getAsJsonObject();
                Matcher m = COND.matcher(str(k, "keyword"));
                if (!m.matches()) throw new Fail("查询条件有误：" + str(k, "keyword"));
                String[] c = {m.group(1), m.group(2).toLowerCase(Locale.ROOT), str(k, "value")};
                (k.has("or") && k.get("or").getAsBoolean() ? or : and).add(c);
            }
        }
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject r : rows) {
            boolean keep = true;
            for (String[] c : and) keep &= test(r, c);
            if (keep && !or.isEmpty()) {
                boolean any = false;
                for (String[] c : or) any |= test(r, c);
                keep = any;
            }
            if (keep) hits.add(r);
        }
        if (req.has("order_arr") && req.get("order_arr").isJsonArray()) {
            final boolean desc = "desc".equalsIgnoreCase(str(req, "sort"));
            Comparator<JsonObject> cmp = null;
            for (JsonElement e : req.getAsJsonArray("order_arr")) {
                String[] f = e.getAsString().trim().split("\\s+");
                final String field = f[0];
                final boolean down = f.length > 1 ? "desc".equalsIgnoreCase(f[1]) : desc;
                Comparator<JsonObject> c = (a, b) -> (down ? -1 : 1) * compare(str(a, field), str(b, field));
                cmp = cmp == null ? c : cmp.thenComparing(c);
            }
            if (cmp != null) Collections.sort(hits, cmp);
        }
        int row = num(req, "row"), page = Math.max(1, num(req, "page"));
        JsonArray out = new JsonArray();
        int from = row > 0 ? (page - 1) * row : 0, to = row > 0 ? Math.min(hits.size(), from + row) : hits.size();
        for (int i = from; i < to; i++) out.add(hits.get(i).deepCopy());
        return out;
    }

    private static boolean test(JsonObject row, String[] c) {
        if (!row.has(c[0]) || row.get(c[0]).isJsonNull()) return "!=".equals(c[1]) || "<>".equals(c[1]);
        String v = str(row, c[0]);
        switch (c[1]) {
            case "like": {
                StringBuilder re = new StringBuilder();
                for (String part : c[2].split("(?<=[%_])|(?=[%_])")) {
                    re.append("%".equals(part) ? ".*" : "_".equals(part) ? "." : Pattern.quote(part));
                }
                return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(v).matches();
            }
            case "=": return compare(v, c[2]) == 0;
            case "!=": case "<>": return compare(v, c[2]) != 0;
            case ">": return compare(v, c[2]) > 0;
            case "<": return compare(v, c[2]) < 0;
            case ">=": return compare(v, c[2]) >= 0;
            default: return compare(v, c[2]) <= 0;
        }
    }

    private static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (RuntimeException e) {
            return String.valueOf(a).compareTo(String.valueOf(b));
        }
    }

    /** 字段的文本值，布尔值记作 1/0，缺少时为空串 */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        if (!e.isJsonPrimitive()) return e.toString();
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? (p.getAsBoolean() ? "1" : "0") : p.getAsString();
    }

    private static int num(JsonObject o, String key) {
        try {
            return (int) Double.parseDouble(str(o, key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- 琴馆、活动

    private static String cityKey(String city) {
        return city == null ? "" : city.trim().replaceAll("[市省]$", "");
    }

    /** current：本市琴馆；nearby：其他城市的琴馆（同省在前），按 page/row 分页 */
    private JsonObject searchShops(JsonObject req) {
        final String city = cityKey(str(req, "city"));
        String province = "";
        List<JsonObject> current = new ArrayList<>(), nearby = new ArrayList<>();
        for (JsonObject s : approved()) {
            if (!city.isEmpty() && city.equals(cityKey(str(s, "city")))) {
                current.add(s);
                province = str(s, "province");
            }
        }
        for (JsonObject s : approved()) if (!current.contains(s)) nearby.add(s);
        final String prov = province;
        Collections.sort(nearby, Comparator.comparingInt(s -> prov.equals(str(s, "province")) ? 0 : 1));
        Comparator<JsonObject> rank = (a, b) -> num(b, "vip") != num(a, "vip") ? num(b, "vip") - num(a, "vip") : num(b, "level") - num(a, "level");
        Collections.sort(current, rank);
        JsonObject page = new JsonObject();
        page.addProperty("page", num(req, "page"));
        page.addProperty("row", num(req, "row"));
        JsonObject data = new JsonObject();
        JsonArray cur = new JsonArray();
        for (JsonObject s : current) cur.add(s.deepCopy());
        data.add("current", cur);
        try {
            data.add("nearby", query(nearby, page));
        } catch (Fail f) {
            throw new IllegalStateException(f);
        }
        return data;
    }

    private List<JsonObject> approved() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : enabled(table("violin_shops"))) if (num(s, "status") == 5) out.add(s);
        return out;
    }

    private JsonArray shopDetail(JsonObject req) throws Fail {
        JsonObject shop = find(table("violin_shops"), num(req, "id"));
        if (shop == null) throw new Fail("琴馆不存在");
        JsonArray out = new JsonArray();
        out.add(shop.deepCopy());
        return out;
    }

    private static JsonObject find(List<JsonObject> rows, int id) {
        for (JsonObject r : rows) if (num(r, "id") == id) return r;
        return null;
    }

    /** data 为 "true" 表示该用户已收藏（uid 取请求中的 uid，没有时取 token 对应的用户） */
    private String activityDetails(JsonObject req, String token) throws Fail {
        if (find(table("activitys"), num(req, "id")) == null) throw new Fail("内容不存在");
        int uid = num(req, "uid");
        JsonObject u = userOf(token);
        if (uid <= 0 && u != null) uid = num(u, "id");
        for (JsonObject c : collections) {
            if (num(c, "uid") == uid && num(c, "act_id") == num(req, "id") && (num(c, "type") == 1 || num(c, "type") == 2)) return "true";
        }
        return "false";
    }

    private String appAction(JsonObject req) {
        String key = "action:" + num(req, "type") + ":" + num(req, "id") + ":" + num(req, "action");
        counts.merge(key, 1, Integer::sum);
        return null;
    }

    private JsonObject operationCounts(JsonObject req, String token) {
        JsonObject u = userOf(token);
        String key = "operation:" + num(req, "type") + ":" + (u == null ? 0 : num(u, "id"));
        JsonObject data = new JsonObject();
        data.addProperty("type", num(req, "type"));
        data.addProperty("count", counts.merge(key, 1, Integer::sum));
        return data;
    }

    // ---------------------------------------------------------------- 用户

    JsonObject userOf(String token) {
        if (token == null || token.isEmpty() || !tokens.containsKey(token)) return null;
        return find(users, tokens.get(token));
    }

    private JsonObject userBy(String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonObject u : users) if (value.equals(str(u, key))) return u;
        return null;
    }

    private static String today() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date());
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date());
    }

    /** 回复中的用户：等级和区间由积分算出，sign 表示今天已签到 */
    private JsonObject out(JsonObject u) {
        JsonObject o = u.deepCopy();
        JsonArray levels = arr("levels");
        int integral = num(u, "integral"), level = 1;
        for (int i = 0; i < levels.size(); i++) if (integral >= levels.get(i).getAsInt()) level = i + 1;
        o.addProperty("level", level);
        o.addProperty("min", levels.size() == 0 ? 0 : levels.get(level - 1).getAsInt());
        o.addProperty("max", level < levels.size() ? levels.get(level).getAsInt() - 1 : integral);
        o.addProperty("sign", today().equals(signDays.get(num(u, "id"))));
        return o;
    }

    private JsonObject newUser(String phone, String openId) {
        JsonObject u = new JsonObject();
        int id = nextId++;
        u.addProperty("id", id);
        u.addProperty("token", newToken(id));
        u.addProperty("phone", phone == null ? "" : phone);
        u.addProperty("open_id", openId == null ? "" : openId);
        u.addProperty("nick_name", phone == null ? "琴友" + id : "琴友" + phone.substring(phone.length() - 4));
        u.addProperty("image", "");
        u.addProperty("gender", 1);
        u.addProperty("age", 0);
        u.addProperty("qinage", 0);
        u.addProperty("city", "");
        u.addProperty("address", "");
        u.addProperty("from_code", "");
        u.addProperty("gold", 0);
        u.addProperty("integral", 0);
        u.addProperty("vip_state", 0);
        u.addProperty("vip_time", "");
        u.addProperty("count", 0);
        u.addProperty("reg_type", openId == null ? 1 : 2);
        u.addProperty("created_at", now());
        users.add(u);
        return u;
    }

    private String newToken(int id) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id);
        return token;
    }

    /** 登录：发一个新 token，回复完整用户 */
    private JsonObject login(JsonObject u) {
        u.addProperty("token", newToken(num(u, "id")));
        return out(u);
    }

    private static String phoneOf(JsonObject req) throws Fail {
        String phone = str(req, "phone").trim();
        if (!phone.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        return phone;
    }

    /** type：1 注册，2 忘记密码，3 更换手机号，4 绑定手机号，5 修改密码 */
    private String sendCode(JsonObject req) throws Fail {
        String phone = phoneOf(req);
        int type = num(req, "type");
        if (type < 1 || type > 5) throw new Fail("验证码类型有误");
        boolean exists = userBy("phone", phone) != null;
        if ((type == 1 || type == 3 || type == 4) && exists) throw new Fail("该手机号已注册");
        if ((type == 2 || type == 5) && !exists) throw new Fail("该手机号未注册");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(phone, new String[]{code, String.valueOf(type)});
        System.out.println("短信验证码 " + phone + "（类型 " + type + "）：" + code);
        // Besides the printout, the code is put in the system property server.sms.<phone>, so
        // other code in the same JVM can read it; no SMS is sent.
        System.setProperty("server.sms." + phone, code);
        return null;
    }

    private void useCode(String phone, String code, int... types) throws Fail {
        String[] c = codes.get(phone);
        boolean typeOk = false;
        if (c != null) for (int t : types) typeOk |= String.valueOf(t).equals(c[1]);
        if (c == null || !typeOk || !c[0].equals(code)) throw new Fail("验证码错误");
        codes.remove(phone);
    }

    private JsonObject register(JsonObject req) throws Fail {
        String phone = phoneOf(req);
        if (userBy("phone", phone) != null) throw new Fail("该手机号已注册");
        useCode(phone, str(req, "code"), 1);
        JsonObject u = newUser(phone, null);
        return login(u);
    }

    private JsonObject mobileLogin(JsonObject req) throws Fail {
        JsonObject u = userBy("phone", str(req, "phone").trim());
        String pw = passwords.get(u == null ? -1 : num(u, "id"));
        if (u == null || pw == null || !pw.equalsIgnoreCase(str(req, "password"))) throw new Fail("手机号或密码错误");
        return login(u);
    }

    /** 微信登录：按 open_id 找用户，没有则新建（手机号为空，应用随后去绑定） */
    private JsonObject wechatLogin(JsonObject req) throws Fail {
        String openId = str(req, "open_id");
        if (openId.isEmpty()) throw new Fail("微信授权失败");
        JsonObject u = userBy("open_id", openId);
        if (u == null) {
            u = newUser(null, openId);
            if (!str(req, "nick_name").isEmpty()) u.addProperty("nick_name", str(req, "nick_name"));
            u.addProperty("image", str(req, "image"));
            u.addProperty("city", str(req, "city"));
            if (num(req, "gender") != 0) u.addProperty("gender", num(req, "gender"));
        }
        return login(u);
    }

    private String resetPassword(JsonObject req) throws Fail {
        String phone = phoneOf(req);
        JsonObject u = userBy("phone", phone);
        if (u == null) throw new Fail("该手机号未注册");
        checkPasswords(req);
        useCode(phone, str(req, "code"), 2, 5);
        passwords.put(num(u, "id"), str(req, "password"));
        tokens.values().removeIf(id -> id == num(u, "id"));
        return null;
    }

    private static void checkPasswords(JsonObject req) throws Fail {
        if (str(req, "password").isEmpty()) throw new Fail("请输入密码");
        if (!str(req, "password").equals(str(req, "password2"))) throw new Fail("两次输入的密码不一致");
    }

    private String setPassword(JsonObject u, JsonObject req) throws Fail {
        checkPasswords(req);
        passwords.put(num(u, "id"), str(req, "password"));
        if (!str(req, "nickName").isEmpty()) u.addProperty("nick_name", str(req, "nickName"));
        return null;
    }

    private JsonObject modifyUser(JsonObject u, JsonObject req) throws Fail {
        String[][] fields = {{"nickName", "nick_name"}, {"nick_name", "nick_name"}, {"image", "image"}, {"city", "city"},
                {"address", "address"}, {"gender", "gender"}, {"age", "age"}, {"qinage", "qinage"}};
        String openId = str(req, "open_id");
        if (!openId.isEmpty()) {
            JsonObject other = userBy("open_id", openId);
            if (other != null && other != u) throw new Fail("该微信已绑定其他账号");
            u.addProperty("open_id", openId);
        }
        for (String[] f : fields) if (req.has(f[0]) && !req.get(f[0]).isJsonNull()) u.add(f[1], req.get(f[0]));
        return out(u);
    }

    /** 每日签到：每天一次，加 10 积分 */
    private JsonObject sign(JsonObject u) throws Fail {
        int id = num(u, "id");
        if (today().equals(signDays.get(id))) throw new Fail("今天已经签到过了");
        signDays.put(id, today());
        u.addProperty("integral", num(u, "integral") + 10);
        return out(u);
    }

    /** 推荐码：4 位，只能填写一次 */
    private JsonObject recommendCode(JsonObject u, JsonObject req) throws Fail {
        String code = str(req, "from_code").trim();
        if (code.length() != 4) throw new Fail("请输入4位推荐码");
        if (!str(u, "from_code").isEmpty()) throw new Fail("已填写过推荐码");
        u.addProperty("from_code", code);
        return out(u);
    }

    /** type 2：调音成功一次，count 加 1，积分加 5 */
    private JsonObject userAction(JsonObject u, JsonObject req) throws Fail {
        if (num(req, "type") != 2) throw new Fail("操作类型有误");
        u.addProperty("count", num(u, "count") + 1);
        u.addProperty("integral", num(u, "integral") + 5);
        return out(u);
    }

    // ---------------------------------------------------------------- 收藏

    /** 收藏 / 取消收藏：data "true" 为已收藏，"false" 为已取消 */
    private String addCollection(JsonObject u, JsonObject req) throws Fail {
        int actId = num(req, "act_id"), type = num(req, "type");
        if (actId <= 0 || type < 1 || type > 4) throw new Fail("参数错误");
        for (JsonObject c : collections) {
            if (num(c, "uid") == num(u, "id") && num(c, "act_id") == actId && num(c, "type") == type) {
                collections.remove(c);
                return "false";
            }
        }
        if (source(actId, type) == null) throw new Fail("内容不存在");
        JsonObject c = new JsonObject();
        c.addProperty("id", collections.isEmpty() ? 1 : num(collections.get(collections.size() - 1), "id") + 1);
        c.addProperty("uid", num(u, "id"));
        c.addProperty("act_id", actId);
        c.addProperty("type", type);
        c.addProperty("created_at", now());
        collections.add(c);
        return "true";
    }

    /** 收藏的内容：1/2 活动和文章，3 广告，4 指法 */
    private JsonObject source(int id, int type) {
        switch (type) {
            case 3: {
                JsonObject ad = find(table("advertisings"), id);
                return ad != null ? ad : find(table("pop_advertisings"), id);
            }
            case 4: return find(table("tutorials"), id);
            default: return find(table("activitys"), id);
        }
    }

    private JsonArray myCollections(JsonObject u, JsonObject req) throws Fail {
        List<JsonObject> mine = new ArrayList<>();
        for (int i = collections.size() - 1; i >= 0; i--) {
            JsonObject c = collections.get(i);
            if (num(c, "uid") != num(u, "id")) continue;
            JsonObject s = source(num(c, "act_id"), num(c, "type"));
            JsonObject o = c.deepCopy();
            o.addProperty("name", s.has("name") ? str(s, "name") : str(s, "title"));
            o.addProperty("describe", str(s, "describe"));
            o.addProperty("image", s.has("image") ? str(s, "image") : str(s, "thumbnail"));
            mine.add(o);
        }
        JsonObject paging = new JsonObject();
        paging.addProperty("page", num(req, "page"));
        paging.addProperty("row", num(req, "row"));
        return query(mine, paging);
    }

    private JsonObject bindMobile(JsonObject u, JsonObject req) throws Fail {
        String phone = phoneOf(req);
        JsonObject other = userBy("phone", phone);
        if (other != null && other != u) throw new Fail("该手机号已注册");
        useCode(phone, str(req, "code"), 3, 4);
        u.addProperty("phone", phone);
        return out(u);
    }

    // ---------------------------------------------------------------- 支付（只下单，从不标记已支付）

    private JsonObject order(JsonObject u, JsonObject req, String channel) throws Fail {
        for (JsonObject p : table("gold_packages")) {
            if (num(p, "gold") == num(req, "gold") && compare(str(p, "balance"), str(req, "money")) == 0) {
                JsonObject o = new JsonObject();
                o.addProperty("out_trade_no", "GQ" + System.currentTimeMillis() + (orders.size() + 1));
                o.addProperty("uid", num(u, "id"));
                o.addProperty("gold", num(p, "gold"));
                o.addProperty("money", str(p, "balance"));
                o.addProperty("channel", channel);
                o.addProperty("status", "unpaid");
                o.addProperty("time", now().replace('T', ' '));
                orders.add(o);
                return o;
            }
        }
        throw new Fail("充值套餐不存在");
    }

    private JsonObject wechatVoucher(JsonObject u, JsonObject req) throws Fail {
        JsonObject o = order(u, req, "wechat");
        JsonObject d = new JsonObject();
        d.addProperty("app_id", "YOUR_WECHAT_APP_ID");
        // The partner id, prepay_id and sign are all made up locally from the trade number and a
        // key of this class's own, so no WeChat Pay prepayment stands behind them, and the WeChat
        // Pay SDK cannot complete a payment with them.
        d.addProperty("partnerid", "1900000109");
        d.addProperty("prepay_id", "wx" + str(o, "out_trade_no"));
        d.addProperty("nonce_str", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        d.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        d.addProperty("package", "Sign=WXPay");
        d.addProperty("sign", md5("appid=YOUR_WECHAT_APP_ID&noncestr=" + str(d, "nonce_str") + "&package=Sign=WXPay&partnerid=1900000109&prepayid="
                + str(d, "prepay_id") + "&timestamp=" + str(d, "timestamp") + "&key=stand-in").toUpperCase(Locale.ROOT));
        return d;
    }

    private String alipayVoucher(JsonObject u, JsonObject req) throws Fail {
        JsonObject o = order(u, req, "alipay");
        String biz = "{\"out_trade_no\":\"" + str(o, "out_trade_no") + "\",\"total_amount\":\"" + str(o, "money")
                + "\",\"subject\":\"充值" + num(o, "gold") + "金币\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        String info = "app_id=2021000000000000&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                + now().replace('T', ' ') + "&version=1.0";
        // The appended sign is the MD5 hex digest of info, although info declares sign_type=RSA2,
        // which Alipay defines as an RSA signature over SHA-256, and biz_content is not
        // URL-encoded, so Alipay would not accept this order string.
        return info + "&sign=" + md5(info);
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- 分享图、版本、上传

    private JsonObject template(JsonObject req) throws Fail {
        JsonObject t = null;
        for (JsonObject r : table("templates")) if (num(r, "sid") == num(req, "sid")) t = r;
        if (t == null) throw new Fail("分享模板不存在");
        JsonObject d = new JsonObject();
        d.addProperty("img", HOST + "image/poster/" + str(t, "name") + "-" + num(req, "mid") + "-" + num(req, "uid") + ".png");
        return d;
    }

    private JsonObject practiceImage(JsonObject req) throws Fail {
        int n = num(req, "number");
        if (n < 0 || n > 7) throw new Fail("成绩有误");
        JsonObject d = new JsonObject();
        d.addProperty("img", HOST + "image/poster/practice-" + n + ".png");
        return d;
    }

    private JsonObject checkVersion(JsonObject req) {
        JsonObject v = seed.getAsJsonObject("version");
        JsonObject d = new JsonObject();
        d.addProperty("state", versionCompare(str(req, "version_name"), str(v, "version")) >= 0);
        d.add("installer", v.deepCopy());
        return d;
    }

    private static int versionCompare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? parse(x[i]) : 0, i < y.length ? parse(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    synchronized String upload(Map<String, byte[]> parts) {
        byte[] file = parts.get("file");
        if (file == null || file.length == 0) return envelope(1, "请选择要上传的图片", JsonNull.INSTANCE);
        String name = "u" + (uploads.size() + 1) + ".png";
        uploads.put(name, file);
        JsonObject d = new JsonObject();
        d.addProperty("url", HOST + "uploads/" + name);
        return ok(d);
    }

    synchronized byte[] uploaded(String name) {
        return uploads.get(name);
    }

    /** WebView 页面的占位：文章 / 活动显示其内容，账单列出该用户的充值订单，其余页面只显示名称 */
    synchronized String page(String path, String query) {
        String title = path, body = "后端替身的页面占位";
        Matcher m = Pattern.compile("(?:^|&)id=(\\d+)").matcher(query == null ? "" : query);
        if ("page/user/rechargerecord".equals(path)) {
            Matcher t = Pattern.compile("(?:^|&)token=([^&]*)").matcher(query == null ? "" : query);
            JsonObject u = t.find() ? userOf(t.group(1)) : null;
            title = "账单";
            StringBuilder rows = new StringBuilder();
            for (JsonObject o : orders) {
                if (u != null && num(o, "uid") == num(u, "id")) {
                    rows.append("<li>").append(str(o, "time")).append(" 充值 ").append(str(o, "money")).append(" 元 / ")
                            .append(num(o, "gold")).append(" 金币（").append(str(o, "channel")).append("，未支付）</li>");
                }
            }
            body = u == null ? "请先登录" : rows.length() == 0 ? "暂无充值记录" : "<ul>" + rows + "</ul>";
        } else if ("page/article".equals(path) && m.find()) {
            JsonObject a = find(table("activitys"), Integer.parseInt(m.group(1)));
            if (a != null) {
                title = str(a, "name");
                body = str(a, "content").isEmpty() ? str(a, "describe") : str(a, "content");
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + body + "</p></body></html>";
    }

    // ---------------------------------------------------------------- 微信登录替身（api.weixin.qq.com）

    synchronized String wechat(String path, Map<String, String> q) {
        JsonObject o = new JsonObject();
        if ("sns/oauth2/access_token".equals(path)) {
            String code = q.get("code");
            // Only code and grant_type are checked, and appid and secret are never read, whereas
            // WeChat's OAuth endpoint requires both and accepts each code only once. Here any
            // non-empty code succeeds and can be reused, and the same code always yields the same
            // openid, because the openid comes from the code's MD5.
            if (code == null || code.isEmpty() || !"authorization_code".equals(q.get("grant_type"))) {
                o.addProperty("errcode", 40029);
                o.addProperty("errmsg", "invalid code");
            } else {
                String openId = "o" + md5(code).substring(0, 27);
                String token = UUID.randomUUID().toString().replace("-", "");
                // Stored tokens never expire and are never removed, even though expires_in reports
                // 7200 seconds.
                wxTokens.put(token, openId);
                o.addProperty("access_token", token);
                o.addProperty("expires_in", 7200);
                o.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
                o.addProperty("openid", openId);
                o.addProperty("scope", "snsapi_userinfo");
                o.addProperty("unionid", "u" + openId.substring(1));
            }
        } else if ("sns/userinfo".equals(path) && q.get("access_token") != null && wxTokens.containsKey(q.get("access_token"))) {
            // Only access_token is looked up, and the openid parameter that WeChat's userinfo call
            // requires is ignored. The profile is fixed apart from the nickname and head image
            // URL, which are derived from the openid.
            String openId = wxTokens.get(q.get("access_token"));
            o.addProperty("openid", openId);
            o.addProperty("nickname", "微信用户" + openId.substring(1, 5));
            o.addProperty("sex", 1);
            o.addProperty("province", "浙江");
            o.addProperty("city", "杭州");
            o.addProperty("country", "中国");
            o.addProperty("headimgurl", HOST + "image/head/" + openId + ".png");
        } else {
            o.addProperty("errcode", 40014);
            o.addProperty("errmsg", "invalid access_token");
        }
        return gson.toJson(o);
    }
}
