// Stand-in for OkGo (com.lzy.okgo): small working replacement handing on to OkHttp 3.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    /**
     * This is a default OkHttp client with OkHttp's own timeouts, unlike OkGo, which builds its
     * client with longer default timeouts.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler delivery = new Handler(Looper.getMainLooper());

    public static OkGo getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores the Application in this stub, unlike OkGo, which keeps it as the library's context.
     */
    public OkGo init(Application app) {
        return this;
    }

    public Handler getDelivery() {
        return delivery;
    }

    public static Request get(String url) {
        return new Request(url, false);
    }

    public static Request post(String url) {
        return new Request(url, true);
    }

    public static class Request {

        private final String url;
        private final boolean post;
        private final Map<String, String> params = new HashMap<>();

        Request(String url, boolean post) {
            this.url = url;
            this.post = post;
        }

        public Request params(Map<String, String> params) {
            this.params.putAll(params);
            return this;
        }

        public <T> void execute(final AbsCallback<T> callback) {
            HttpUrl.Builder url = HttpUrl.get(this.url).newBuilder();
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (post) {
                    form.add(e.getKey(), e.getValue());
                } else {
                    url.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(url.build());
            if (post) {
                request.post(form.build());
            }
            callback.onStart();
            INSTANCE.client.newCall(request.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliver(callback, new Response<T>(null, e, 0));
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code() + " " + response.message());
                        }
                        deliver(callback, new Response<>(callback.convertResponse(response), null, response.code()));
                    } catch (IOException e) {
                        deliver(callback, new Response<T>(null, e, response.code()));
                    } finally {
                        response.close();
                    }
                }
            });
        }

        private <T> void deliver(final AbsCallback<T> callback, final Response<T> response) {
            INSTANCE.delivery.post(() -> {
                if (response.getException() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            });
        }
    }
}
