// Stand-in for io.flutter.plugin.common.MethodChannel of the Flutter engine. Calls from the Dart
// side reach the handler set here through DartSide.invoke; invokeMethod is recorded for whoever
// plays the Dart side (DartSide.nativeCalls).
package io.flutter.plugin.common;

public final class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        DartSide.port(messenger, name).handler = handler;
    }

    /** The Dart side answers the result only if whoever plays it does so. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        DartSide.port(messenger, name).nativeCalls.add(new MethodCall(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
