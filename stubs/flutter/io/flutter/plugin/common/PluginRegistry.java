// Stand-in for io.flutter.plugin.common.PluginRegistry of the Flutter engine: the type that
// containers hand to onRegisterPlugins. No plugin is built here, so it has no members.
package io.flutter.plugin.common;

public interface PluginRegistry {
}
