/*
 * Shared HTTP helper around one OkHttpClient. GET, JSON POST and raw-byte upload each build a
 * request with a token header and pass it to enqueue. enqueue runs the call on OkHttp's threads
 * and posts the outcome to the main thread through a Handler, so callbacks may touch views. Any
 * response whose body can be read goes to onSuccess as a string, whatever its HTTP status.
 */
package com.zalvania.businessmanage.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求：token 放在请求头，回调在主线程
 */
public class OkHttpUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created on the first getInstance call; synchronized on that method keeps two threads from
     * making two.
     */
    private static OkHttpUtils instance;
    private OkHttpClient client = new OkHttpClient();
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface HttpCallBack {
        void onSuccess(Request request, String body);

        void onError(Request request, IOException e);
    }

    public static synchronized OkHttpUtils getInstance(Context context) {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    /**
     * The token must not be null, as OkHttp's addHeader rejects a null value; an empty string is
     * accepted.
     */
    public void asyncGet(String url, String token, HttpCallBack callBack) {
        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", token)
                .get()
                .build();
        enqueue(request, callBack);
    }

    public void asyncPost(String url, JSONObject body, String token, HttpCallBack callBack) {
        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", token)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        enqueue(request, callBack);
    }

    /**
     * 上传文件：文件内容作为请求体，Content-Type 为文件类型
     */
    public void asyncUpload(String url, byte[] bytes, String mimeType, String token, HttpCallBack callBack) {
        // A null mimeType, or one MediaType.parse cannot read, leaves the body without a
        // Content-Type; "image/png" would set it.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", token)
                .post(RequestBody.create(mimeType == null ? null : MediaType.parse(mimeType), bytes))
                .build();
        enqueue(request, callBack);
    }

    private void enqueue(final Request request, final HttpCallBack callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // string() reads the whole body and closes it, here on the background thread,
                    // before the main-thread post.
                    final String body = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(request, body);
                        }
                    });
                } catch (IOException e) {
                    // A failed body read is reported through onError, like a failed call.
                    onFailure(call, e);
                }
            }
        });
    }
}
