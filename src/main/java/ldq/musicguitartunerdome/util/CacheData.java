/*
 * Measures and empties the app's internal and external cache directories: getFolderSize walks a
 * tree adding file lengths, and deleteContent walks it depth-first removing files and emptied
 * subfolders while keeping the top folder. A null or missing directory counts as 0 bytes and as
 * cleared successfully.
 */
package ldq.musicguitartunerdome.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存（内部与外部缓存目录）的大小统计与清除
 */
public class CacheData {
    private Context context;

    public CacheData(Context context) {
        this.context = context;
    }

    /**
     * 缓存大小，单位MB，保留两位小数
     */
    public double getCacheSize() {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        // Bytes to MB rounded half up, e.g. 1234567 bytes is 1.1774 MB, returned as 1.18.
        return new BigDecimal(size / 1024.0 / 1024.0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 清除缓存目录下的所有文件，全部删除成功返回true
     */
    public boolean clearAllCache(Context context) {
        // Uses the context passed in, not the one from the constructor; both directories are
        // always attempted, because the two results are combined only after both calls.
        boolean internal = deleteContent(context.getCacheDir());
        boolean external = deleteContent(context.getExternalCacheDir());
        return internal && external;
    }

    private long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * 删除目录中的内容，目录本身保留
     */
    private boolean deleteContent(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        boolean success = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Contents go first because File.delete fails on a non-empty directory; &=
                    // keeps going after a failure and still reports it.
                    success &= deleteContent(f);
                }
                success &= f.delete();
            }
        }
        return success;
    }
}
