/*
 * Measures and empties the app's internal cache directory and, when there is one, its external
 * cache directory. Sizing sums file lengths over both trees recursively and formats the total.
 * Clearing deletes everything inside each directory while keeping the directories themselves.
 */
package com.zalvania.businessmanage.Tools;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小与清理（内部和外部缓存目录）
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        File externalCacheDir = context.getExternalCacheDir();
        // getExternalCacheDir gives null when shared storage is unavailable, and the external part
        // is then left out.
        if (externalCacheDir != null) {
            size += getFolderSize(externalCacheDir);
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null) {
            deleteContents(externalCacheDir);
        }
    }

    // 删除目录下所有文件，目录本身保留
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Contents go first because File.delete fails on a non-empty directory; for a plain
            // file listFiles gives null, which ends the recursion.
            deleteContents(file);
            file.delete();
        }
    }

    private static long getFolderSize(File file) {
        File[] files = file.listFiles();
        // A plain file counts its length; an empty directory yields 0.
        if (files == null) return file.length();
        long size = 0;
        for (File child : files) {
            size += getFolderSize(child);
        }
        return size;
    }

    // 字节数格式化为 K / M / G，两位小数，空缓存为 0.00K
    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        // For 2048 bytes: 2048 / 1024 = 2.0, below 1024, giving "2.00K"; Locale.US keeps the
        // decimal point a dot.
        if (kiloByte < 1024) return String.format(Locale.US, "%.2fK", kiloByte);
        double megaByte = kiloByte / 1024;
        if (megaByte < 1024) return String.format(Locale.US, "%.2fM", megaByte);
        return String.format(Locale.US, "%.2fG", megaByte / 1024);
    }
}
