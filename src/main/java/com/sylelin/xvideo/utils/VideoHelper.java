/*
 * Reads video rows from the Android MediaStore and turns them into VideoInfo objects, and writes
 * VideoInfo fields back to MediaStore rows. getVideoThumbnailBeanFromPath selects each external
 * video whose stored file path starts with the given prefix, newest modification first. It tags
 * each result with an orientation flag and an edited-folder flag. updateVideoThumbnailBeanList
 * takes such a list and updates the matching rows by _ID. The two methods share no state, and both
 * catch Throwable and log it instead of passing it on.
 */
package com.sylelin.xvideo.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sylelin.xvideo.bean.VideoInfo;
import com.sylelin.xvideo.utils.file.FileSizeUtil;
import com.sylelin.xvideo.video.VideoInfoManager;

import java.util.ArrayList;

public class VideoHelper {

    /**
     * Returns an empty list without querying when path is empty. Rows read before a later failure
     * stay in the returned list. The edited flag is true only when DIRECTORY_EDITED is non-empty
     * and equals path exactly, so a subfolder of that directory yields false.
     */
    public static ArrayList<VideoInfo> getVideoThumbnailBeanFromPath(Context context, String path) {
        boolean isEditVideo = false;
        if (!TextUtils.isEmpty(VideoInfoManager.DIRECTORY_EDITED)) {
            isEditVideo = VideoInfoManager.DIRECTORY_EDITED.equals(path);
        }
        ArrayList<VideoInfo> localVideoThumbnailBeanList = null;
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            localVideoThumbnailBeanList = new ArrayList<>();
            if (TextUtils.isEmpty(path)) {
                return localVideoThumbnailBeanList;
            }
            // DATA LIKE path% is a plain prefix match, so "/videos/a" also matches
            // "/videos/abc/x.mp4", and a "_" or "%" inside path acts as a LIKE wildcard. Rows with
            // equal DATE_MODIFIED fall back to ascending _ID, so their order is fixed.
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.DATE_MODIFIED,
                            MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.WIDTH,
                            MediaStore.Video.Media.HEIGHT,
                            MediaStore.Video.Media.DESCRIPTION},
                    MediaStore.Video.Media.DATA + " like ? ",
                    new String[]{path + "%"},
                    MediaStore.Video.Media.DATE_MODIFIED + " DESC, " +
                            MediaStore.Video.Media._ID + " ASC");
            if (cursor.moveToFirst()) {
                // Column indexes are looked up once before the loop because the projection above
                // fixes them for every row.
                int columnIndex_id = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int columnIndex_filePath = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int columnIndex_fileTime = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                int columnIndex_size = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                int columnIndex_duration = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                int columnIndex_name = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                int columnIndex_width = cursor.getColumnIndex(MediaStore.Video.Media.WIDTH);
                int columnIndex_height = cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT);
                int columnIndex_description = cursor.getColumnIndex(MediaStore.Video.Media.DESCRIPTION);
                do {
                    // A null or non-numeric SIZE throws here. That row is kept with size 0 and the
                    // scan continues with the next row.
                    Double size = 0d;
                    try {
                        size = FileSizeUtil.FormetFileSize(Long.parseLong(cursor.getString(columnIndex_size)), 3);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    VideoInfo videoInfo;
                    // Both the raw SIZE string and the FileSizeUtil result are passed. The content
                    // URI is built by appending the row's _ID to the external video URI, so id 42
                    // gives that URI plus "/42".
                    videoInfo = new VideoInfo(cursor.getInt(columnIndex_id),
                            cursor.getString(columnIndex_size),
                            cursor.getString(columnIndex_name),
                            String.valueOf(size),
                            cursor.getString(columnIndex_filePath),
                            cursor.getLong(columnIndex_duration),
                            cursor.getString(columnIndex_fileTime),
                            ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    cursor.getInt(columnIndex_id)));
                    int videoWidth = cursor.getInt(columnIndex_width);
                    int videoHeight = cursor.getInt(columnIndex_height);
                    String videoDescription = cursor.getString(columnIndex_description);
                    // A row counts as horizontal only when its width exceeds its height and its
                    // DESCRIPTION is not the literal "horizontal". For example, 1920x1080 with a
                    // null description is horizontal, while 1080x1080 and 1080x1920 are not.
                    if (videoWidth > videoHeight && !"horizontal".equals(videoDescription)) {
                        videoInfo.setHorizontal(true);
                    } else {
                        videoInfo.setHorizontal(false);
                    }
                    videoInfo.setEditVideo(isEditVideo);
                    localVideoThumbnailBeanList.add(videoInfo);
                } while (cursor.moveToNext());
            }
            if (cursor == null) {
                return localVideoThumbnailBeanList;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // When the cursor was already opened, control falls through to close it below, and the
            // list collected so far is still returned.
            if (cursor == null) {
                return localVideoThumbnailBeanList;
            }
        }
        cursor.close();
        return localVideoThumbnailBeanList;
    }

    /**
     * Writes id, path, modification time, size, getFileTime as DURATION, and display name of each
     * item to the external video table, selecting the row whose _ID equals the item's id. The loop
     * sits inside one try, so the first failing update stops all remaining items. The method
     * returns null in every case, so its result carries nothing.
     */
    public static ArrayList<VideoInfo> updateVideoThumbnailBeanList(Context context, ArrayList<VideoInfo> videoThumbnailBeanArrayList) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            for (VideoInfo videoInfo : videoThumbnailBeanArrayList) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Video.Media._ID, videoInfo.getId());
                contentValues.put(MediaStore.Video.Media.DATA, videoInfo.getFilePath());
                contentValues.put(MediaStore.Video.Media.DATE_MODIFIED, videoInfo.getFileModifiedTime());
                contentValues.put(MediaStore.Video.Media.SIZE, videoInfo.getSize());
                contentValues.put(MediaStore.Video.Media.DURATION, videoInfo.getFileTime());
                contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, videoInfo.getFileName());
                contentResolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        contentValues,
                        MediaStore.Video.Media._ID + "=?",
                        new String[]{videoInfo.getId() + ""});
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }
}
