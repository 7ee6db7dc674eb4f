/*
 * Sends form-encoded POSTs through one shared OkHttp client. A caller builds an instance, calls
 * init to create a main-looper Handler, and then calls enqueuePost. OkHttp runs the call on its
 * own threads, and each outcome, success or error, is re-posted through that Handler, so
 * PostListener methods run on the main thread. init must come before enqueuePost, because the
 * handler stays null until then.
 */
package com.tallatro.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 表单 POST 请求：参数以表单提交，结果回到主线程的 PostListener。
 */
public class OkHttpUtils {

    /**
     * Static, so every instance shares one connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private Handler mainHandler;

    public OkHttpUtils() {
    }

    /**
     * Every caller passes (null, activity, false); only the main-thread handler is set up here.
     */
    public void init(Object tag, Context context, boolean isDebug) {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Posts params as a form. A 2xx body goes to postSuccessful; a bad url, a transport failure or
     * another status goes to postError. The boolean (false only for the reverse geocode) is not
     * used.
     */
    public void enqueuePost(String url, Map<String, String> params, boolean isShow, final PostListener listener) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty field, so the key is still present in the form.
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed or non-http URL.
            // That failure goes to postError, and nothing is sent.
            request = new Request.Builder().url(url).post(builder.build()).build();
        } catch (Exception e) {
            postError(listener, "请求地址错误：" + url);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(listener, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread, before the status check, because string()
                // blocks and must stay off the main thread. A non-2xx status discards it.
                final String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    postError(listener, "HTTP " + response.code());
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.postSuccessful(body);
                    }
                });
            }
        });
    }

    private void postError(final PostListener listener, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.postError(error);
            }
        });
    }

    public static abstract class PostListener {
        public abstract void postSuccessful(String result);

        /**
         * The default only logs, so a listener that overrides just postSuccessful gives no
         * on-screen sign of a failure.
         */
        public void postError(String error) {
            Log.e("OkHttpUtils", "postError: " + error);
        }
    }
}
