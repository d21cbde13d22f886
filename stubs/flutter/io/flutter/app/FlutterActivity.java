// Stand-in for io.flutter.app.FlutterActivity of the Flutter engine: a plain Activity that is the
// plugin registry of the page it shows.
package io.flutter.app;

import android.app.Activity;

import io.flutter.plugin.common.PluginRegistry;

public class FlutterActivity extends Activity implements PluginRegistry {
}
