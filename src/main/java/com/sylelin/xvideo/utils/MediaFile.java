package com.sylelin.xvideo.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Media type of a file, from its extension.
 */
public class MediaFile {
    private static final int FIRST_VIDEO_FILE_TYPE = 21;
    private static final int LAST_VIDEO_FILE_TYPE = 29;
    private static final int FIRST_IMAGE_FILE_TYPE = 31;
    private static final int LAST_IMAGE_FILE_TYPE = 37;

    private static final Map<String, MediaFileType> TYPES = new HashMap<>();

    static {
        add("MP4", 21, "video/mp4");
        add("M4V", 22, "video/mp4");
        add("3GP", 23, "video/3gpp");
        add("3GPP", 23, "video/3gpp");
        add("3G2", 24, "video/3gpp2");
        add("3GPP2", 24, "video/3gpp2");
        add("WMV", 25, "video/x-ms-wmv");
        add("ASF", 26, "video/x-ms-asf");
        add("MKV", 27, "video/x-matroska");
        add("WEBM", 28, "video/webm");
        add("TS", 29, "video/mp2ts");
        add("JPG", 31, "image/jpeg");
        add("JPEG", 31, "image/jpeg");
        add("GIF", 32, "image/gif");
        add("PNG", 33, "image/png");
        add("BMP", 34, "image/x-ms-bmp");
        add("WBMP", 35, "image/vnd.wap.wbmp");
        add("WEBP", 36, "image/webp");
        add("HEIC", 37, "image/heic");
    }

    private static void add(String extension, int fileType, String mimeType) {
        TYPES.put(extension, new MediaFileType(fileType, mimeType));
    }

    /**
     * @return the type for the file's extension, or null when it is not a known media file
     */
    public static MediaFileType getFileType(String path) {
        int lastDot = path.lastIndexOf('.');
        if (lastDot < 0) {
            return null;
        }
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
        public final String mimeType;

        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }
}
