package com.sylelin.xvideo.record;

import android.os.Environment;

import com.zentetec.common.ComponentContext;

import java.io.File;

/**
 * Where the app keeps its videos. Every directory getter creates its folder and returns the path
 * with a trailing separator, so callers append a file name directly.
 */
public class GlobalConfig {
    /**
     * Root folder of the app's videos, DCIM/XVideo on the shared storage.
     */
    public static String BASE_FILE_PATH = getBaseFilePath();

    /**
     * Bit rate used when a video file does not tell its own.
     */
    public static int videoBitrate = 4 * 1024 * 1024;

    public static String getOringinalVideoDirectory() {
        return getDirectory(getBaseFilePath() + File.separator + "Original");
    }

    public static String getEditedVideoDirectory() {
        return getDirectory(getBaseFilePath() + File.separator + "Edited");
    }

    public static String getGameVideoDirectory() {
        return getDirectory(getBaseFilePath() + File.separator + "Game");
    }

    /**
     * Intermediate files of the save steps, in the app's cache folder.
     */
    public static String getTempDirectory() {
        File cacheDir = ComponentContext.getContext().getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = ComponentContext.getContext().getCacheDir();
        }
        return getDirectory(cacheDir.getAbsolutePath() + File.separator + "temp");
    }

    /**
     * Read from the storage at each call, like the app's cache folder.
     */
    private static String getBaseFilePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + Environment.DIRECTORY_DCIM + File.separator + "XVideo";
    }

    private static String getDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
