/*
 * Application subclass that initialises the RongIM SDK at process start and lazily holds a single
 * shared video caching proxy, capped at 1 GiB with custom file names.
 */
package com.zalvania.businessmanage.Public;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.zalvania.businessmanage.Home.MyFileNameGenerator;

import io.rong.imkit.RongIM;

public class MyApp extends Application {
    private HttpProxyCacheServer proxy;

    public static HttpProxyCacheServer getProxy(Context context) {
        MyApp app = (MyApp) context.getApplicationContext();
        // Builds the proxy on the first call and returns that same instance afterwards; the cast
        // requires the manifest to use MyApp.
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024)       // 1 Gb for cache
                .fileNameGenerator(new MyFileNameGenerator())
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RongIM.init((Application) getApplicationContext(), "YOUR_RONG_APP_KEY", true);
    }


}
