// Stand-in for io.flutter.app.FlutterFragmentActivity of the Flutter engine: the support
// FragmentActivity that a screen hosting its own FlutterView extends.
package io.flutter.app;

import android.support.v4.app.FragmentActivity;

public class FlutterFragmentActivity extends FragmentActivity {
}
