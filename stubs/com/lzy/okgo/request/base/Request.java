// Stand-in for OkGo 3 (com.lzy.net:okgo), not on Maven Central: only the members the app calls, on OkHttp 3.14.9.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

/**
 * One HTTP GET through OkHttp. The callback hears onStart, then onSuccess, onCacheSuccess or
 * onError, then onFinish, all on the main thread. With a cache key and a cache mode the body of a
 * good reply is kept for cacheTime ms and served as the mode says.
 */
@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    protected String url;
    protected Object tag;
    protected String cacheKey;
    protected long cacheTime = -1;
    protected CacheMode cacheMode;

    public Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    public R cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public void execute(final Callback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        okGo.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
            }
        });
        final okhttp3.Request request = new okhttp3.Request.Builder().url(url).tag(tag).build();
        final File cacheFile = cacheKey == null || cacheMode == null ? null : CacheManager.getInstance().getFile(cacheKey);
        if (cacheMode == CacheMode.IF_NONE_CACHE_REQUEST && isValid(cacheFile)) {
            readCache(callback, request, cacheFile);
            return;
        }
        okGo.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, request, cacheFile);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + url);
                    }
                    // Caches the raw body bytes and converts them again on a cache hit; the
                    // library stores the converted object itself, serialized in its cache
                    // database.
                    if (cacheFile != null) {
                        byte[] bytes = response.body().bytes();
                        Files.write(cacheFile.toPath(), bytes);
                        response = response.newBuilder().body(ResponseBody.create(response.body().contentType(), bytes)).build();
                    }
                    final T body = callback.convertResponse(response);
                    okGo.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(new Response<T>(body));
                            callback.onFinish();
                        }
                    });
                } catch (Throwable e) {
                    fail(callback, request, cacheFile);
                } finally {
                    response.close();
                }
            }
        });
    }

    private boolean isValid(File cacheFile) {
        return cacheFile != null && cacheFile.exists()
                && (cacheTime < 0 || System.currentTimeMillis() - cacheFile.lastModified() < cacheTime);
    }

    private void fail(final Callback<T> callback, okhttp3.Request request, File cacheFile) {
        if (cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE && isValid(cacheFile)) {
            readCache(callback, request, cacheFile);
            return;
        }
        OkGo.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                // The error Response carries no cause; the library's error Response holds the
                // exception and the raw response.
                callback.onError(new Response<T>(null));
                callback.onFinish();
            }
        });
    }

    /** Converts the cached body as if it had just arrived; a cache that fails to convert is an error. */
    private void readCache(final Callback<T> callback, okhttp3.Request request, File cacheFile) {
        T cached = null;
        boolean converted = false;
        try {
            okhttp3.Response response = new okhttp3.Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                    .code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), Files.readAllBytes(cacheFile.toPath())))
                    .build();
            cached = callback.convertResponse(response);
            converted = true;
        } catch (Throwable e) {
            // reported as onError below
        }
        final T body = cached;
        final boolean success = converted;
        OkGo.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onCacheSuccess(new Response<T>(body));
                } else {
                    callback.onError(new Response<T>(null));
                }
                callback.onFinish();
            }
        });
    }
}
