package com.sylelin.xvideo.event;

/**
 * RxBus event: a new link was found while LinkDiscoveryWatermarkPopup is open.
 */
public class UpdateUrlEvent {
    private final String mUrl;

    public UpdateUrlEvent(String url) {
        this.mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
