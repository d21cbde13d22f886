/*
 * Covers poster images produced by the backend from TestSupport.startServer through two paths:
 * FlutterShareActivity, started by a Flutter method-channel call, and ShareDialog, shown from
 * FingeringActivity. Each path displays the fetched image and saves it under musicCache/share on
 * external storage when download is tapped. Each then shares through ShareAction. The share result
 * is delivered by building WXEntryActivity and calling onResp, and it must reach the screen that
 * asked.
 */
package ldq.musicguitartunerdome.content;

import org.junit.After;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.DartSide;
import io.flutter.plugin.common.MethodChannel;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.TestSupport;
import ldq.musicguitartunerdome.activity.FingeringActivity;
import ldq.musicguitartunerdome.base.LoadDialog;
import ldq.musicguitartunerdome.custom.ShareDialog;
import ldq.musicguitartunerdome.activity.FlutterPageActivity;
import ldq.musicguitartunerdome.activity.FlutterShareActivity;
import ldq.musicguitartunerdome.wxapi.WXEntryActivity;

/** 服务器生成的海报：取图、显示、按原名保存、分享到微信，分享结果回到等待它的界面。 */
@RunWith(RobolectricTestRunner.class)
public class PosterShareTest {
    @After
    public void settle() {
        TestSupport.settle();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Write and read external storage are granted before every test so the save path runs
        // without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** 微信回来：分享成功(ERR_OK)或取消(ERR_USER_CANCEL)。 */
    private static void weChatAnswers(int errCode) {
        // Feeds a SendMessageToWX response to a fresh WXEntryActivity, then idles the main looper
        // so posted handling of the result has run before the asserts.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File saved(String name) {
        // Saved posters keep their server file name inside musicCache/share under external
        // storage.
        return new File(Environment.getExternalStorageDirectory(), "musicCache/share/" + name);
    }

    /** 保存完成时关闭“正在加载”；Robolectric 的 MediaStore.insertImage 解不了图，故不等成功提示。 */
    private static void savedOnce() {
        TestSupport.waitFor(() -> !LoadDialog.loadingDialog.isShowing());
    }

    @Test
    public void flutterPagePosterIsSavedSharedAndReported() {
        FlutterPageActivity flutter = Robolectric.buildActivity(FlutterPageActivity.class,
                new Intent(app, FlutterPageActivity.class).putExtra("id", 3)).setup().get();
        // The Flutter view serves as the binary messenger; listening on the post channel collects
        // the events sent back to Dart.
        BinaryMessenger messenger = flutter.getBoostFlutterView();
        assertTrue(DartSide.listen(messenger, "com.guidedow.app/native_post_oldeigth", null));
        Map<String, Object> args = new HashMap<>();
        args.put("sid", 1);
        args.put("mid", 3);
        DartSide.invoke(messenger, "com.guidedow.app/native_get_oldeigth", "mc://needShare", args, new MethodChannel.Result() {
            public void success(Object result) {
            }

            public void error(String code, String message, Object details) {
            }

            public void notImplemented() {
            }
        });
        Intent start = shadowOf(flutter).getNextStartedActivity();
        FlutterShareActivity share = Robolectric.buildActivity(FlutterShareActivity.class, start).setup().get();
        // The fetched image is first cached as share.jpg_ under musicCache/shard, and the test
        // waits until that file has bytes.
        File cached = new File(Environment.getExternalStorageDirectory(), "musicCache/shard/share.jpg_");
        TestSupport.waitFor(() -> cached.length() > 0);
        assertTrue(((ImageView) share.findViewById(R.id.iv_bgpic)).getDrawable() != null);

        share.findViewById(R.id.tv_download).performClick();
        savedOnce();
        // Download saves the poster under its server name, rhythm-3-0.jpg.
        assertTrue(saved("rhythm-3-0.jpg").length() > 0);

        share.findViewById(R.id.tv_pyq).performClick();
        // tv_pyq shares the saved file to WEIXIN_CIRCLE.
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.last.getPlatform());
        assertTrue(ShareAction.last.getMedia().toString().endsWith("rhythm-3-0.jpg"));
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals("ec://shareResult?status=1&sid=1", DartSide.events(messenger, "com.guidedow.app/native_post_oldeigth").get(0));
    }

    @Test
    public void shareDialogPosterIsSavedAndClosesWithTheSharesResult() {
        FingeringActivity fingering = Robolectric.buildActivity(FingeringActivity.class).setup().get();
        // The share icon fetches a poster, and ShareDialog appears only once it has arrived, hence
        // the wait.
        fingering.findViewById(R.id.iv_share).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((ImageView) dialog.findViewById(R.id.iv_bgpic1)).getDrawable() != null);

        dialog.findViewById(R.id.tv_download).performClick();
        savedOnce();
        assertTrue(saved("fingering-0-0.jpg").length() > 0);

        dialog.findViewById(R.id.tv_wx).performClick();
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.last.getPlatform());
        // A user cancel shows the cancel toast and closes the dialog.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        TestSupport.waitFor(() -> "分享取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aShareDialogClosedOnceSharesAgain() {
        // The same ShareDialog is used twice. It is closed with iv_close_dialog and the shadow's
        // dialog record is reset, then a second getShareImage(4, 0) must show a dialog again.
        ShareDialog share = new ShareDialog(Robolectric.buildActivity(FingeringActivity.class).setup().get());
        share.getShareImage(4, 0);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.iv_close_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
        share.getShareImage(4, 0);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
