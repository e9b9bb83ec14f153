// Stand-in for com.ox.gpuimg.GPUImage (the app maker's GPUImage fork, OpenGL ES, absent; GL does
// not run under Robolectric). It gives the GLSurfaceView a renderer that only clears the view, and
// hands the player, once a render callback is set, a detached SurfaceTexture for the decoder to
// draw into (nothing shows it). Filters, background and filter index are kept, not drawn.
package com.ox.gpuimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GPUImage {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private GLSurfaceView mGLSurfaceView;
    private GPUImageFilter mFilter;
    private Bitmap mBgBitmap;
    private int mFilterIndex;
    private SurfaceTexture mSurfaceTexture;

    public GPUImage(Context context, boolean oes, boolean initFilter) {
    }

    public void setFilter(GPUImageFilter filter, boolean oes) {
        mFilter = filter;
    }

    public void setBgBitmap(Bitmap bitmap) {
        mBgBitmap = bitmap;
    }

    public void setFilterIndex(int index) {
        mFilterIndex = index;
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        mGLSurfaceView = view;
        view.setEGLContextClientVersion(2);
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                GLES20.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        });
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void setRenderCallback(final IRenderCallback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSurfaceTexture == null) {
                    mSurfaceTexture = new SurfaceTexture(false);
                }
                callback.onSurfaceTextureCreated(mSurfaceTexture);
            }
        });
    }

    public void requestRender() {
        if (mGLSurfaceView != null) {
            mGLSurfaceView.requestRender();
        }
    }

    public void destroy() {
        mMainHandler.removeCallbacksAndMessages(null);
        if (mFilter != null) {
            mFilter.onDestroy();
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }
}
