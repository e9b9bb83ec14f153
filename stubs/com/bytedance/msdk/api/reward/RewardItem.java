// Stand-in for the GroMore mediation SDK (com.bytedance.msdk, ByteDance repository only): it loads
// nothing and reports "no ad" at once, so every caller carries on.
package com.bytedance.msdk.api.reward;

/** Passed to the reward listeners; nothing reads it. */
public interface RewardItem {
}
