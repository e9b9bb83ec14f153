package com.sylelin.xvideo.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Tells the system media scanner about new or changed video files.
 */
public class FolderHelper {

    /**
     * Scans one file. A null mime type lets the scanner guess it from the extension. The listener
     * gets the scanned path, its media uri (null when the scan failed) and 1, the one file scanned.
     */
    public static void broadcastVideoFile(Context context, File file, String mimeType,
                                          final OnScanCompletedListener listener) {
        String[] mimeTypes = mimeType == null ? null : new String[]{mimeType};
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, mimeTypes,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        listener.onScanCompleted(path, uri, 1);
                    }
                });
    }

    public interface OnScanCompletedListener {
        void onScanCompleted(String path, Uri uri, int scannedCount);
    }
}
