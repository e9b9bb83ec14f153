/*
 * Describes one sticker or emoji set, keyed by a package name: its display name, grid layout
 * (pages, columns, item and emoji sizes, spacing, page height), edit-mode emoji size, emoji names,
 * an Android Resources handle, icon id, background colour and purchase flags. Only the
 * constructors set anything without a setter call; every other field keeps its Java default (0,
 * false, null) until its setter runs. The init overloads do nothing in this class, so a set
 * becomes initialised only through doInit or setInit, and canUse combines the two purchase flags
 * into the final availability answer.
 */
package com.sylelin.xvideo.video.container.emoji;

import android.content.Context;
import android.content.res.Resources;

public class StickerApkResource {

    protected String mName;

    protected String mPkgName;

    /**
     * Shares its name with the getter isExist(); the matching setter is setIsExist.
     */
    protected boolean isExist;

    protected int mItemHeight;

    protected int mItemWidth;

    protected int mEmojiPageNum;

    protected int mEmojiColNum;

    protected int mEmojiHeight;

    protected int mEmojiWidth;

    protected int mVerticalSpacing;

    protected int mHorizontalSpacing;

    protected int mPageHeight;

    protected int mEditEmojiHeight;

    protected int mEditEmojiWidth;

    /**
     * Null until setEmojiNames runs; the getter hands back this same array reference, so writes
     * into it change this object's state.
     */
    protected String[] mEmojiNames;

    /**
     * Stays null after the single-argument constructor until setRes supplies one.
     */
    protected Resources mRes;

    /**
     * Changed only by doInit and setInit; none of the init overloads touch it.
     */
    protected boolean mInit = false;

    protected int mStickerIconId;

    protected boolean mNeedBuy = false;

    protected boolean mAlreadyBuy = false;

    protected boolean mIsDownloadOnGP = false;

    /**
     * Private, unlike the other fields, so subclasses reach it only through getBgColor and
     * setBgColor.
     */
    private int mBgColor;

    /**
     * Leaves mRes null, so any caller that needs resources must call setRes before using them.
     */
    public StickerApkResource(String pkgName) {
        mPkgName = pkgName;
    }

    public StickerApkResource(String pkgName, Resources res) {
        mPkgName = pkgName;
        mRes = res;
    }

    /**
     * The body is empty here, so calling this leaves every field unchanged and isInit still
     * returns false afterwards.
     */
    public void init(Context context) {
    }

    /**
     * Empty like the other init overloads; the index argument is ignored.
     */
    public void init(Context context, int index) {
    }

    /**
     * Empty; the needBuy argument is not copied into mNeedBuy, so setNeedBuy is the only way to
     * set that flag.
     */
    public void init(Context context, boolean needBuy) {

    }

    public void init(Context context, String path, boolean need) {

    }

    public void init(Context context, String pkgName, String searchPkgName) {

    }

    /**
     * Equivalent to setInit(true); there is no matching method that clears the flag except
     * setInit(false).
     */
    public void doInit() {
        mInit = true;
    }

    public String[] getEmojiNames() {
        return mEmojiNames;
    }

    public void setEmojiNames(String[] names) {
        mEmojiNames = names;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String pkgName) {
        this.mPkgName = pkgName;
    }

    public boolean isExist() {
        return isExist;
    }

    public void setIsExist(boolean isExist) {
        this.isExist = isExist;
    }

    public int getEmojiColNum() {
        return mEmojiColNum;
    }

    public void setEmojiColNum(int emojiColNum) {
        this.mEmojiColNum = emojiColNum;
    }

    public int getEmojiPageNum() {
        return mEmojiPageNum;
    }

    public void setEmojiPageNum(int emojiPageNum) {
        this.mEmojiPageNum = emojiPageNum;
    }

    public int getEmojiWidth() {
        return mEmojiWidth;
    }

    public void setEmojiWidth(int emojiWidth) {
        this.mEmojiWidth = emojiWidth;
    }

    public int getEmojiHeight() {
        return mEmojiHeight;
    }

    public void setEmojiHeight(int emojiHeight) {
        this.mEmojiHeight = emojiHeight;
    }

    public int getVerticalSpacing() {
        return mVerticalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.mVerticalSpacing = verticalSpacing;
    }

    public int getHorizontalSpacing() {
        return mHorizontalSpacing;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.mHorizontalSpacing = horizontalSpacing;
    }

    public int getItemWidth() {
        return mItemWidth;
    }

    public void setItemWidth(int itemWidth) {
        this.mItemWidth = itemWidth;
    }

    public int getItemHeight() {
        return mItemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.mItemHeight = itemHeight;
    }

    public int getPageHeight() {
        return mPageHeight;
    }

    public void setPageHeight(int pageHeight) {
        this.mPageHeight = pageHeight;
    }

    public int getEditEmojiWidth() {
        return mEditEmojiWidth;
    }

    public void setEditEmojiWidth(int editEmojiWidth) {
        this.mEditEmojiWidth = editEmojiWidth;
    }

    public int getEditEmojiHeight() {
        return mEditEmojiHeight;
    }

    public void setEditEmojiHeight(int editEmojiHeight) {
        this.mEditEmojiHeight = editEmojiHeight;
    }

    public Resources getRes() {
        return mRes;
    }

    public void setRes(Resources res) {
        this.mRes = res;
    }

    public boolean isAlreadyBuy() {
        return mAlreadyBuy;
    }

    public void setAlreadyBuy(boolean value) {
        mAlreadyBuy = value;
    }

    public boolean isNeedBuy() {
        return mNeedBuy;
    }

    public void setNeedBuy(boolean value) {
        mNeedBuy = value;
    }

    public int getStickerIconId() {
        return mStickerIconId;
    }

    public void setStickerIconId(int value) {
        mStickerIconId = value;
    }

    /**
     * A set that needs no purchase is always usable; otherwise the bought flag decides. Example:
     * needBuy=false returns true whatever alreadyBuy holds, while needBuy=true with
     * alreadyBuy=false returns false.
     */
    public boolean canUse() {
        if (isNeedBuy()) {
            return isAlreadyBuy();
        }
        return true;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public boolean isInit() {
        return mInit;
    }

    public void setInit(boolean init) {
        this.mInit = init;
    }

    public int getBgColor() {
        return mBgColor;
    }

    public void setBgColor(int bgColor) {
        this.mBgColor = bgColor;
    }

    public boolean isDownloadOnGP() {
        return mIsDownloadOnGP;
    }

    public void setDownloadOnGP(boolean downloadOnGP) {
        mIsDownloadOnGP = downloadOnGP;
    }
}
