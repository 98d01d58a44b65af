/*
 * Runs wxUtil.httpGet on a new thread for each call and posts the outcome to the main looper, so
 * the callbacks run on the UI thread. A null body becomes onFailure with an exception naming the
 * URL. Any other body is decoded with the platform default charset.
 */
package com.zenbenor.guwen;

import android.os.Handler;
import android.os.Looper;

/**
 * GETs a URL on a worker thread and answers on the main thread, where the callbacks show toasts.
 */
public class OkHttpUtils {
    public interface ResultCallback<T> {
        void onSuccess(T response);

        void onFailure(Exception e);
    }

    public static void get(final String strUrl, final ResultCallback<String> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final byte[] body = wxUtil.httpGet(strUrl);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (body != null) {
                            callback.onSuccess(new String(body));
                        } else {
                            callback.onFailure(new Exception("request failed: " + strUrl));
                        }
                    }
                });
            }
        }.start();
    }
}
