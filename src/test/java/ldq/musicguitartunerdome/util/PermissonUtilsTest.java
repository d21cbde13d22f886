/*
 * Runs PermissonUtils against a fresh Robolectric Activity where the checked permissions are not
 * granted. Each check therefore returns false and sends a request, and the shadow's last request
 * shows the request code and permissions that check used. Granting the two storage permissions
 * afterwards turns checkFilePermission true.
 */
package ldq.musicguitartunerdome.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissonUtilsTest {

    @Test
    public void missingPermissionIsRequestedWithTheHandlersCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        PermissonUtils pu = new PermissonUtils();

        assertFalse(pu.checkAudioPermission(activity, 121));
        // The audio check uses the caller's code, here 121, while the file and location checks use
        // the fixed codes 111 and 100.
        assertEquals(121, shadow.getLastRequestedPermission().requestCode);
        assertFalse(pu.checkFile2Permission(activity));
        assertEquals(111, shadow.getLastRequestedPermission().requestCode);
        assertFalse(pu.checkLocationPermission(activity));
        assertEquals(100, shadow.getLastRequestedPermission().requestCode);
        // The location check asks for fine and coarse location in one request, in that order.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadow.getLastRequestedPermission().requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(pu.checkFilePermission(activity));
    }
}
