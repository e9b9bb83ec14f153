// Stand-in for OkGo 3 (com.lzy.net:okgo), not on Maven Central: only the members the app calls, on OkHttp 3.14.9.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Ask the network; only when that fails, serve a valid cache entry. */
    REQUEST_FAILED_READ_CACHE,
    /** Serve a valid cache entry; ask the network only when there is none. */
    IF_NONE_CACHE_REQUEST
}
