// Stand-in for io.flutter.facade.Flutter (the add-to-app facade generated in the Flutter module):
// makes the placeholder FlutterView for the initial route.
package io.flutter.facade;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;

import io.flutter.view.FlutterView;

public final class Flutter {
    private Flutter() {
    }

    public static FlutterView createView(Activity activity, Lifecycle lifecycle, String initialRoute) {
        FlutterView view = new FlutterView(activity);
        view.showPage(initialRoute, null);
        return view;
    }
}
