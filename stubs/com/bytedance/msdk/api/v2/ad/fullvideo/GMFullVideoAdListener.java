// Stand-in for the GroMore mediation SDK (com.bytedance.msdk, ByteDance repository only): it loads
// nothing and reports "no ad" at once, so every caller carries on.
package com.bytedance.msdk.api.v2.ad.fullvideo;

/** Only passed through to setFullVideoAdListener; no ad is ever shown, so nothing is called on it. */
public interface GMFullVideoAdListener {
}
