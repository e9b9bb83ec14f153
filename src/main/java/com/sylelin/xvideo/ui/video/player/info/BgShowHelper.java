/*
 * Keeps process-wide state for drawing the video over a background image: a show flag, background
 * and video sizes, and a vertex layout that places the video inside a 16:9 background.
 * readyToShowBg combines the flag with the shared edit info from VideoEditPlayerInfoHelper, so it
 * stays false until a background bitmap is set there.
 */
package com.sylelin.xvideo.ui.video.player.info;

import android.graphics.RectF;

public class BgShowHelper {

    private static BgShowHelper mInstance = null;
    /**
     * 是否在显示背景
     */
    private boolean mShowBg;

    private int mBgWidth;
    private int mBgHeight;

    private int mVideoWidth;
    private int mVideoHeight;

    private BgShowHelper() {
    }

    /**
     * Creates the single instance on the first call, and every later call returns that same
     * object, so sizes and the flag set in one place are seen everywhere.
     */
    public static BgShowHelper getInstance() {
        if (mInstance == null) {
            mInstance = new BgShowHelper();
        }
        return mInstance;
    }

    public void setShowBg(boolean showBg) {
        mShowBg = showBg;
    }


    public boolean showBg() {
        return mShowBg;
    }

    /**
     * 是否准备好显示背景:显示背景的前提是有背景图
     */
    public boolean readyToShowBg() {
        // The shared info is null before the first VideoEditPlayerInfoHelper.update and after
        // destroy, and that counts as not ready.
        VideoEditPlayerInfo info = VideoEditPlayerInfoHelper.getVideoEditPlayerInfo();
        if (info == null) {
            return false;
        }
        VideoEditPlayerInfo.BgInfo bgInfo = info.mBgInfo;
        if (bgInfo == null || bgInfo.bitmap == null) {
            return false;
        }
        return mShowBg;
    }


    public void setBgWH(int w, int h) {
        mBgWidth = w;
        mBgHeight = h;
    }

    public void setVideoWH(int w, int h) {
        mVideoWidth = w;
        mVideoHeight = h;
    }

    public int getBgWidth() {
        return mBgWidth;
    }

    public int getBgHeight() {
        return mBgHeight;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public float[] getCropVideoInBg(RectF rectF, int videoW, int videoH) {
        // Aspect ratio of the cropped area: crop width times video width over crop height times
        // video height. Example: a rect 0.5 wide and 1 high on a 1920x1080 video gives
        // 0.5*1920/1080 ≈ 0.889.
        float videoRatio = (rectF.right - rectF.left) * videoW / ((rectF.bottom - rectF.top) * videoH);
        return getVideoInBg(videoRatio);
    }

    /**
     * @param videoRatio 视频的宽高比
     * @return 坐标列表
     */
    public float[] getVideoInBg(float videoRatio) {
        // The background ratio is fixed at 16:9 here, not taken from mBgWidth/mBgHeight.
        int bgW = 16;
        int bgH = 9;
        if (videoRatio > bgW * 1.0F / bgH) {
            //视频比背景更宽
            return null;
        }
        // Horizontal extent relative to the background. Example: 0.889 / 1.778 gives 0.5, so the
        // video spans x from -0.5 to 0.5 and the full height.
        float ratio = videoRatio / (bgW * 1.0F / bgH);
        int j = 0;
        float[] fv = new float[8];
        // Four (x, y) corners in the order (-r,-1), (r,-1), (-r,1), (r,1); j advances once per
        // write, so the eight slots fill in sequence.
        fv[j++ % 8] = -ratio;
        fv[j++ % 8] = -1;
        fv[j++ % 8] = ratio;
        fv[j++ % 8] = -1;
        fv[j++ % 8] = -ratio;
        fv[j++ % 8] = 1;
        fv[j++ % 8] = ratio;
        fv[j++ % 8] = 1;
        return fv;
    }

}
