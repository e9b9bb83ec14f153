// Stand-in for the GroMore mediation SDK (com.bytedance.msdk, ByteDance repository only): it loads
// nothing and reports "no ad" at once, so every caller carries on.
package com.bytedance.msdk.api.v2;

/** The segment only matters to a real ad network; the stand-in keeps none of it. */
public class GMConfigUserInfoForSegment {
    public void setChannel(String channel) {
    }
}
