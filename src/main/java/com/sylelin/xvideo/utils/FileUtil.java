package com.sylelin.xvideo.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File name helpers of the app; existence and copying live in com.zentetec.common.utils.FileUtil.
 */
public class FileUtil {

    /**
     * Last path segment, e.g. "/sdcard/a/clip.mp4" gives "clip.mp4".
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return new File(path).getName();
    }

    /**
     * Suffix with its dot, e.g. "clip.mp4" gives ".mp4"; a name without a dot gives "".
     */
    public static String getFileSuffix(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    public static boolean checkFileExist(String path) {
        return com.zentetec.common.utils.FileUtil.isExistFile(path);
    }

    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
        }
    }

    /**
     * Asks the server for the file's length (HEAD) off the main thread and shows it, e.g. "2.35MB".
     */
    public static void getUrlFileSize(final TextView textView, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long length = -1;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("HEAD");
                    length = connection.getContentLengthLong();
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (length < 0 || textView == null) {
                    return;
                }
                final String size = ConvertUtils.byte2FitMemorySize(length, 2);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        textView.setText(size);
                    }
                });
            }
        }).start();
    }
}
