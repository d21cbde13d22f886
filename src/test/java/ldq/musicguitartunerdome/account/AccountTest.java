/*
 * Robolectric tests of the account flows against the backend started in @Before. They cover phone
 * login, WeChat login with phone binding, registration, password reset, phone change, profile
 * edits, daily sign-in, the Mine tab entries, session expiry, settings with update and cache, and
 * input checks. Screens are built directly and chained by taking each screen's next started
 * intent. Results are checked through SPUtils store 0 and through direct JSON calls made by api().
 * SMS codes come from the system property server.sms.<phone>. Every CodeActivity that started a
 * countdown is recorded in counting, so that @After cancels its timer before TestSupport.settle
 * waits for outstanding requests.
 */
package ldq.musicguitartunerdome.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.TestSupport;
import ldq.musicguitartunerdome.activity.CodeActivity;
import ldq.musicguitartunerdome.activity.CommonDetailaActivity;
import ldq.musicguitartunerdome.activity.HomeActivity;
import ldq.musicguitartunerdome.activity.LoginActivity;
import ldq.musicguitartunerdome.activity.NameActivity;
import ldq.musicguitartunerdome.activity.PersonalActivity;
import ldq.musicguitartunerdome.activity.RegActivity;
import ldq.musicguitartunerdome.activity.ResetPasswordActivity;
import ldq.musicguitartunerdome.activity.SystemSettingActivity;
import ldq.musicguitartunerdome.base.LoadDialog;
import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.base.okhttp.BaseHttpHelper;
import ldq.musicguitartunerdome.base.okhttp.HttpListener;
import ldq.musicguitartunerdome.base.okhttp.HttpPostUtil;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.UserResult;
import ldq.musicguitartunerdome.bean.WeChatBean;
import ldq.musicguitartunerdome.fragment.MineFragment;
import ldq.musicguitartunerdome.util.MD5;
import ldq.musicguitartunerdome.util.SPUtils;
import ldq.musicguitartunerdome.util.Version;
import ldq.musicguitartunerdome.wxapi.WXEntryActivity;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** 账号：登录、微信登录绑定手机、注册、找回密码、换手机号、个人资料、我的页面、系统设置（问题13） */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The application context that activities, sp() and the broadcast checks all go through.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** Code screens whose resend countdown runs on a timer thread, stopped after each test. */
    private static final java.util.List<CodeActivity> counting = new java.util.ArrayList<>();

    @After
    public void settle() {
        // The countdown Timer is read from the private "timer" field by reflection. Cancelling it
        // stops a screen's timer thread once its test has ended.
        for (CodeActivity code : counting) {
            ((java.util.Timer) org.robolectric.util.ReflectionHelpers.getField(code, "timer")).cancel();
        }
        // counting is static and shared by every test instance, so it must be emptied here.
        counting.clear();
        TestSupport.settle();
    }

    @Test
    public void logInWithPhoneAndPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.CheckBox) login.findViewById(R.id.cb_box)).setChecked(true);
        type(login, R.id.et_phone, "13800000001");
        type(login, R.id.et_pass, "123456");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // A successful login stores a non-empty token and the phone, and broadcasts ACTION_LOGIN
        // with type 1.
        assertFalse("".equals(sp().get("token", "")));
        assertEquals("13800000001", sp().get("phone", ""));
        Intent sent = lastBroadcast(Url.ACTION_LOGIN);
        assertEquals(1, sent.getIntExtra("type", 0));
    }

    @Test
    public void weChatLoginWithANewAccountBindsAPhone() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.CheckBox) login.findViewById(R.id.cb_box)).setChecked(true);
        // Clicking the WeChat button starts the auth request. The test then plays WeChat's part by
        // handing WXEntryActivity a response that carries a code.
        login.findViewById(R.id.iv_wechat).performClick();
        // 微信应用的一方：把带code的授权结果交给WXEntryActivity
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "h13-wechat-code";
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        TestSupport.waitFor(login::isFinishing);

        // A new WeChat account is sent to CodeActivity with flag 4 to bind a phone. By then the
        // token and an open_id starting with "o" are already stored.
        Intent bind = shadowOf(login).getNextStartedActivity();
        assertEquals(CodeActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(4, bind.getIntExtra("flag", 0));
        assertFalse("".equals(sp().get("token", "")));
        assertTrue(((String) sp().get("open_id", "")).startsWith("o"));

        ActivityController<CodeActivity> code = Robolectric.buildActivity(CodeActivity.class, bind).setup();
        enterCode(code.get(), "13913000001");
        TestSupport.waitFor(code.get()::isFinishing);
        assertEquals("13913000001", sp().get("phone", ""));
        // Binding stores the new phone and broadcasts ACTION_LOGIN with showCode set to true.
        assertTrue(lastBroadcast(Url.ACTION_LOGIN).getBooleanExtra("showCode", false));
        code.destroy();
        // 绑定成功后离开不会清除登录
        assertFalse("".equals(sp().get("token", "")));
    }

    @Test
    public void failedRequestsReachTheListenerAndCloseTheLoadingDialog() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        java.util.List<String> heard = new java.util.ArrayList<>();
        HttpListener<Object> listener = new HttpListener<Object>() {
            public void onSuccess(Object result) { heard.add("ok"); }
            public void onFailure(String error) { heard.add(error); }
        };
        // 404 for the GET; 500 for the form POST, which the backend cannot read
        HttpPostUtil.getInstance().get(a, "https://api.example/none", null, WeChatBean.class, listener);
        HttpPostUtil.getInstance().post(a, "https://api.example/none", new RequestParams("a", "b"), WeChatBean.class, listener);
        // Both failures reach onFailure with the same generic message, and neither reaches
        // onSuccess.
        TestSupport.waitFor(() -> heard.size() == 2);
        assertEquals(java.util.Arrays.asList("请求失败", "请求失败"), heard);

        // Called with an activity, asyncJSONPost shows LoadDialog's shared loadingDialog before
        // returning, and hides it once the reply has been handled. The listener here is null.
        HttpUtil.api().asyncJSONPost(a, "https://api.example/api/list/articles", "{}", null);
        assertTrue(LoadDialog.loadingDialog.isShowing());
        TestSupport.waitFor(() -> !LoadDialog.loadingDialog.isShowing());
    }

    @Test
    public void registerWithAnSmsCodeThenSetNameAndPassword() {
        // Flag 1 opens the code screen for registration; once the code is accepted it starts
        // RegActivity.
        CodeActivity code = Robolectric.buildActivity(CodeActivity.class, new Intent().putExtra("flag", 1)).setup().get();
        enterCode(code, "13913000002");
        TestSupport.waitFor(code::isFinishing);
        Intent next = shadowOf(code).getNextStartedActivity();
        assertEquals(RegActivity.class.getName(), next.getComponent().getClassName());

        RegActivity reg = Robolectric.buildActivity(RegActivity.class, next).setup().get();
        type(reg, R.id.et_name, "新琴友");
        type(reg, R.id.et_pass1, "abcdef");
        type(reg, R.id.et_pass2, "abcdef");
        reg.findViewById(R.id.iv_reg).performClick();
        TestSupport.waitFor(reg::isFinishing);
        Intent home = shadowOf(reg).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("success", false));
        assertEquals("新琴友", sp().get("nick_name", ""));
        // The password is sent as its MD5 hash, as signUp does too. An error_code of 0 shows that
        // the nickname and password set on the Reg screen reached the backend.
        assertEquals(0, api("api/mobilelogin", "{\"phone\":\"13913000002\",\"password\":\"" + MD5.md5("abcdef") + "\"}", "").get("error_code").getAsInt());
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
        // signUp registers through the API and writes the store. Clearing the store afterwards
        // makes the reset flow run as a logged-out user.
        signUp("13913000003");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        sp().clear();
        login.findViewById(R.id.btn_forget).performClick();
        Intent forget = shadowOf(login).getNextStartedActivity();
        // Forgot password opens the code screen with flag 2.
        assertEquals(2, forget.getIntExtra("flag", 0));

        CodeActivity code = Robolectric.buildActivity(CodeActivity.class, forget).setup().get();
        enterCode(code, "13913000003");
        // enterCode has already idled the looper, so the code screen has started
        // ResetPasswordActivity without the test waiting for it to finish.
        Intent next = shadowOf(code).getNextStartedActivity();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
        type(reset, R.id.et_pass1, "654321");
        type(reset, R.id.et_pass2, "654321");
        reset.findViewById(R.id.btn_reset).performClick();
        TestSupport.waitFor(reset::isFinishing);

        assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        // A successful login with the new password proves that the reset reached the backend.
        assertEquals(0, api("api/mobilelogin", "{\"phone\":\"13913000003\",\"password\":\"" + MD5.md5("654321") + "\"}", "").get("error_code").getAsInt());
    }

    @Test
    public void changePhoneFromTheProfile() throws Exception {
        signUp("13913000004");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        personal.findViewById(R.id.ll_phone).performClick();
        Intent change = shadowOf(personal).getNextStartedActivity();
        // Flag 3 is the phone-change mode. Success is detected by the stored phone, after which
        // the code screen returns to PersonalActivity.
        assertEquals(3, change.getIntExtra("flag", 0));

        CodeActivity code = Robolectric.buildActivity(CodeActivity.class, change).setup().get();
        enterCode(code, "13913000005");
        TestSupport.waitFor(() -> "13913000005".equals(sp().get("phone", "")));
        assertEquals(PersonalActivity.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editProfileAndAvatar() throws Exception {
        signUp("13913000006");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // The profile screen shows the nickname "h13" that signUp set, and the test waits until it
        // appears.
        TestSupport.waitFor(() -> "h13".equals(text(personal, R.id.tv_name)));

        personal.findViewById(R.id.ll_sex).performClick();
        // clickInPopup clicks the first view in the latest popup whose text equals the label. 女 is
        // stored as gender 2.
        clickInPopup("女");
        TestSupport.waitFor(() -> "女".equals(text(personal, R.id.tv_sex)));
        assertEquals(2, sp().get("gender", 0));

        personal.findViewById(R.id.ll_name).performClick();
        NameActivity name = Robolectric.buildActivity(NameActivity.class, shadowOf(personal).getNextStartedActivity()).setup().get();
        type(name, R.id.et_input, "琴心");
        name.findViewById(R.id.iv_confirm).performClick();
        TestSupport.waitFor(name::isFinishing);
        assertEquals("琴心", sp().get("nick_name", ""));

        personal.findViewById(R.id.ll_head).performClick();
        clickInPopup("相册");
        // The test waits until the stored image path contains /uploads/, which it takes as a
        // finished upload.
        TestSupport.waitFor(() -> ((String) sp().get("image", "")).contains("/uploads/"));
        // 资料修改没有丢掉昵称和性别
        assertEquals("琴心", sp().get("nick_name", ""));
        assertEquals(2, sp().get("gender", 0));
    }

    @Test
    public void signInDailyFromTheMineTab() throws Exception {
        signUp("13913000007");
        MineFragment mine = mine(Robolectric.buildActivity(HomeActivity.class).setup().get());
        View sign = mine.getView().findViewById(R.id.iv_sign_in);
        assertTrue(sign.isEnabled());
        assertEquals("h13", ((TextView) mine.getView().findViewById(R.id.tv_name)).getText().toString());

        sign.performClick();
        // After signing in, the button is disabled and the integral shows 10.
        TestSupport.waitFor(() -> (boolean) sp().get("sign", false));
        assertFalse(sign.isEnabled());
        assertEquals("10", ((TextView) mine.getView().findViewById(R.id.tv_integral)).getText().toString());
        // 每天只能签到一次
        String token = (String) sp().get("token", "");
        assertEquals("今天已经签到过了", api("user/usersign", "{}", token).get("error_msg").getAsString());
    }

    @Test
    public void mineEntriesOpenTheirScreensLoggedInAndOut() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        MineFragment mine = mine(home.get());
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.ll_login_out).getVisibility());
        for (int id : new int[]{R.id.tv_login, R.id.ll_personal, R.id.ll_collect, R.id.ll_feedback, R.id.iv_mine_course}) {
            // Before signUp, every listed entry leads to LoginActivity, while settings opens
            // either way.
            assertEquals(LoginActivity.class.getName(), open(home, mine, id).getComponent().getClassName());
        }
        assertEquals(SystemSettingActivity.class.getName(), open(home, mine, R.id.ll_setting).getComponent().getClassName());

        signUp("13913000008");
        // signUp only writes the store. It is this ACTION_LOGIN broadcast that switches the Mine
        // tab to its logged-in layout.
        app.sendBroadcast(new Intent(Url.ACTION_LOGIN).putExtra("data", "登录成功").putExtra("type", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.ll_login_in).getVisibility());
        assertEquals(PersonalActivity.class.getName(), open(home, mine, R.id.ll_personal).getComponent().getClassName());
        Intent orders = open(home, mine, R.id.ll_orders);
        assertEquals(15, orders.getIntExtra("flag", 0));
        // The orders page uses flag 15 and carries the stored token in its url; the VIP page uses
        // flag 22.
        assertTrue(orders.getStringExtra("url").contains("token=" + sp().get("token", "")));
        assertEquals(22, open(home, mine, R.id.iv_vip).getIntExtra("flag", 0));
    }

    @Test
    public void anExpiredSessionIsClearedAndLoginOpens() {
        SPUtils sp = sp();
        // The test relies on the backend rejecting this token. The app must then clear it, show
        // login_overdue and open LoginActivity.
        sp.put("token", "h13-expired");
        sp.commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MineFragment mine = mine(home);
        TestSupport.waitFor(() -> app.getString(R.string.login_overdue).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("", sp().get("token", ""));
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.ll_login_out).getVisibility());
        boolean loginOpened = false;
        // Drains every started activity, because other screens may be started before or after
        // LoginActivity.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            loginOpened |= LoginActivity.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(loginOpened);
    }

    @Test
    public void checkForAnUpdateClearCacheAndLogOut() throws Exception {
        SPUtils sp = sp();
        sp.put("token", "h13-settings");
        sp.commit();
        // Writes 1024×1024 bytes into the cache dir, which the settings screen shows as 1.0MB.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "h13.bin"))) {
            out.write(new byte[1024 * 1024]);
        }
        // Mounted external storage, both storage permissions and the install permission let the
        // update download and the install intent go ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        assertEquals("1.0MB", text(settings, R.id.tv_cache));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_exit_login).getVisibility());

        settings.findViewById(R.id.ll_clear_cache).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_comfirm).performClick();
        assertEquals("0.0MB", text(settings, R.id.tv_cache));

        // The red dot appears once the version check finds a newer version on the backend.
        TestSupport.waitFor(() -> settings.findViewById(R.id.iv_red_dot).getVisibility() == View.VISIBLE);
        settings.findViewById(R.id.ll_update).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_confirm).performClick();
        TestSupport.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent install = shadowOf(settings).getNextStartedActivity();
        // The install intent reaches the APK through the app's FileProvider authority. The
        // downloaded file must be 64 × 1024 = 65536 bytes.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("ldq.musicguitartunerdome.fileprovider", install.getData().getAuthority());
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/Update/museum2.1.0.apk");
        assertEquals(64 * 1024, apk.length());

        settings.findViewById(R.id.ll_exit_login).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_comfirm).performClick();
        // Logging out clears the token, opens LoginActivity and finishes the settings screen.
        assertEquals("", sp().get("token", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void anUpdateDownloadThatCannotStartOrFailsClosesItsDialog() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // no storage permission yet: it is asked for and nothing is downloaded
        new Version(a, "9.9", "https://update.example/museum.apk").downLoadFile();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // an error status, then no connection
        for (String url : new String[]{"https://update.example/none", "https://offline.example/museum.apk"}) {
            // Resetting before each attempt makes sure that the awaited toast comes from this
            // attempt.
            ShadowToast.reset();
            new Version(a, "9.9", url).downLoadFile();
            TestSupport.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
        // None of the failed attempts started an install activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aVersionNameWithASpaceIsStillCheckedForAnUpdate() {
        // The versionName is changed before the settings screen is built. The update check must
        // still show the red dot for a name that contains a space.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0 beta";
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        TestSupport.waitFor(() -> settings.findViewById(R.id.iv_red_dot).getVisibility() == View.VISIBLE);
    }

    @Test
    public void loginInputChecksAndAgreementLinks() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each case is phone, password and expected toast. Only the first case runs with the box
        // unticked, so its valid input still gets the agreement message. Passwords of 5 and 17
        // characters both fail the 6 to 16 rule.
        String[][] cases = {
                {"13800000001", "123456", "请您阅读并同意《用户协议》及《隐私政策》"},
                {"", "123456", "手机号为空"},
                {"1380000000", "123456", "非法手机号"},
                {"13800000001", "", "密码为空"},
                {"13800000001", "12345", "密码长度6～16位"},
                {"13800000001", "12345678901234567", "密码长度6～16位"},
        };
        for (String[] c : cases) {
            ((android.widget.CheckBox) login.findViewById(R.id.cb_box)).setChecked(c != cases[0]);
            type(login, R.id.et_phone, c[0]);
            type(login, R.id.et_pass, c[1]);
            login.findViewById(R.id.btn_login).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // A 7-character password passes the local checks, so this request reaches the backend,
        // which rejects it; the screen stays open.
        type(login, R.id.et_pass, "1234567");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        Spanned links = (Spanned) ((TextView) login.findViewById(R.id.reg_xieyi)).getText();
        android.text.style.ClickableSpan[] spans = links.getSpans(0, links.length(), android.text.style.ClickableSpan.class);
        // The agreement text holds two ClickableSpans. Span i opens CommonDetailaActivity with
        // flag 19 + i, that is 19 and then 20.
        assertEquals(2, spans.length);
        for (int i = 0; i < spans.length; i++) {
            spans[i].onClick(login.findViewById(R.id.reg_xieyi));
            Intent page = shadowOf(login).getNextStartedActivity();
            assertEquals(CommonDetailaActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(19 + i, page.getIntExtra("flag", 0));
        }
    }

    @Test
    public void codeScreenChecksAndAWrongSmsCode() throws Exception {
        signUp("13913000009");
        CodeActivity code = Robolectric.buildActivity(CodeActivity.class, new Intent().putExtra("flag", 3)).setup().get();
        type(code, R.id.et_phone, "1391300001");
        code.findViewById(R.id.btn_code).performClick();
        // A 10-digit phone is rejected before any request, and a 2-digit code is rejected as
        // malformed.
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        type(code, R.id.et_code, "12");
        code.findViewById(R.id.btn_next).performClick();
        assertEquals("验证码格式错误", ShadowToast.getTextOfLatestToast());
        type(code, R.id.et_phone, "13913000009");
        code.findViewById(R.id.btn_code).performClick();
        // In phone-change mode the backend refuses a phone that is already registered, and the
        // send button stays clickable.
        TestSupport.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(code.findViewById(R.id.btn_code).isClickable());// 被拒后可再点

        String sms = sendCode(code, "13913000010");
        assertFalse(code.findViewById(R.id.btn_code).isClickable());// 倒计时中不能重发
        // Enters whichever of 123456 and 654321 differs from the real code, so the code is wrong
        // for certain.
        type(code, R.id.et_code, sms.equals("123456") ? "654321" : "123456");
        code.findViewById(R.id.btn_next).performClick();
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(code.findViewById(R.id.btn_code).isClickable());
        // After the wrong code, the stored phone is still the one from signUp and no screen has
        // been started.
        assertEquals("13913000009", sp().get("phone", ""));
        assertNull(shadowOf(code).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- 辅助

    private SPUtils sp() {
        return new SPUtils(app, 0);
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) found = i;
        }
        return found;
    }

    /** 在验证码页面填手机号、取短信验证码（替身存在系统属性里） */
    private static String sendCode(CodeActivity code, String phone) {
        // Clears the property first so that a code left by an earlier send cannot be returned. It
        // is read only after the button text starts with 重新发送, by which time the send has been
        // handled.
        System.clearProperty("server.sms." + phone);
        type(code, R.id.et_phone, phone);
        code.findViewById(R.id.btn_code).performClick();
        TestSupport.waitFor(() -> ((TextView) code.findViewById(R.id.btn_code)).getText().toString().startsWith("重新发送"));
        // Recorded so that @After cancels this screen's countdown timer.
        counting.add(code);
        return System.getProperty("server.sms." + phone);
    }

    private static void enterCode(CodeActivity code, String phone) {
        type(code, R.id.et_code, sendCode(code, phone));
        code.findViewById(R.id.btn_next).performClick();
        // Idles the main looper so that the work posted by the next-button click runs before the
        // caller looks for started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickInPopup(String label) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(clickText(popup.getContentView(), label));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that clicks the first TextView whose text equals the label and returns
     * performClick's result; false if no match is found.
     */
    private static boolean clickText(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), label)) return true;
            }
        }
        return false;
    }

    private static MineFragment mine(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return (MineFragment) f;
        }
        throw new AssertionError("no MineFragment");
    }

    /** 点一个入口，取出打开的页面；回到前台后入口才能再点 */
    private static Intent open(ActivityController<HomeActivity> home, MineFragment mine, int id) {
        mine.getView().findViewById(id).performClick();
        home.pause().resume();
        return shadowOf(home.get()).getNextStartedActivity();
    }

    /**
     * A synchronous POST through the app's own OkHttp client. The token goes unchanged into the
     * Authorization header, and it is empty for calls made without a login. An IOException becomes
     * an AssertionError.
     */
    private static JsonObject api(String path, String json, String token) {
        Request r = new Request.Builder().url("https://api.example/" + path).header("Authorization", token)
                .post(RequestBody.create(BaseHttpHelper.CONTENT_TYPE_JSON, json)).build();
        try (Response res = BaseHttpHelper.getNormalClient().newCall(r).execute()) {
            return new JsonParser().parse(res.body().string()).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** 注册一个昵称h13、密码123456的新用户，并像登录后一样存入SP0 */
    private void signUp(String phone) {
        // Requests a code of type 1, then registers with the code the backend left in
        // server.sms.<phone>.
        api("api/sendcode", "{\"phone\":\"" + phone + "\",\"type\":1}", "");
        JsonObject user = api("api/register", "{\"phone\":\"" + phone + "\",\"code\":\"" + System.getProperty("server.sms." + phone) + "\"}", "");
        String token = user.getAsJsonObject("data").get("token").getAsString();
        String pw = MD5.md5("123456");
        api("user/setpassword", "{\"nickName\":\"h13\",\"password\":\"" + pw + "\",\"password2\":\"" + pw + "\"}", token);
        // Adds nick_name to the register reply's data so that updateUser stores the user with the
        // nickname just set.
        user.getAsJsonObject("data").addProperty("nick_name", "h13");
        new SPUtils(app, 0).updateUser(new Gson().fromJson(user, UserResult.class), 1);
    }
}
