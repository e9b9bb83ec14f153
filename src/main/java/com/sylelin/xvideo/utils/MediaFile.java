/*
 * Maps file extensions to numeric media type codes through a static table, and tells videos from
 * images by code range: 21 to 29 are video, 31 to 37 are image.
 */
package com.sylelin.xvideo.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Media type of a file, from its extension.
 */
public class MediaFile {
    /**
     * The range checks hold only while every video code in the table lies within these bounds, and
     * likewise for images.
     */
    private static final int FIRST_VIDEO_FILE_TYPE = 21;
    private static final int LAST_VIDEO_FILE_TYPE = 29;
    private static final int FIRST_IMAGE_FILE_TYPE = 31;
    private static final int LAST_IMAGE_FILE_TYPE = 37;

    private static final Map<String, MediaFileType> TYPES = new HashMap<>();

    static {
        add("MP4", 21);
        add("M4V", 22);
        add("3GP", 23);
        // Other spellings share one code, so 3GPP and 3GP report the same type.
        add("3GPP", 23);
        add("3G2", 24);
        add("3GPP2", 24);
        add("WMV", 25);
        add("ASF", 26);
        add("MKV", 27);
        add("WEBM", 28);
        add("TS", 29);
        add("JPG", 31);
        add("JPEG", 31);
        add("GIF", 32);
        add("PNG", 33);
        add("BMP", 34);
        add("WBMP", 35);
        add("WEBP", 36);
        add("HEIC", 37);
    }

    private static void add(String extension, int fileType) {
        TYPES.put(extension, new MediaFileType(fileType));
    }

    /**
     * @return the type for the file's extension, or null when it is not a known media file
     */
    public static MediaFileType getFileType(String path) {
        // The last dot counts, so "a.b/clip" takes "b/clip" as its extension and finds no type.
        int lastDot = path.lastIndexOf('.');
        if (lastDot < 0) {
            return null;
        }
        // Upper-casing with Locale.ROOT makes the lookup ignore case, e.g. "clip.Mp4" gives code
        // 21.
        return TYPES.get(path.substring(lastDot + 1).toUpperCase(Locale.ROOT));
    }

    public static boolean isVideoFileType(int fileType) {
        return fileType >= FIRST_VIDEO_FILE_TYPE && fileType <= LAST_VIDEO_FILE_TYPE;
    }

    public static boolean isImageFileType(int fileType) {
        return fileType >= FIRST_IMAGE_FILE_TYPE && fileType <= LAST_IMAGE_FILE_TYPE;
    }

    public static class MediaFileType {
        public final int fileType;

        MediaFileType(int fileType) {
            this.fileType = fileType;
        }
    }
}
