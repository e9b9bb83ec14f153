/*
 * Pairs a quality label with a camera size, and toString returns only the label, so printing the
 * object shows just that text.
 */
package com.sylelin.xvideo.camera;

public class VideoQuality {

    public String mQuality;
    public CameraController.Size mSize;

    public VideoQuality(String quality, CameraController.Size size) {
        mSize = size;
        mQuality = quality;
    }

    @Override
    public String toString() {
        return mQuality;
    }
}
