package com.ox.av;

import android.media.MediaExtractor;
import android.media.MediaFormat;

public class MoviePlayer {

    /**
     * Index of the first track whose mime type starts with mimePrefix ("video/" or "audio/"),
     * or -1 when there is none.
     */
    public static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }
}
