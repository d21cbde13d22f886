// Stand-in for io.flutter.Log of the Flutter engine: hands on to android.util.Log.
package io.flutter;

public final class Log {
    private Log() {
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
