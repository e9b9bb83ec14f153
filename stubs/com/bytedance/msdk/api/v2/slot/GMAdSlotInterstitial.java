// Stand-in for the GroMore mediation SDK (com.bytedance.msdk, ByteDance repository only): it loads
// nothing and reports "no ad" at once, so every caller carries on.
package com.bytedance.msdk.api.v2.slot;

/** The slot options only shape a real ad request; the stand-in keeps none of them. */
public class GMAdSlotInterstitial {
    private GMAdSlotInterstitial() {
    }

    public static class Builder {
        public Builder setGMAdSlotBaiduOption(GMAdSlotBaiduOption o) {
            return this;
        }

        public Builder setGMAdSlotGDTOption(GMAdSlotGDTOption o) {
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            return this;
        }

        public Builder setVolume(float volume) {
            return this;
        }

        public GMAdSlotInterstitial build() {
            return new GMAdSlotInterstitial();
        }
    }
}
