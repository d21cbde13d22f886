/*
 * Exercises SPUtils against Robolectric's application context. It covers typed put and get,
 * separate files chosen by the int argument, and clear. It also covers updateUser copying a
 * UserResult's data fields into file 0. Values are committed before a new instance reads them; a
 * put without commit is not seen, and clear is seen without one.
 */
package ldq.musicguitartunerdome.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ldq.musicguitartunerdome.bean.UserResult;

@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesKeepTheirTypeInSeparateFilesAndClearNeedsNoCommit() {
        SPUtils app = new SPUtils(context, 1);
        app.put("adavertising", "{}");
        app.put("totalCnt", 3);
        app.put("isGuide", true);
        app.commit();

        SPUtils again = new SPUtils(context, 1);
        assertEquals("{}", again.get("adavertising", ""));
        // get gives back the stored type when the default has that type: an int default returns 3,
        // a boolean default returns true.
        assertEquals(3, again.get("totalCnt", 1));
        assertEquals(true, again.get("isGuide", false));
        // 编号不同的文件互不影响，MODE_PRIVATE即用户文件0
        assertEquals(1, new SPUtils(context, 0).get("totalCnt", 1));
        new SPUtils(context, Context.MODE_PRIVATE).put("token", "t");
        // The token was put but never committed, so a new instance returns the default empty
        // string.
        assertEquals("", new SPUtils(context, 0).get("token", ""));

        again.clear();
        // A new instance on file 1 gets the default false, so clear removed isGuide without a
        // commit call.
        assertEquals(false, new SPUtils(context, 1).get("isGuide", false));
    }

    @Test
    public void updateUserStoresTheFieldsAndARefreshKeepsTheToken() {
        UserResult result = new UserResult();
        UserResult.DataBean data = new UserResult.DataBean();
        data.setToken("abc");
        data.setId(7);
        data.setNick_name("琴友");
        data.setGold(30);
        data.setIntegral(150);
        data.setVip_state(1);
        data.setVip_time("2030-01-01T00:00:00");
        data.setSign(true);
        result.setData(data);
        new SPUtils(context, 0).updateUser(result, 1);

        SPUtils sp = new SPUtils(context, 0);
        assertEquals("abc", sp.get("token", ""));
        assertEquals(7, sp.get("id", 0));
        assertEquals("琴友", sp.get("nick_name", ""));
        // gold is compared through String.valueOf, so this holds as long as the returned value
        // prints as 30.
        assertEquals("30", String.valueOf(sp.get("gold", 0)));
        assertEquals(150, sp.get("integral", 0));
        assertEquals(1, sp.get("vip_state", 0));
        assertEquals("2030-01-01T00:00:00", sp.get("vip_time", ""));
        assertEquals(true, sp.get("sign", false));

        // 刷新资料的返回不带token
        data.setToken(null);
        data.setSign(false);
        // The refresh passes 2 instead of 1 and a null token. The stored "abc" survives, yet sign
        // is overwritten with false.
        sp.updateUser(result, 2);
        assertEquals("abc", new SPUtils(context, 0).get("token", ""));
        assertEquals(false, new SPUtils(context, 0).get("sign", true));
    }
}
