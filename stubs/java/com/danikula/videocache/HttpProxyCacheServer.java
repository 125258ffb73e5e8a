/*
 * Stand-in for AndroidVideoCache's HttpProxyCacheServer. It runs no local proxy: getProxyUrl() gives the
 * cached file's file:// URI when the file (named by the FileNameGenerator) is in <cacheDir>/video-cache,
 * otherwise it hands back the original URL and downloads the file there on a plain thread
 * (HttpURLConnection), then deletes the oldest cached files while the folder is over maxCacheSize.
 * There is no playing-while-caching and no partial (range) caching.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * The shared downloading set lets each URL run at most one background download at a time; bytes
 * land in a ".download" part file that is renamed into place, and trimming counts and deletes only
 * completed files, oldest first.
 */
public class HttpProxyCacheServer {
    private static final String PART = ".download";
    private final File cacheDir;
    private final long maxCacheSize;
    private final FileNameGenerator fileNameGenerator;
    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());

    private HttpProxyCacheServer(Builder builder) {
        cacheDir = builder.cacheDir;
        maxCacheSize = builder.maxCacheSize;
        fileNameGenerator = builder.fileNameGenerator;
        cacheDir.mkdirs();
    }

    public String getProxyUrl(final String url) {
        final File file = new File(cacheDir, fileNameGenerator.generate(url));
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        if (downloading.add(url)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(url, file);
                }
            }).start();
        }
        return url;
    }

    private void download(String url, File file) {
        File part = new File(cacheDir, file.getName() + PART);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                connection.disconnect();
            }
            if (part.renameTo(file)) {
                trim();
            }
        } catch (IOException e) {
            part.delete();
        } finally {
            downloading.remove(url);
        }
    }

    private synchronized void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long total = 0;
        for (File f : files) {
            total += f.getName().endsWith(PART) ? 0 : f.length();
        }
        for (int i = 0; i < files.length && total > maxCacheSize; i++) {
            long length = files[i].length();
            if (!files[i].getName().endsWith(PART) && files[i].delete()) {
                total -= length;
            }
        }
    }

    public static final class Builder {
        private final File cacheDir;
        private long maxCacheSize = 512 * 1024 * 1024;
        /**
         * The default name is the bare MD5 of the URL, unlike the library's Md5FileNameGenerator,
         * which also keeps the URL's file extension.
         */
        private FileNameGenerator fileNameGenerator = new FileNameGenerator() {
            @Override
            public String generate(String url) {
                return ProxyCacheUtils.computeMD5(url);
            }
        };

        public Builder(Context context) {
            cacheDir = new File(context.getCacheDir(), "video-cache");
        }

        public Builder maxCacheSize(long maxSize) {
            maxCacheSize = maxSize;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
