// Stand-in for the GeneratedPluginRegistrant that the Flutter module generates. The Dart module
// and its plugins are not built here, so there is nothing to register.
package io.flutter.plugins;

import io.flutter.plugin.common.PluginRegistry;

public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(PluginRegistry registry) {
    }
}
