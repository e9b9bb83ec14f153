/*
 * Keeps one process-wide list of video edit entries built from file paths and lays them end to end
 * on a shared timeline. loadMedias resets the list and the running total, then probes each video
 * path through newVideo, which reads metadata with MediaMetadataRetriever and takes its start and
 * end from the running total. Image paths are recognized but skipped. After the loop, width,
 * height and bit rate are copied from the longest clip, with width and height swapped for 90 or
 * 270 degree rotation. Callers then read the list, paths, total duration, size, bit rate or
 * per-clip GLVideo timing objects.
 */
package com.sylelin.xvideo.video.videotrimmer.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.sylelin.xvideo.utils.MediaFile;
import com.sylelin.xvideo.video.videotrimmer.bean.MediaEditInfo;
import com.sylelin.xvideo.video.videotrimmer.bean.VideoEditInfo;
import com.zentetec.common.log.DLog;
import com.ox.gpuimg.bean.GLVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MediaManager {

    private String                 TAG             = MediaManager.class.getSimpleName();
    /**
     * Entries in load order; start and end of each are offsets on the combined timeline.
     */
    private final List<MediaEditInfo> mMediaEditInfos = new ArrayList<>();
    //默认３s
    private long default_duration = 3000;
    private static MediaManager mInstance;
    private Context mContext;
    /**
     * Running sum of loaded clip durations in milliseconds, and also the start offset given to the
     * next clip.
     */
    private long mTotalDuration = 0l;
    /**
     * Stays -1 until a load that adds at least one video sets it from the longest clip.
     */
    private int mWidth = -1;
    private int mHeight = -1;
    private int mBitRate = 0;

    /**
     * Lazily creates the single instance on the first call and returns that same one afterward.
     */
    public static MediaManager getInstance() {
        if (null == mInstance) {
            mInstance = new MediaManager();
        }
        return mInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Returns the live internal list, so changes made by the caller affect this manager.
     */
    public List<MediaEditInfo> getMediaEditInfos() {
        return mMediaEditInfos;
    }

    public List<String> getPaths() {
        List<String> paths = new ArrayList<>();
        for (MediaEditInfo info : mMediaEditInfos) {
            paths.add(info.getPath());
        }

        return paths;
    }

    /**
     * Resets the list, timeline total, context and size; the bit rate keeps its last value.
     */
    public void clear() {
        if (null != mMediaEditInfos) {
            mMediaEditInfos.clear();
        }
        mTotalDuration = 0l;
        mContext = null;
        mWidth = -1;
        mHeight = -1;
    }

    /**
     * A null or empty list returns early and leaves any earlier load in place.
     */
    public void loadMedias(List<String> paths) {
        if (null == paths || paths.isEmpty()) {
            return;
        }
        // newVideo reads mTotalDuration as the next start offset, so it must be zero before the
        // first clip.
        mMediaEditInfos.clear();
        mTotalDuration = 0;
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            try {
                // Any exception while classifying or probing skips only this path, and the loop
                // goes on.
                MediaFile.MediaFileType mediaFileType = MediaFile.getFileType(path);
                if (MediaFile.isVideoFileType(mediaFileType.fileType)) {

                    DLog.d(TAG, "is video");
                    final VideoEditInfo videoMedia = newVideo(path);
                    // A null result means the metadata could not be parsed; that file is dropped
                    // and adds nothing to the total.
                    if (null != videoMedia) {
                        mMediaEditInfos.add(videoMedia);
                    }

                } else if (MediaFile.isImageFileType(mediaFileType.fileType)) {
                    DLog.d(TAG, "is image");
                }

            } catch (Exception e) {
                DLog.d(TAG, "MediaFile.getFileType error");
                continue;
            }
        }
        // If no video was added, the method returns early, so width, height and bit rate keep
        // their earlier values.
        findLongestVideoAndSet();

    }

    /**
     * Returns null if any metadata field is missing or unparsable, and in that case leaves the
     * running total untouched.
     */
    private VideoEditInfo newVideo(String path) {

        VideoEditInfo videoEdit = new VideoEditInfo();
        videoEdit.setId(UUID.randomUUID().toString());
        videoEdit.setPath(path);
        videoEdit.setUri(Uri.fromFile(new File(path)));

        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        String widthExt;
        String heightExt;
        String rotationExt;
        String durationExt;
        String bitRate;
        // The try has no catch, so a setDataSource failure propagates to the catch in loadMedias.
        try {
            retr.setDataSource(path);
            widthExt = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            heightExt = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            rotationExt =
                    retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            durationExt = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            bitRate = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        } finally {
            // Release runs even when extraction throws; a failing release is only logged.
            try {
                retr.release();
            } catch (Exception e) {
                DLog.d(TAG, "MediaMetadataRetriever release error");
            }
        }
        // extractMetadata yields null for a missing key, and the valueOf calls then throw, so the
        // whole entry is discarded.
        try {
            videoEdit.setWidth(Integer.valueOf(widthExt));
            videoEdit.setHeight(Integer.valueOf(heightExt));
            videoEdit.setRotation(Float.valueOf(rotationExt));
            videoEdit.setDuration(Long.valueOf(durationExt));
            // Height over width from the stored sizes without applying rotation; for example, 1920
            // by 1080 gives 0.5625.
            videoEdit.setOriRate(videoEdit.getHeight() / (float) videoEdit.getWidth());
            // the start is set to mTotalDuration below, so the end is measured from there too
            videoEdit.setEnd(mTotalDuration + videoEdit.getDuration());
            videoEdit.setBitRate(Integer.valueOf(bitRate));
        } catch (Exception e) {
            return null;
        }

        // Assigned only after every parse succeeded; with 5000 ms already loaded, a 3000 ms clip
        // starts at 5000 and ends at 8000.
        videoEdit.setStart(mTotalDuration);

        // Advances the total so the next clip starts where this one ends.
        mTotalDuration += videoEdit.getDuration();

        return videoEdit;

    }

    /**
     * The comparison is strict, so ties keep the earlier clip, and if every duration is zero,
     * index 0 is used.
     */
    private void findLongestVideoAndSet() {
        if (mMediaEditInfos.isEmpty()) {
            return;
        }
        long longest = 0l;
        int longestIndex = 0;
        final int size = mMediaEditInfos.size();

        for (int i = 0; i < size; i++) {
            final MediaEditInfo m = mMediaEditInfos.get(i);
            if (longest < m.getDuration()) {
                longest = m.getDuration();
                longestIndex = i;
            }
        }

        final MediaEditInfo longestMedia = mMediaEditInfos.get(longestIndex);

        int width = longestMedia.getWidth();
        int height = longestMedia.getHeight();


        int bitRate = longestMedia.getBitRate();
        float rotate = longestMedia.getRotation();
        // At 90 or 270 degrees the displayed frame is turned, so 1920 by 1080 becomes 1080 by
        // 1920.
        if (rotate == 90.f || rotate == 270.f) {
            width = longestMedia.getHeight();
            height = longestMedia.getWidth();
        }
        setWidthHeight(width, height);

        setBitRate(bitRate);
    }

    private void setWidthHeight(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    private void setBitRate(int bitRate) {
        this.mBitRate = bitRate;
    }

    public long getTotalDuration() {
        return mTotalDuration;
    }

    /**
     * Builds a fresh list on each call, one GLVideo per entry, with timeline start and end and
     * rotation truncated to whole degrees.
     */
    public List<GLVideo> getGLObjects() {
        List<GLVideo> videos = new ArrayList<>();
        if (mMediaEditInfos.isEmpty()) {
            return videos;
        }

        for (MediaEditInfo info : mMediaEditInfos) {
            final GLVideo glVideo = new GLVideo();

            glVideo.setStartTime(info.getStart());
            glVideo.setEndTime(info.getEnd());
            glVideo.setDegree((int) info.getRotation());
            videos.add(glVideo);
        }
        return videos;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getBitRate() {
        return mBitRate;
    }
}
