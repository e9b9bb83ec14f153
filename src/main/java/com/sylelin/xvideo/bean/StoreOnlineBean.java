package com.sylelin.xvideo.bean;

/**
 * One font of the font list: its package name (the font's key), whether it ships with the app,
 * its icon drawable and, for a shipped font file, its path under assets.
 */
public class StoreOnlineBean {
    private String mPkgName;
    private boolean mBuildin;
    private int mResIconName;
    private String mAssetName;

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String pkgName) {
        mPkgName = pkgName;
    }

    public boolean isBuildin() {
        return mBuildin;
    }

    public void setBuildin(boolean buildin) {
        mBuildin = buildin;
    }

    public int getResIconName() {
        return mResIconName;
    }

    public void setResIconName(int resIconName) {
        mResIconName = resIconName;
    }

    public String getAssetName() {
        return mAssetName;
    }

    public void setAssetName(String assetName) {
        mAssetName = assetName;
    }
}
