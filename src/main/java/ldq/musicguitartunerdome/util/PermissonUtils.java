/*
 * Checks a group of runtime permissions for an Activity and asks the system for the whole group
 * under a request code at the first one not yet granted. True means "granted now". False means a
 * request is in flight, and the caller must wait for the host's result callback before going on.
 */
package ldq.musicguitartunerdome.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 权限检查：已授权返回true；否则向系统申请并返回false，结果由宿主Activity的onRequestPermissionsResult按请求码处理
 */
public class PermissonUtils {
    public static final int LOCATION_CODE = 100;     // 定位
    public static final int FILE_CODE = 110;         // 存储，分享保存图片
    /**
     * FILE_CODE and FILE2_CODE ask for the same two storage permissions. Only the code differs, so
     * the host can tell which action to resume.
     */
    public static final int FILE2_CODE = 111;        // 存储，下载安装包

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] FILE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * 麦克风，请求码由调用者给出（120～123）
     */
    public boolean checkAudioPermission(Activity activity, int requestCode) {
        return check(activity, new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
    }

    public boolean checkLocationPermission(Activity activity) {
        return check(activity, LOCATION, LOCATION_CODE);
    }

    public boolean checkFilePermission(Activity activity) {
        return check(activity, FILE, FILE_CODE);
    }

    public boolean checkFile2Permission(Activity activity) {
        return check(activity, FILE, FILE2_CODE);
    }

    /**
     * Returns true only when every permission in the array is granted, and an empty array also
     * returns true. If fine location is missing but coarse is granted, both LOCATION entries are
     * still requested under code 100.
     */
    private boolean check(Activity activity, String[] permissions, int requestCode) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }
}
