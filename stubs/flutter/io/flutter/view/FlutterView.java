// Stand-in for io.flutter.view.FlutterView of the Flutter engine. The engine is not rebuilt: the
// view is a plain placeholder that names the page (route or container URL) and its params, and is
// the BinaryMessenger that the page's channels are opened on.
package io.flutter.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Map;

public class FlutterView extends TextView implements BinaryMessenger {

    public FlutterView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }

    /** Shows which Flutter page would be drawn here. */
    public void showPage(String url, Map params) {
        setText(params == null || params.isEmpty() ? "Flutter: " + url : "Flutter: " + url + "\n" + params);
    }
}
