/*
 * Describes one video file for a list: id, name, two size strings, path, shot time, modification
 * time and its day-formatted form, thumbnail URI, rotation, edited flag and orientation. The
 * constructor stores its arguments and derives the formatted date from the modification-time
 * string. setRotation opens the given path and reads the rotation from the video's metadata. A
 * static MediaMetadataRetriever, created on first request, is offered for callers to share.
 */
package com.sylelin.xvideo.bean;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.sylelin.net.utils.DateUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VideoInfo implements MultiItemEntity {
    private int id;
    private long fileTime;
    private String fileName; // 文件名
    private String fileSize; // 文件大小
    private String filePath; // 文件路径
    private String fileModifiedTime;// 文件最近修改日期
    private String formatFileModifiedTime;// 文件最近修改日期
    private String size;// 文件大小
    private String rotation;// 视频旋转角度
    private Uri fileThumb;// 文件预览图
    private boolean isEditVideo;// 是否是编辑的视频

    /**
     * One instance for the whole process, created on first use by getDefaultMediaMetadataRetriever
     * and never released in this class.
     */
    private static MediaMetadataRetriever mediaMetadataRetriever;
    /**
     * Set only through setHorizontal; nothing here derives it from rotation.
     */
    private boolean isHorizontal;       //是否是横向

    public VideoInfo(int fileId, String size, String fileName, String fileSize, String fileRealPath,
                     long fileShotTime, String fileModifiedTime, Uri thumbBuilder) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.filePath = fileRealPath;
        this.fileTime = fileShotTime;
        this.fileModifiedTime = fileModifiedTime;
        this.fileThumb = thumbBuilder;
        this.id = fileId;
        this.size = size;
        // The modification time must be a string Long.parseLong accepts. A null or non-numeric
        // value such as "abc" throws NumberFormatException out of the constructor.
        setFormatFileModifiedTime(fileModifiedTime);
    }

    public long getFileTime() {
        return fileTime;
    }

    public void setFileTime(long fileTime) {
        this.fileTime = fileTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileModifiedTime() {
        return fileModifiedTime;
    }

    public void setFileModifiedTime(String fileModifiedTime) {
        this.fileModifiedTime = fileModifiedTime;
    }

    public Uri getFileThumb() {
        return fileThumb;
    }

    public void setFileThumb(Uri fileThumb) {
        this.fileThumb = fileThumb;
    }

    public int getId() {
        return id;
    }

    public String getSize() {
        return size;
    }

    public String getFormatFileModifiedTime() {
        return formatFileModifiedTime;
    }

    public void setFormatFileModifiedTime(String fileModifiedTime) {
        // Updates only the formatted field. fileModifiedTime is left as it was, so the two differ
        // if only one setter is used.
        this.formatFileModifiedTime = DateUtils.formatLongToDay(Long.parseLong(fileModifiedTime));
    }


    public String getRotation() {
        return rotation;
    }

    public void setRotation(String rotation) {
        // On success the field takes the metadata string, such as "90", or null if the key is
        // absent. A missing or unreadable file only prints a stack trace and keeps the previous
        // value.
        try {

            // the argument is the video file path; the rotation is read from its metadata
            FileInputStream inputStream = new FileInputStream(rotation);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // The descriptor is valid only while the stream is open, which is why the stream
                // is closed last, after extraction and release.
                retriever.setDataSource(inputStream.getFD());
                String oritation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                this.rotation = oritation;
            } finally {
                // The nested finally closes the stream even if release throws.
                try {
                    retriever.release();
                } finally {
                    inputStream.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isEditVideo() {
        return isEditVideo;
    }

    public void setEditVideo(boolean editVideo) {
        isEditVideo = editVideo;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    public static MediaMetadataRetriever getDefaultMediaMetadataRetriever() {
        // Double-checked locking: the outer check skips the lock once the retriever exists, and
        // the inner check, under the class lock, keeps two threads from both creating one.
        if (null == mediaMetadataRetriever) {
            synchronized(VideoInfo.class) {
                if (null == mediaMetadataRetriever) {
                    mediaMetadataRetriever = new MediaMetadataRetriever();
                }
            }
        }
        return mediaMetadataRetriever;
    }

    public boolean isHorizontal() {
        return isHorizontal;
    }

    public void setHorizontal(boolean horizontal) {
        isHorizontal  =  horizontal;
    }
}
