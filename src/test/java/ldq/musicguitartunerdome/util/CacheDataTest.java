package ldq.musicguitartunerdome.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CacheDataTest {

    @Test
    public void sizeInMegabytesAndClearing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getCacheDir(), "image_cache");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.jpg"))) {
            out.write(new byte[1024 * 1024]);
        }
        CacheData cacheData = new CacheData(context);
        assertEquals(1.0, cacheData.getCacheSize(), 0.001);
        assertTrue(cacheData.clearAllCache(context));
        assertEquals(0.0, cacheData.getCacheSize(), 0.0);
    }
}
