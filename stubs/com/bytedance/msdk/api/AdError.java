// Stand-in for the GroMore mediation SDK (com.bytedance.msdk, ByteDance repository only): it loads
// nothing and reports "no ad" at once, so every caller carries on.
package com.bytedance.msdk.api;

public class AdError {
    /** Code the stand-in reports: no ad was filled. */
    public static final int ERROR_CODE_NO_AD = 20005;

    public int code;
    public String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{" + code + ", " + message + "}";
    }
}
