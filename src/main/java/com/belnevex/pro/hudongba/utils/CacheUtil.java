/*
 * Sums and clears the internal and external cache directories; clearing removes their contents but
 * keeps the two directories themselves.
 */
package com.belnevex.pro.hudongba.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存大小统计与清除
 */
public class CacheUtil {

    public static String getCacheSize(Context context) {
        // getExternalCacheDir can be null, which getFolderSize counts as zero. For example 1536
        // bytes gives "1.50KB" and 3145728 gives "3.00MB".
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.CHINA, "%.2fKB", size / 1024.0);
        }
        return String.format(Locale.CHINA, "%.2fMB", size / 1024.0 / 1024.0);
    }

    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are emptied first because File.delete fails on a non-empty directory;
                // this also removes CacheStore's ACache folder, which putString recreates.
                deleteContents(child);
                child.delete();
            }
        }
    }
}
