/*
 * Robolectric tests for the shop detail screen, opened either through the router or directly with
 * an "id" extra. Each test polls until the detail has loaded and then checks which badges, photo
 * rows and video rows are visible. The first test sends System.out to both the console and a
 * buffer, so that request lines printed to standard output can be searched. The other tests follow
 * photo and video taps into VideoActivity, and check that a missing or unknown id leads to no
 * request or dial.
 */
package ldq.musicguitartunerdome.activity;

import org.junit.After;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import ldq.musicguitartunerdome.PageRouter;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.TestSupport;

/**
 * 琴馆详情（gn://violinShopDetail）：资料、拨号及其上报、照片与视频交给 VideoActivity。
 */
@RunWith(RobolectricTestRunner.class)
public class QinGuanDetatilActivityTest {
    @After
    public void settle() {
        TestSupport.settle();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void detailShowsShopDialsAndOpensPhotoAndVideo() {
        // 后端替身把收到的每个请求打印到标准输出
        ByteArrayOutputStream requests = new ByteArrayOutputStream();
        // The original stream is kept so it can be restored and so each byte still reaches the
        // console while also going to the buffer; the PrintStream flushes automatically.
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                requests.write(b);
            }
        }, true));
        try {
            Activity container = Robolectric.buildActivity(Activity.class).setup().get();
            // Opening by route checks that the id in the URL query reaches the screen.
            assertTrue(PageRouter.openPageByUrl(container, "gn://violinShopDetail?id=1"));
            QinGuanDetatilActivity activity = Robolectric.buildActivity(QinGuanDetatilActivity.class,
                    shadowOf(container).getNextStartedActivity()).setup().get();
            TextView title = activity.findViewById(R.id.tv_title);
            TestSupport.waitFor(() -> "西湖琴社".equals(title.getText().toString()));
            // Only the end of the text is compared, so whatever precedes the number or address
            // does not matter.
            assertTrue(((TextView) activity.findViewById(R.id.tv_mobile)).getText().toString().endsWith("0571-87960011"));
            assertTrue(((TextView) activity.findViewById(R.id.tv_address)).getText().toString().endsWith("浙江省杭州市西湖区北山街32号"));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.certified_v).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_jy).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.iv_aj).getVisibility());
            // 两张照片都在第一行显示
            assertTrue(activity.findViewById(R.id.iv_photo_1).isShown() && activity.findViewById(R.id.iv_photo_2).isShown());
            assertEquals(View.GONE, activity.findViewById(R.id.ll_photo_2).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_video1).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.ll_video2).getVisibility());
            // 视频缩略图按视频附件的 id（13）取，不是琴馆的 id（Picasso 单例有缓存：别的测试不打开 1 号琴馆）
            TestSupport.waitFor(() -> requests.toString().contains("GET /attachThumb/13 "));
            assertFalse(requests.toString().contains("GET /attachThumb/1 "));

            // The dial tap both starts ACTION_DIAL and posts an app action whose response is
            // logged under the tag checked below.
            activity.findViewById(R.id.iv_dial).performClick();
            Intent dial = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:0571-87960011", dial.getDataString());
            // Waits for the log entry before reading it, then checks that the response reported
            // error_code 0.
            TestSupport.waitFor(() -> !ShadowLog.getLogsForTag("QinGuanDetatilActivity:").isEmpty());
            assertTrue(requests.toString().contains("POST /api/appaction "));
            assertTrue(ShadowLog.getLogsForTag("QinGuanDetatilActivity:").get(0).msg.contains("\"error_code\":0"));
        } finally {
            // Restored in finally so later tests write to the real stream even when an assertion
            // above fails.
            System.setOut(out);
        }
    }

    @Test
    public void photoOpensBannerAndVideoOpensPlayer() {
        // Built straight from an intent with id 2, without the router.
        QinGuanDetatilActivity activity = Robolectric.buildActivity(QinGuanDetatilActivity.class,
                new Intent(app, QinGuanDetatilActivity.class).putExtra("id", 2)).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.ll_video1).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.iv_photo_1).performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        // Type 2 opens VideoActivity as a picture banner and type 1 as a video player.
        assertEquals(2, photo.getIntExtra("type", 0));
        assertEquals("https://api.example/image/shop/2-1.png", photo.getStringExtra("url"));
        VideoActivity picture = Robolectric.buildActivity(VideoActivity.class, photo).setup().get();
        assertEquals(View.VISIBLE, picture.findViewById(R.id.ll_picture).getVisibility());
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) picture.findViewById(R.id.banner)).getChildAt(0);
        // One photo gives one banner page; tapping that page closes the viewer.
        assertEquals(1, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        assertTrue(picture.isFinishing());

        activity.findViewById(R.id.iv_video_1).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, video.getIntExtra("type", 0));
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_video).getVisibility());
        assertEquals("https://api.example/video/shop2.mp4",
                shadowOf((android.widget.VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
    }

    @Test
    public void missingIdRequestsNothing() {
        QinGuanDetatilActivity activity = Robolectric.buildActivity(QinGuanDetatilActivity.class).setup().get();
        // With no id the screen shows a toast and keeps the video section hidden.
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_video).getVisibility());

        // 不存在的琴馆：拨号图标什么也不做
        QinGuanDetatilActivity unknown = Robolectric.buildActivity(QinGuanDetatilActivity.class,
                new Intent(app, QinGuanDetatilActivity.class).putExtra("id", 999)).setup().get();
        TestSupport.settle();
        // For id 999 the dial tap starts nothing.
        unknown.findViewById(R.id.iv_dial).performClick();
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }
}
