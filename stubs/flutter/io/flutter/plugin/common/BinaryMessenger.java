// Stand-in for io.flutter.plugin.common.BinaryMessenger of the Flutter engine. No engine runs here:
// a messenger only marks the end that channels are opened on; DartSide keeps each channel's state.
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
