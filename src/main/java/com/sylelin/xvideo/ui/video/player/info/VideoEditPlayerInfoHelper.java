/*
 * Holds the process-wide VideoEditPlayerInfo. update creates it on demand and copies into it,
 * getVideoEditPlayerInfo returns it or null, cloneInstance copies it, and destroy drops it.
 */
package com.sylelin.xvideo.ui.video.player.info;

public class VideoEditPlayerInfoHelper {

    private static VideoEditPlayerInfo sVideoEditPlayerInfo;

    private static void init() {
        if (sVideoEditPlayerInfo == null) {
            sVideoEditPlayerInfo = new VideoEditPlayerInfo();
        }
    }

    public static VideoEditPlayerInfo cloneInstance() {
        // With no shared info, update(null) copies nothing, so the result is a default instance
        // with only mBgInfo set.
        VideoEditPlayerInfo info = new VideoEditPlayerInfo();
        info.update(sVideoEditPlayerInfo);
        return info;
    }

    public static void update(VideoEditPlayerInfo info) {
        init();
        // Copies into the shared object, so the argument itself is not retained.
        sVideoEditPlayerInfo.update(info);
    }

    public static VideoEditPlayerInfo getVideoEditPlayerInfo() {
        return sVideoEditPlayerInfo;
    }

    public static void destroy() {
        sVideoEditPlayerInfo = null;
    }
}
