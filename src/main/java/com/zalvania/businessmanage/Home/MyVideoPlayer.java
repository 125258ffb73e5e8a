/*
 * A JzvdStd video player that, in setUp, swaps each incoming URL for the proxy URL obtained from
 * MyApp.
 */
package com.zalvania.businessmanage.Home;

import android.content.Context;
import android.util.AttributeSet;

import com.zalvania.businessmanage.Public.MyApp;

import cn.jzvd.JzvdStd;

/**
 * 视频播放器：地址经过 MyApp 的缓存代理
 */
public class MyVideoPlayer extends JzvdStd {

    public MyVideoPlayer(Context context) {
        super(context);
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setUp(String url, String title, int screen) {
        // Title and screen mode pass through unchanged; only the URL is replaced.
        super.setUp(MyApp.getProxy(getContext()).getProxyUrl(url), title, screen);
    }
}
