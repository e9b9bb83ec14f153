package com.sylelin.xvideo.utils;

import android.content.Context;
import android.net.Uri;

import com.zentetec.common.ComponentContext;

import java.io.File;
import java.io.IOException;

/**
 * The online music cache: downloaded tracks are named after the last segment of their url, and a
 * track counts as downloaded once an empty file named after the track has been written beside
 * them, after the whole download.
 */
public class FileUtils {

    private static File getCacheRoot() {
        Context context = ComponentContext.getContext();
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * Created on first use.
     */
    public static String getOnlineMusicCacheDir() {
        File dir = new File(getCacheRoot(), "online_music");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static File getMusicNameCacheFile(String musicName) {
        File dir = new File(getCacheRoot(), "online_music_name");
        dir.mkdirs();
        return new File(dir, musicName);
    }

    /**
     * e.g. ".../Happy%20Day.m4a" gives getOnlineMusicCacheDir() + "/Happy Day.m4a".
     */
    public static String getCacheMusicPath(String url) {
        return new File(getOnlineMusicCacheDir(), Uri.parse(url).getLastPathSegment()).getAbsolutePath();
    }

    public static boolean isOnlineMusicExistsByName(String musicName) {
        return getMusicNameCacheFile(musicName).exists();
    }

    public static void creatMusicNameCacheFile(String musicName) {
        try {
            getMusicNameCacheFile(musicName).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteOnlineMusic(String path) {
        new File(path).delete();
    }
}
