/*
 * Stand-in for AndroidVideoCache's file-name generator interface: names the cache file of a URL.
 */
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
