package com.sylelin.xvideo.shadows;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * Robolectric's media scanner only records the paths it is given; a device's scanner also reports
 * each file back, and the editors wait for that report before opening the result screen. This one
 * records the paths and reports each at once, with no media uri (as a scan that found no media
 * store row).
 */
@Implements(MediaScannerConnection.class)
public class ShadowReportingMediaScannerConnection extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        if (callback != null && paths != null) {
            for (String path : paths) {
                callback.onScanCompleted(path, null);
            }
        }
    }
}
