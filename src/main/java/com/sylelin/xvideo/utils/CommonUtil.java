/*
 * Helpers for files on shared storage. One returns the path of the DCIM Camera folder and creates
 * it when absent. The other copies a bundled asset into a file and turns any failure into an
 * IllegalStateException.
 */
package com.sylelin.xvideo.utils;

import android.content.Context;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CommonUtil {

    /**
     * The phone's camera folder (DCIM/Camera), where saved videos show up in the gallery.
     */
    public static String getCameraPath() {
        File dir = new File(PathUtils.getExternalDcimPath(), "Camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static void copyAssetToFile(Context context, String assetName, File file) {
        try {
            InputStream in = context.getAssets().open(assetName);
            if (!FileIOUtils.writeFileFromIS(file, in)) {
                // The partly written file is deleted before throwing, so a broken copy is not left
                // behind.
                file.delete();
                throw new IOException("Failed to write " + file.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is unchecked, so a failed copy stops the caller unless it catches it.
            throw new IllegalStateException("Cannot copy asset " + assetName, e);
        }
    }
}
