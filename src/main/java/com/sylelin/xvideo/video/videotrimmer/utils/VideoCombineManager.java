/*
 * A stateless singleton. Each call builds a fresh VideoCombiner, so joins that run at the same
 * time share no combiner state and each reports only to its own listener.
 */
package com.sylelin.xvideo.video.videotrimmer.utils;

import java.util.List;

/**
 * Entry point for joining videos; each call runs its own VideoCombiner.
 */
public class VideoCombineManager {

    private static final VideoCombineManager INSTANCE = new VideoCombineManager();

    public static VideoCombineManager getInstance() {
        return INSTANCE;
    }

    public void startVideoConbineWithFFMPEG(List<String> videoList, String destPath,
                                            VideoCombiner.VideoCombineListener listener) {
        new VideoCombiner(videoList, destPath, listener).combineVideo();
    }
}
