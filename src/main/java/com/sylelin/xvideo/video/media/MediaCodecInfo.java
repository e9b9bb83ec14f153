/*
 * Plain holder pairing a MediaExtractor with a file path, duration and cut values.
 */
package com.sylelin.xvideo.video.media;

import android.media.MediaExtractor;

public class MediaCodecInfo {
    public MediaExtractor extractor;
    public String path;
    public int duration;
    public int cutPoint;
    public int cutDuration;
}
