package com.zentetec.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Copies a file, creating the target's folder. Without overwrite an existing target is kept
     * and nothing is copied.
     */
    public static void copyFile(String fromPath, String toPath, boolean overwrite) throws IOException {
        File from = new File(fromPath);
        File to = new File(toPath);
        if (!from.exists()) {
            throw new IOException("no such file: " + fromPath);
        }
        if (to.exists() && !overwrite) {
            return;
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static boolean isExistFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Path of a folder in the app's external cache (internal cache when there is no external
     * storage), created when asked.
     */
    public static String getExternalCacheDir(Context context, String name, boolean create) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        File dir = new File(cacheDir, name);
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
