/*
 * Opens the Flutter home page through FlutterBoost and registers the generated plugins with its
 * registry.
 */
package ldq.musicguitartunerdome.activity;

import com.taobao.idlefish.flutterboost.containers.BoostFlutterActivity;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;
import java.util.Map;

import ldq.musicguitartunerdome.PageRouter;

public class FlutterIndexActivity extends BoostFlutterActivity{

    @Override
    public void onRegisterPlugins(PluginRegistry registry) {
        GeneratedPluginRegistrant.registerWith(registry);
    }

    @Override
    public Map getContainerParams() {
        Map map = new HashMap();
        // The map carries only this constant pair; nothing from the intent or from stored user
        // data reaches the page.
        map.put("aaa","bbb");
        return map;
    }

    @Override
    public String getContainerName() {
        return PageRouter.FLUTTER_HOME_PAGE_URL;
    }

}
