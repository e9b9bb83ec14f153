package com.sylelin.xvideo.camera;

/**
 * Camera types; VideoQuality pairs a quality label with a Size.
 */
public class CameraController {

    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
