package com.sylelin.xvideo.event;

/**
 * RxBus event: parse this link (posted by LinkDiscoveryWatermarkPopup).
 */
public class ParseUrlEvent {
    private final String mUrl;

    public ParseUrlEvent(String url) {
        this.mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
