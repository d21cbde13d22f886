package ldq.musicguitartunerdome;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: the backend stand-in, and waiting for replies that arrive on other threads. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the backend stand-in (stubs/server) once in this JVM. */
    public static void startServer() {
        server.BackendServer.startOnce();
    }

    /**
     * Waits for the requests still in flight and handles their replies while the test's screens are alive, so that
     * none reaches the next test (call it in @After).
     */
    public static void settle() {
        okhttp3.Dispatcher d = ldq.musicguitartunerdome.base.okhttp.BaseHttpHelper.getNormalClient().dispatcher();
        waitFor(() -> d.runningCallsCount() + d.queuedCallsCount() == 0);
        // Picasso's dispatcher outlives the test: wait until it holds no image still loading or waiting to be handed back.
        Object images = ReflectionHelpers.getField(com.squareup.picasso.Picasso.get(), "dispatcher");
        waitFor(() -> ((java.util.Map<?, ?>) ReflectionHelpers.getField(images, "hunterMap")).isEmpty()
                && ((java.util.List<?>) ReflectionHelpers.getField(images, "batch")).isEmpty());
        // Images and other background work post back too: done once the main thread stays idle for 0.3 s (3 s at most).
        for (int quiet = 0, round = 0; quiet < 3 && round < 30; round++) {
            sleep(100);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, a little clock at a time, until the condition holds (at most 15 s of real time). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
