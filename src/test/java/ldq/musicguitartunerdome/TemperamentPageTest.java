/*
 * Plain JUnit tests, with no Robolectric, that run the JavaScript embedded in
 * src/main/assets/index.html under Rhino and check the seven string frequencies it reports.
 * readPage() extracts the script once per class. call() evaluates the script in a fresh scope
 * where window.android.onReceive captures the result. It then invokes one of four page functions
 * with a mode number and an a1 frequency, and parses the returned JSON array into rates. Most
 * checks compare ratios between strings; fixed values are used only for string five and the app's
 * equal-temperament targets.
 */
package ldq.musicguitartunerdome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 运行 assets/index.html 自己的脚本（Rhino），检查四种律制、调式与标准音 a1 的计算。
 */
public class TemperamentPageTest {
    /**
     * Tolerance for values that must equal exact ratios. Only the comparison with the app's
     * two-decimal frequencies uses the looser 0.005.
     */
    private static final double EPS = 1e-9;
    private static String script;

    @BeforeClass
    public static void readPage() throws Exception {
        String html = new String(Files.readAllBytes(Paths.get("src/main/assets/index.html")), StandardCharsets.UTF_8);
        // Takes the text between the first "<script>" and the first "</script>"; 8 is the length
        // of "<script>". Only the first script block is run.
        script = html.substring(html.indexOf("<script>") + 8, html.indexOf("</script>"));
    }

    /** 调用页面函数，返回它经 window.android.onReceive 交回的七弦频率。 */
    private static double[] call(String func, int type, int a1) {
        // Context.enter binds a Rhino context to this thread. The exit in finally must pair with
        // it even when an assertion fails.
        Context cx = Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            // The fake window is defined before the page script runs, so the page's calls to
            // window.android.onReceive store their argument in the global result.
            cx.evaluateString(scope, "var result; var window = {android: {onReceive: function (s) { result = s; }}};", "setup", 1, null);
            cx.evaluateString(scope, script, "index.html", 1, null);
            cx.evaluateString(scope, func + "(" + type + ", " + a1 + ")", "call", 1, null);
            // The page hands back a JSON string. Context.toString turns the Rhino value into a
            // Java string, and Gson then reads it as an array of objects with name and rate.
            JsonArray array = JsonParser.parseString(Context.toString(scope.get("result", scope))).getAsJsonArray();
            assertEquals(7, array.size());
            double[] rates = new double[7];
            for (int i = 0; i < 7; i++) {
                // App 从名称第 4 个字符起显示
                assertTrue(array.get(i).getAsJsonObject().get("name").getAsString().length() > 3);
                rates[i] = array.get(i).getAsJsonObject().get("rate").getAsDouble();
            }
            return rates;
        } finally {
            Context.exit();
        }
    }

    @Test
    public void zhengDiaoIntervals() {
        // Mode 1 with a1 = 440 for each of the four functions. The comments further down name the
        // temperament each function computes.
        double[] hui = call("HFLtoChange", 1, 440);
        double[] zhun = call("ZFLtoChange", 1, 440);
        double[] xin = call("XFLtoChange", 1, 440);
        double[] zhong = call("ZYLtoChange", 1, 440);
        for (double[] r : new double[][]{hui, zhun, xin, zhong}) {
            assertEquals(110.0, r[4], EPS);           // 五弦 = a1/4
            assertEquals(2.0, r[5] / r[0], EPS);      // 一、六弦八度
            assertEquals(2.0, r[6] / r[1], EPS);      // 二、七弦八度
        }
        // 徽法律：纯五度、纯大三度
        assertEquals(1.5, hui[3] / hui[0], EPS);
        assertEquals(1.5, hui[5] / hui[2], EPS);
        assertEquals(1.25, hui[4] / hui[2], EPS);
        // 准法律：相邻五度相生皆 3:2，角为 81/64
        for (int i = 0; i < 4; i++) {
            assertEquals(1.5, zhun[i + 3] / zhun[i], EPS);
        }
        assertEquals(81.0 / 64, zhun[4] / zhun[2], EPS);
        // 新法密律：与 App 的十二平均律目标一致，半音 2^(1/12)
        double[] app = {65.41, 73.42, 87.31, 98.00, 110.00, 130.81, 146.83};
        for (int i = 0; i < 7; i++) {
            assertEquals(app[i], xin[i], 0.005);
        }
        // Strings four and five are two equal semitones apart: 2^(2/12) ≈ 1.1225.
        assertEquals(Math.pow(2, 2 / 12.0), xin[4] / xin[3], EPS);
        // 中庸全音律：大三度纯 5:4，五度 5^(1/4)
        assertEquals(1.25, zhong[4] / zhong[2], EPS);
        assertEquals(Math.pow(5, 0.25), zhong[3] / zhong[0], EPS);
    }

    @Test
    public void modesRetuneTheirStrings() {
        double[] zheng = call("HFLtoChange", 1, 440);
        double[] ruibin = call("HFLtoChange", 5, 440);   // 蕤宾调：紧五弦
        // Every string except index 4 must be unchanged between mode 1 and mode 5.
        for (int i = 0; i < 7; i++) {
            if (i != 4) assertEquals(zheng[i], ruibin[i], EPS);
        }
        assertEquals(4.0 / 3, ruibin[4] / ruibin[2], EPS);  // 降B 与三弦 F 成纯四度
        assertEquals(256.0 / 243, call("ZFLtoChange", 5, 440)[4] / 110.0, EPS);  // 准法律的半音为 limma
        double[] qingshang = call("XFLtoChange", 6, 440);  // 清商调：紧二、五、七弦
        double[] xin = call("XFLtoChange", 1, 440);
        for (int i : new int[]{1, 4, 6}) {
            // Each raised string is exactly one equal semitone higher: 2^(1/12) ≈ 1.0595.
            assertEquals(Math.pow(2, 1 / 12.0), qingshang[i] / xin[i], EPS);
        }
        double[] manShang = call("ZFLtoChange", 3, 440);  // 慢商调：二弦与一弦同音
        assertEquals(manShang[0], manShang[1], EPS);
        double[] manJiao = call("ZYLtoChange", 4, 440);   // 慢角调：慢三弦
        // For this mode only the direction is checked: string three must be lower than in mode 1.
        assertTrue(manJiao[2] < call("ZYLtoChange", 1, 440)[2]);
    }

    @Test
    public void rateFollowsA1() {
        for (String f : new String[]{"HFLtoChange", "ZFLtoChange", "XFLtoChange", "ZYLtoChange"}) {
            double[] low = call(f, 8, 440);
            double[] high = call(f, 8, 880);
            for (int i = 0; i < 7; i++) {
                assertEquals(f, 2 * low[i], high[i], EPS);
            }
        }
    }
}
