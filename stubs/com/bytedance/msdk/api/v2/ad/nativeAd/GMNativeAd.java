// Stand-in for the GroMore mediation SDK (com.bytedance.msdk, ByteDance repository only): it loads
// nothing and reports "no ad" at once, so every caller carries on.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.view.View;

/** One loaded native ad. The stand-in never loads one. */
public interface GMNativeAd {
    void setNativeAdListener(GMNativeExpressAdListener listener);

    void render();

    View getExpressView();

    void destroy();
}
