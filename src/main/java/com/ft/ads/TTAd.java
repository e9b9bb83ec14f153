package com.ft.ads;

import com.ft.ads.listeners.TTAdListener;

/**
 * One Pangle ad slot: load(adId, listener) requests and shows it, destroy() releases it.
 */
public interface TTAd {
    void load(String adId, TTAdListener listener);

    void destroy();
}
