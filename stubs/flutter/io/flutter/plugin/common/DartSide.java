// Part of the Flutter engine stand-in: the Dart end of the channels. No Dart code runs here, so
// whoever plays the Dart side (tests, the start launcher) calls native handlers and reads what
// native sent through these methods.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class DartSide {
    private static final Map<BinaryMessenger, Map<String, Port>> PORTS = new WeakHashMap<>();

    private DartSide() {
    }

    /** One channel name on one messenger, as both channel kinds share it. */
    static final class Port {
        MethodChannel.MethodCallHandler handler;
        EventChannel.StreamHandler streamHandler;
        final List<MethodCall> nativeCalls = Collections.synchronizedList(new ArrayList<MethodCall>());
        final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    }

    static synchronized Port port(BinaryMessenger messenger, String channel) {
        Map<String, Port> ports = PORTS.get(messenger);
        if (ports == null) {
            ports = new HashMap<>();
            PORTS.put(messenger, ports);
        }
        Port port = ports.get(channel);
        if (port == null) {
            port = new Port();
            ports.put(channel, port);
        }
        return port;
    }

    /** Dart calls a method: the handler native set on the channel gets it; with none, notImplemented. */
    public static void invoke(BinaryMessenger messenger, String channel, String method, Object args,
                              MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = port(messenger, channel).handler;
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, args), result);
        }
    }

    /** The calls native made with invokeMethod on the channel, oldest first. */
    public static List<MethodCall> nativeCalls(BinaryMessenger messenger, String channel) {
        return new ArrayList<>(port(messenger, channel).nativeCalls);
    }

    /** Dart listens to the event channel; false when native set no stream handler. */
    public static boolean listen(BinaryMessenger messenger, String channel, Object args) {
        final Port port = port(messenger, channel);
        if (port.streamHandler == null) {
            return false;
        }
        port.streamHandler.onListen(args, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                port.events.add(event);
            }
        });
        return true;
    }

    /** What native sent into the event channel's sinks, oldest first. */
    public static List<Object> events(BinaryMessenger messenger, String channel) {
        return new ArrayList<>(port(messenger, channel).events);
    }
}
