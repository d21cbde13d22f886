/*
 * Robolectric tests for opening push notifications. open() builds a UMessage from the given
 * after_open action, url and custom payload, and passes it to PushAgent's handleClick with the
 * application. It then returns the next activity the application started, or null if none was
 * started. The url test goes on to build that activity and read the address its WebView loaded.
 * The vendor case builds PushActivity directly. The @After hook waits for outstanding network and
 * image work so that none of it reaches the next test.
 */
package ldq.musicguitartunerdome;

import org.junit.After;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ldq.musicguitartunerdome.activity.CommonDetailaActivity;
import ldq.musicguitartunerdome.activity.LoadingActivity;

/** 打开推送通知：经推送替身交给 PushHelper 注册的处理器，或经厂商通道的 PushActivity */
@RunWith(RobolectricTestRunner.class)
public class PushHelperTest {
    @After
    public void settle() {
        TestSupport.settle();
    }


    private static Intent open(String afterOpen, String url, String custom) {
        Application app = RuntimeEnvironment.getApplication();
        UMessage msg = new UMessage();
        msg.after_open = afterOpen;
        msg.url = url;
        msg.custom = custom;
        PushAgent.getInstance(app).handleClick(app, msg);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void urlNotificationOpensDetailWithParametersOnce() {
        TestSupport.startServer();
        // Each case pairs a notification url with the suffix the detail page must add. It uses "&"
        // when the url already has a query and "?" when it has none, followed by token, uid and
        // device (an empty token and uid 0 here).
        String[][] cases = {
                {"https://app.example/page/article?id=1&type=1", "&token=&uid=0&device=Android"},
                {"https://app.example/page/vip-page", "?token=&uid=0&device=Android"}};
        for (String[] c : cases) {
            Intent intent = open("go_url", c[0], null);
            assertEquals(CommonDetailaActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(18, intent.getIntExtra("flag", 0));
            assertEquals(c[0], intent.getStringExtra("url"));
            // The handler starts the activity from the application context rather than from an
            // activity, and Android requires NEW_TASK for that.
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            Activity detail = Robolectric.buildActivity(CommonDetailaActivity.class, intent).setup().get();
            WebView web = detail.findViewById(R.id.rtv_common);
            // Comparing the whole loaded URL also checks that the parameters were appended only
            // once.
            assertEquals(c[0] + c[1], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void customNotificationShowsItsPayload() {
        // A custom notification starts no activity; its custom text is shown as a toast.
        assertNull(open("go_custom", null, "今晚八点直播《流水》"));
        assertEquals("今晚八点直播《流水》", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vendorNotificationStartsTheSplash() {
        // On creation, PushActivity starts LoadingActivity and finishes itself.
        Activity push = Robolectric.buildActivity(PushActivity.class).setup().get();
        assertEquals(LoadingActivity.class.getName(), shadowOf(push).getNextStartedActivity().getComponent().getClassName());
        assertTrue(push.isFinishing());
    }
}
