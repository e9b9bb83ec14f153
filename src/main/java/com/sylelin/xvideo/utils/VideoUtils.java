/*
 * Formats video durations in milliseconds into several display strings, and reads a duration or a
 * first frame from a media file path. getDurationFormat chains getDuration and format. getDuration
 * tries MediaPlayer first and falls back to MediaMetadataRetriever, and each reader is released in
 * a finally block. The formatting methods use only integer arithmetic on the millisecond value.
 */
package com.sylelin.xvideo.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

public class VideoUtils {

    /**
     * Minutes, two-digit seconds and one digit of tenths, as used by editVideoTimeFormat.
     */
    private final static String EDIT_VIDEO_FORmaT = "%d:%02d.%d";

    /**
     * Returns the formatted duration of the file at mUri, which is "00'00''" when getDuration
     * yields 0. WaterMarkUtils.INSTANCE.init() runs after every lookup.
     */
    public static String getDurationFormat(String mUri) {
        int duration = getDuration(mUri);
        String situation = format(duration);
        WaterMarkUtils.INSTANCE.init();
        return situation;
    }

    /**
     * Truncates milliseconds to whole seconds, then splits them into minutes and seconds with
     * minute and second marks, so 125000 gives "02'05''". Minutes are not wrapped into hours, so
     * 3725000 gives "62'05''".
     */
    public static String format(int i) {
        int minute;
        int second;
        i /= 1000;
        minute = i / 60;

        second = i % 60;
        return (minute < 10 ? "0" + minute : minute) +
                "'" + (second < 10 ? "0" + second : second) + "''";
    }

    @SuppressLint("DefaultLocale")
    public static String editVideoTimeFormat(long whenMilliSeconds) {
        long second = whenMilliSeconds / 1000;
        long millSecondPersion = whenMilliSeconds / 100 - (second * 10);
        return String.format(EDIT_VIDEO_FORmaT, second / 60, second % 60, millSecondPersion);
    }

    @SuppressLint("DefaultLocale")
    public static String retainSensondFormat(long whenMilliSeconds) {
        long second = whenMilliSeconds / 1000;
        return String.format("%02d:%02d", second / 60, second % 60);
    }

    /**
     * Picks units by range. Under one minute it prints seconds and tenths (5432 gives "5.4s"),
     * under one hour it adds minutes (125432 gives "2m5.4s"), and otherwise it adds hours (3725432
     * gives "1h2m5.4s"). Seconds and minutes are not zero-padded.
     */
    public static String trimVideoDurationTimeFormat(long trimVideoTimeMills) {
        String trimVideoDuration;
        if (trimVideoTimeMills < 60 * 1000) {
            long second = trimVideoTimeMills / 1000;
            long millSu = (trimVideoTimeMills - second * 1000) / 100;
            trimVideoDuration = String.format("%d.%ds", second, millSu);
        } else if (trimVideoTimeMills < 60 * 60 * 1000) {
            long minute = trimVideoTimeMills / 60000;
            long millSu = trimVideoTimeMills - minute * 60 * 1000;
            long second = millSu / 1000;
            millSu = (millSu - second * 1000) / 100;
            trimVideoDuration = String.format("%dm%d.%ds", minute, second, millSu);
        } else {
            long hour = trimVideoTimeMills / (3600 * 1000);
            long millSu = trimVideoTimeMills - hour * 3600 * 1000;
            long minute = millSu / 60000;
            millSu = millSu - minute * 60 * 1000;
            long second = millSu / 1000;
            millSu = (millSu - second * 1000) / 100;
            trimVideoDuration = String.format("%dh%dm%d.%ds", hour, minute, second, millSu);
        }
        return trimVideoDuration;
    }

    /**
     * Only an IOException from MediaPlayer triggers the metadata fallback. Any other exception
     * leaves this method after the player is released in finally.
     */
    public static int getDuration(String mUri) {
        int duration = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(mUri);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
            duration = getMediaDuration(mUri);
        } finally {

            mediaPlayer.release();
        }
        return duration;
    }

    /**
     * Returns 0 when the source cannot be opened or the duration key is missing, since parsing a
     * null string throws and is caught.
     */
    private static int getMediaDuration(String file) {
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Integer.parseInt(time);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
        return duration;
    }


    /**
     * Asks for the first sync frame at or after time 0, which is the earliest key frame. Returns
     * null when the file cannot be opened or decoded.
     */
    public static Bitmap createVideoThumbnail(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }


    /**
     * Returns the last path element, so "/sdcard/Movies/a.mp4" gives "a.mp4", or "" if getName
     * throws.
     */
    public static String getFileName(String path) {
        File f = new File(path);
        try {
            return f.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
