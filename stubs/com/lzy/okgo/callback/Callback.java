// Stand-in for OkGo 3 (com.lzy.net:okgo), not on Maven Central: only the members the app calls, on OkHttp 3.14.9.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/** All methods but convertResponse run on the main thread: onStart, then one result, then onFinish. */
public interface Callback<T> {
    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onCacheSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    void downloadProgress(Progress progress);

    /** Runs on the network thread. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
