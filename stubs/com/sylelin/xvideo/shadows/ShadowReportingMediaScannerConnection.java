// Stand-in for the media framework's MediaScannerConnection and media store rows under Robolectric:
// scanned files are reported back at once and kept, so a delete finds its row. Registered in
// src/test/resources/robolectric.properties (tests and the start command).
package com.sylelin.xvideo.shadows;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's media scanner only records the paths it is given. A device's scanner also adds
 * each file to the media store and reports it back with its media uri: the editors wait for that
 * report, and deleting a video removes its media store row ("_data=?") before the file. This one
 * does the same with a small media store of its own (Robolectric's fake one renames files that
 * exist and keeps apps from naming _data), put in place at the first scan of a test.
 */
@Implements(MediaScannerConnection.class)
public class ShadowReportingMediaScannerConnection extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        ContentProvider store = ShadowContentResolver.getProvider(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        if (!(store instanceof MediaStoreProvider)) {
            store = new MediaStoreProvider();
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        }
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            Uri uri = store.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }

    /** The media store: one row per scanned path; delete and query match "_data=?". */
    public static class MediaStoreProvider extends ContentProvider {
        private final List<String> mPaths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String path = values.getAsString(MediaStore.MediaColumns.DATA);
            if (!mPaths.contains(path)) {
                mPaths.add(path);
            }
            return Uri.withAppendedPath(uri, String.valueOf(mPaths.indexOf(path) + 1));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return selectionArgs != null && mPaths.remove(selectionArgs[0]) ? 1 : 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
            for (int i = 0; i < mPaths.size(); i++) {
                if (selectionArgs == null || selectionArgs.length == 0 || mPaths.get(i).equals(selectionArgs[0])) {
                    cursor.addRow(new Object[]{i + 1, mPaths.get(i)});
                }
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
