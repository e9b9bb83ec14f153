// Stand-in for com.evralix.videodownload.api.bean.VideoParseResp, a class of the private dex
// (assets/cfg.pak, not in the tree) that utils/WaterMarkUtils.kt fills with Gson: only the fields
// it reads.
package com.evralix.videodownload.api.bean;

public class VideoParseResp {
    public Video video;

    public static class Video {
        public String title;
        public String video_without_watermark;
        public String source;
    }
}
