/*
 * Builds video cache file names from the MD5 of the URL, so each URL maps to one stable file name,
 * and keeps a short readable tail of the URL when that tail is safe.
 */
package com.zalvania.businessmanage.Home;

import android.text.TextUtils;

import com.danikula.videocache.ProxyCacheUtils;
import com.danikula.videocache.file.FileNameGenerator;

/**
 * 自定义缓存文件名生成规则
 *
 */
public class MyFileNameGenerator implements FileNameGenerator {

    private static final int MAX_EXTENSION_LENGTH = 4;

    @Override
    public String generate(String url) {
        String extension = getExtension(url);
        int startIndex = url.lastIndexOf('.');
        String name;
        // Takes the 18 characters before the last dot plus everything after it, only when both the
        // URL length and that dot index exceed 18; a tail containing a slash falls back to the
        // hash plus an extension of at most four characters.
        String tail = url.length() > 18 && startIndex > 18 ? url.substring(startIndex - 18) : null;
        if (tail != null && tail.indexOf('/') == -1 && tail.indexOf('\\') == -1) {
            name = ProxyCacheUtils.computeMD5(url) + tail;
        } else {
            name = ProxyCacheUtils.computeMD5(url);
            name = !TextUtils.isEmpty(extension) ? name + "." + extension : name;
        }

        return name;
    }

    private String getExtension(String url) {
        int dotIndex = url.lastIndexOf('.');
        int slashIndex = url.lastIndexOf('/');
        return dotIndex != -1 && dotIndex > slashIndex && dotIndex + 2 + MAX_EXTENSION_LENGTH > url.length() ?
                url.substring(dotIndex + 1, url.length()) : "";
    }

}
