// Stand-in for OkGo's Callback (com.lzy.okgo, not on Maven Central): what a request reports; all but convertResponse run on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> {

    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    void downloadProgress(Progress progress);

    /** runs on the worker thread: turns the HTTP response into T */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
