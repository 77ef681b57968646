// Stand-in for OkGo's request base (com.lzy.okgo, not on Maven Central): url, tag, headers and params; execute() runs the call on OkHttp and reports on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;

/**
 * Builds an OkHttp request from the url, tag, headers and query or form params, sends it on OkGo's
 * client and posts the callbacks to OkGo's delivery handler; unlike OkGo, this stub has no cache
 * modes, so the callback never gets onCacheSuccess.
 */
@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    protected String url;
    protected Object tag;
    protected HttpParams params = new HttpParams();
    protected HttpHeaders headers = new HttpHeaders();

    public Request(String url) {
        this.url = url;
        // Only the common headers are copied here; OkGo's constructor also adds its common params,
        // which this stub leaves out.
        headers.put(OkGo.getInstance().getCommonHeaders());
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(Map<String, String> params, boolean... isReplace) {
        this.params.put(params, isReplace);
        return (R) this;
    }

    /** the OkHttp request this one stands for (method, url, body) */
    protected abstract okhttp3.Request.Builder generateRequest();

    protected Headers okHeaders() {
        Headers.Builder builder = new Headers.Builder();
        for (Map.Entry<String, String> entry : headers.headersMap.entrySet()) {
            builder.set(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    /** sends the request; onStart, then onSuccess or onError, then onFinish arrive on the main thread */
    public void execute(final Callback<T> callback) {
        final okhttp3.Request request = generateRequest().headers(okHeaders()).tag(tag).build();
        final Call call = OkGo.getInstance().getOkHttpClient().newCall(request);
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
                enqueue(call, callback);
            }
        });
    }

    private void enqueue(Call call, final Callback<T> callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(callback, Response.<T>error(e));
            }

            @Override
            public void onResponse(Call c, okhttp3.Response response) {
                int code = response.code();
                if (code == 404 || code >= 500) {
                    response.close();
                    deliver(callback, Response.<T>error(
                            new IOException("network error! http response code is " + code)));
                    return;
                }
                try {
                    deliver(callback, Response.success(callback.convertResponse(response)));
                } catch (Throwable t) {
                    deliver(callback, Response.<T>error(t));
                }
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> response) {
        Handler delivery = OkGo.getInstance().getDelivery();
        delivery.post(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
