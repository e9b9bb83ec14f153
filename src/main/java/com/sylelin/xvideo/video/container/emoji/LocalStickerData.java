/*
 * Lazily created process-wide singleton that holds sticker package Resources keyed by package
 * name, a list of button package names, and the EmojiIconManager doing the bitmap work.
 * getInstance builds the singleton from the app context. After a recycle it revives the same
 * object: it clears the flag, creates a fresh icon manager and calls loadEmojiData again. recycle
 * destroys the manager's bitmaps and threads, while recycleNotBitmap only drops the full-size
 * references. Both also clear the package data.
 */
package com.sylelin.xvideo.video.container.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.sylelin.xvideo.video.container.emoji.bean.EmojiBean;
import com.zentetec.common.ComponentContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class LocalStickerData {
	public static int from = 1;

	private static LocalStickerData mInstance;

	private ArrayList<String> mButtonPackages = new ArrayList<String>();

	private LinkedHashMap<String, StickerApkResource> mApkBean = new LinkedHashMap<String, StickerApkResource>();

	private EmojiIconManager mIconManager;

	private boolean isRecycled = false;

	private LocalStickerData(Context context) {
		isRecycled = false;
		mIconManager = new EmojiIconManager();
		loadEmojiData(context);
	}

	public synchronized static LocalStickerData getInstance() {
		if (mInstance == null) {
			mInstance = new LocalStickerData(ComponentContext.getContext());
		} else if (mInstance.isRecycled) {
			mInstance.isRecycled = false;
			mInstance.mIconManager = new EmojiIconManager();
			mInstance.loadEmojiData(ComponentContext.getContext());
		}

		return mInstance;
	}

	/**
	 * Only sets the flag, leaving caches and the current manager in place. The next getInstance
	 * still replaces the manager and reloads data.
	 */
	public void setRecycled() {
		isRecycled = true;
	}

	public synchronized void loadEmojiData(Context context) {
	}

	public synchronized void recycle() {
		mIconManager.onDestory();
		isRecycled = true;
		mApkBean.clear();
		mButtonPackages.clear();
	}

	public synchronized void recycleNotBitmap() {
		mIconManager.clearBitmapCache();
		isRecycled = true;
		mApkBean.clear();
		mButtonPackages.clear();
	}

	/**
	 * Returns the live map rather than a copy, without locking. Changes made by callers show up
	 * directly in getBitmap and in IconRunnable lookups.
	 */
	public HashMap<String, StickerApkResource> getApkBean() {
		return mApkBean;
	}


	public synchronized ArrayList<String> getButtonPackages() {
		return new ArrayList<String>(mButtonPackages);
	}

	/**
	 * Resource-type stickers decode from the app's Resources. Any other type needs its package
	 * registered in mApkBean, or null is returned.
	 */
	public synchronized Bitmap getBitmap(EmojiBean data) {
		if (data == null) {
			return null;
		}
		if (data.isType(EmojiBean.TYPE_RESOURCE)) {
			Context context = ComponentContext.getContext();
			Resources res = context.getResources();
			return mIconManager.getBitmap(data, res);
		} else {
			String packageName = data.getPackageName();
			StickerApkResource apkResource = mApkBean.get(packageName);
			if (apkResource != null) {
				return mIconManager.getBitmap(data, apkResource.getRes());
			}
		}
		return null;
	}


	public synchronized void loadEmojiThumbnail(EmojiItem imageView, EmojiBean data) {
		mIconManager.loadEmojiThumbnail(imageView, data);
	}

	public synchronized void clearBitmapCache() {
		mIconManager.clearBitmapCache();
	}
}
