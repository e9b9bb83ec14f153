/*
 * Creates one shared instance on first use, which tracks whether app data has been initialized and
 * keeps the GL maximum texture size in preferences under the MAX_TEXTURE_SIZE key.
 * getMaxTextureSize reads the stored value and gives 0 when none is stored. initMaxTextureSize
 * queries GL only while nothing is stored, so it needs a current GL context on the calling thread,
 * and it saves the result through setMaxTextureSize.
 */
package com.sylelin.xvideo.controller;

import android.opengl.GLES20;

import com.sylelin.net.preference.SpUtils;
import com.sylelin.xvideo.video.container.emoji.FilterCategoryBean;
import com.zentetec.common.ComponentContext;
import com.zentetec.common.log.DLog;
import com.zentetec.common.utils.FileUtil;

import java.io.File;
import java.nio.IntBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataManager {

    public static final String TAG = DataManager.class.getSimpleName();

    public static final String NORMAL_RES_DIR = FileUtil.getExternalCacheDir(ComponentContext.getContext(), ".normal_res",true) + File.separator; // normal_res的目录

    private static DataManager mInstance = null;

    private List<String> mInstalledRes = new CopyOnWriteArrayList<>();

    private List<FilterCategoryBean> mImageFilterCategoryList; // 初始化图片滤镜结果

    private DataManager() {
    }


    public static DataManager getInstance() {
        if (mInstance == null) {
            synchronized (DataManager.class) {
                // Checked again under the lock so that two threads which both saw null do not each
                // create an instance.
                if (mInstance == null) {
                    mInstance = new DataManager();
                }
            }
        }
        return mInstance;
    }

    public void release() {
    }

    public boolean mIsDataInit = false;

    public boolean isDataInit() {
        return mIsDataInit;
    }

    public void setDataInitSuccess(boolean dataInitSuccess) {
        mIsDataInit = dataInitSuccess;
    }

    public int getMaxTextureSize() {
        return SpUtils.obtain().getInt("MAX_TEXTURE_SIZE", 0);
    }

    public void initMaxTextureSize() {
        int maxSize = getMaxTextureSize();
        // 0 means nothing has been stored yet, and a stored value skips the GL query.
        if (maxSize == 0) {
            try {
                IntBuffer intBuffer = IntBuffer.allocate(1);
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, intBuffer);
                intBuffer.position(0);
                maxSize = intBuffer.get();
                DLog.d("PreferenceConfig", "max texture size: " + maxSize);
            } catch (Throwable e) {
            }
            // Results under 2048 are not stored, including 0 when the query threw before
            // assigning, so a later call queries again; a result of 4096 would be saved.
            if (maxSize >= 2048) {
                setMaxTextureSize(maxSize);
            }
        }
    }

    public static void setMaxTextureSize(int size) {
        SpUtils.obtain().save("MAX_TEXTURE_SIZE", size);
    }

}
