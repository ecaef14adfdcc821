/*
 * Empties the app's internal cache, external cache and files directories. Each one's children are
 * removed through AppHelper.deleteRecursively, and the directories themselves are kept.
 */
package com.example.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除应用缓存和文件（保留目录本身）
 */
public class CacheCleaner {

    /**
     * 清除内部缓存 /data/data/包名/cache
     */
    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /**
     * 清除外部缓存 /sdcard/Android/data/包名/cache
     */
    public static void cleanExternalCache(Context context) {
        // The external cache is touched only when external storage is mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * 清除 /data/data/包名/files
     */
    public static void cleanFiles(Context context) {
        deleteContents(context.getFilesDir());
    }

    private static void deleteContents(File dir) {
        // A null directory, or one whose listing fails, leaves nothing to delete and returns
        // quietly.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            AppHelper.deleteRecursively(child);
        }
    }
}
