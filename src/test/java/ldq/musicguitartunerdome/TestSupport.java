package ldq.musicguitartunerdome;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

    /** Runs the main looper, a little clock at a time, until the condition holds (at most 15 s of real time). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
