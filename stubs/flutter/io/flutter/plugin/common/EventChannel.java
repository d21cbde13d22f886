// Stand-in for io.flutter.plugin.common.EventChannel of the Flutter engine. When the Dart side
// listens (DartSide.listen) the stream handler set here gets a sink; what native sends into it is
// recorded for the Dart side (DartSide.events).
package io.flutter.plugin.common;

public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        DartSide.port(messenger, name).streamHandler = handler;
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);
    }
}
