// Stand-in for OkGo 3 (com.lzy.net:okgo), not on Maven Central: only the members the app calls, on OkHttp 3.14.9.
package com.lzy.okgo.db;

import com.lzy.okgo.OkGo;

import java.io.File;

/** The response cache: one file per cache key under the app's cache dir, aged by its modification time. */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public File getFile(String cacheKey) {
        File dir = new File(OkGo.getInstance().getContext().getCacheDir(), "okgo");
        dir.mkdirs();
        return new File(dir, Integer.toHexString(cacheKey.hashCode()));
    }

    public void clear() {
        File[] files = new File(OkGo.getInstance().getContext().getCacheDir(), "okgo").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
