/*
 * Loads and caches sticker bitmaps: thumbnails for EmojiItem views, decoded off the main thread,
 * and full-size bitmaps decoded on request. On a thumbnail miss, an IconRunnable is queued on a
 * fixed thread pool. It decodes from the app's resources or from a sticker package's Resources,
 * then posts the result to a main-looper Handler. The Handler sets the bitmap on the view and
 * caches it, but only if the view still shows the same package and name. Thumbnails live in a
 * static access-ordered map shared by all instances, while full bitmaps live in a per-instance
 * map.
 */
package com.sylelin.xvideo.video.container.emoji;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sylelin.xvideo.video.container.emoji.bean.EmojiBean;
import com.zentetec.common.ComponentContext;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class EmojiIconManager {

    /**
     * The thumbnail cache holds at most 56 entries. Putting a 57th evicts the least recently
     * accessed entry, and eviction only removes it from the map.
     */
    private static final int CACHE_SIZE = 56;
    /**
     * Static, so every instance shares one thumbnail cache. Keys are package name, File.separator
     * and name, for example "pkg/smile" on Android.
     */
    private static LinkedHashMap<String, Bitmap> mThumbnailBitmaps;
    /**
     * Bitmaps that AR entries borrowed from their ContainerBean. They sit in the shared cache, but
     * onDestory does not recycle them.
     */
    private static final Set<Bitmap> mContainerOwnedBitmaps = new HashSet<>();
    private static int CPU_CORE_NUMBER = 1;

    static {
        // Counts entries under /sys/devices/system/cpu named "cpu" plus a single digit; with cpu0
        // to cpu7 present the count is 8. Names such as cpu10 do not match. If the listing fails
        // and throws, the count stays at 1.
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            });
            CPU_CORE_NUMBER = files.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected ExecutorService mThreadPool;
    private static final int MSG_END_RUNABLE = 100;
    /**
     * Runs on the main thread, so the view update and the cache put both happen there. The view's
     * tag bean is compared with the requested bean again, because the item may have been rebound
     * to another sticker while the decode ran.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_END_RUNABLE) {
                ImgBeanHolder holder = (ImgBeanHolder) msg.obj;
                EmojiBean hodler_bean = (EmojiBean) holder.view.getTag();

                if (holder.bitmap != null && !holder.bitmap.isRecycled() && holder.view != null && hodler_bean != null && holder.bean != null
                        && holder.bean.getPackageName().equals(hodler_bean.getPackageName()) && holder.bean.getName().equals(hodler_bean.getName())) {

                    holder.view.setIconBitmap(holder.bitmap);
                    // The key comes from the tag bean, which the check above proved has the same
                    // package and name as the loaded bean.
                    mThumbnailBitmaps.put(hodler_bean.getPackageName() + File.separator + hodler_bean.getName(), holder.bitmap);
                }
            }
        }
    };

    /**
     * Holds the view through a weak reference, so a queued decode does not keep a discarded item
     * alive.
     */
    class IconRunnable implements Runnable {
        private final WeakReference<EmojiItem> mImageViewReference;
        private EmojiBean mData;

        public IconRunnable(EmojiItem imgV, EmojiBean data) {
            mImageViewReference = new WeakReference<EmojiItem>(imgV);
            mData = data;
        }

        @Override
        public void run() {
            try {
                if (mData != null) {
                    EmojiItem imageview = mImageViewReference.get();

                    EmojiBean hodler_bean = (EmojiBean) imageview.getTag();
                    // Decodes only while the view's tag still names this bean's package and name;
                    // otherwise the task does nothing.
                    if (imageview != null && hodler_bean != null && mData != null && hodler_bean.getPackageName().equals(mData.getPackageName())
                            && hodler_bean.getName().equals(mData.getName())) {

                        Bitmap iconbmp = null;
                        Resources res = ComponentContext.getContext().getResources();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        options.inDither = false;
                        // Resource stickers and installed sticker APK entries decode at half size
                        // (inSampleSize 2, so 200x200 becomes 100x100). Package entries decode at
                        // a third (inSampleSize 3).
                        if (hodler_bean.isType(EmojiBean.TYPE_RESOURCE)) {
                            // 内置贴纸
                            options.inSampleSize = 2;
                            iconbmp = BitmapFactory.decodeResource(res, hodler_bean.getEmojiId(), options);
                        } else if (hodler_bean.isType(EmojiBean.TYPE_INSTALL_EMOJI_APK)) {
                            // apk 贴纸
                            options.inSampleSize = 2;
                            String packageName = hodler_bean.getPackageName();
                            // Package Resources come from the LocalStickerData singleton's live
                            // map. If the package is missing, the null dereference is caught below
                            // and the load is dropped.
                            StickerApkResource apkResource = LocalStickerData.getInstance().getApkBean().get(packageName);
                            iconbmp = BitmapFactory.decodeResource(apkResource.getRes(), hodler_bean.getEmojiId(), options);
                        } else if (hodler_bean.isType(EmojiBean.TYPE_UNINSTALL_APK_PACKAGE) || hodler_bean.isType(EmojiBean.TYPE_INSTALL_APK_PACKAGE)) {
                            options.inSampleSize = 3;
                            String packageName = hodler_bean.getPackageName();
                            StickerApkResource apkResource = LocalStickerData.getInstance().getApkBean().get(packageName);
                            iconbmp = BitmapFactory.decodeResource(apkResource.getRes(), hodler_bean.getEmojiId(), options);
                        }
                        // Other types leave iconbmp null, so nothing is posted. Any Throwable in
                        // this task is also swallowed, and in both cases the view keeps its
                        // current image.
                        if (iconbmp != null) {
                            android.os.Message msg = android.os.Message.obtain(mHandler, MSG_END_RUNABLE);
                            ImgBeanHolder imgBeanHolder = new ImgBeanHolder();
                            imgBeanHolder.bitmap = iconbmp;
                            imgBeanHolder.view = imageview;
                            imgBeanHolder.bean = mData;

                            msg.obj = imgBeanHolder;
                            mHandler.sendMessage(msg);
                        }

                    }
                }
            } catch (Throwable e) {
            }

        }
    }

    /**
     * Carries the decoded bitmap, the target view and the requested bean from the worker thread to
     * the Handler.
     */
    protected class ImgBeanHolder {
        Bitmap bitmap;
        EmojiItem view;
        EmojiBean bean;
    }

    /**
     * Per-instance cache of full-size bitmaps, using the same key format as the thumbnails and
     * with no size limit.
     */
    private HashMap<String, Bitmap> mBitmaps = new HashMap<>();
    /**
     * Names worker threads "EmojiIconTask #1", "#2" and so on, with one counter shared across all
     * pools.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "EmojiIconTask #" + mCount.getAndIncrement());
        }
    };

    public EmojiIconManager() {

        // Only the first instance creates the shared cache, and later instances reuse it. The true
        // flag makes the map access-ordered, so both get and put refresh an entry's recency.
        if (mThumbnailBitmaps == null) {
            mThumbnailBitmaps = new LinkedHashMap<String, Bitmap>(CACHE_SIZE, 0.5f, true) {
                private static final long serialVersionUID = 1L;

                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                    if (size() > CACHE_SIZE) {
                        return true;
                    }
                    return super.removeEldestEntry(eldest);
                }
            };
        }

        // Each instance gets its own pool of CPU_CORE_NUMBER + 1 threads, for example 5 on a
        // four-core device.
        mThreadPool = Executors.newFixedThreadPool(CPU_CORE_NUMBER + 1, sThreadFactory);
    }

    /**
     * AR entries take their ContainerBean's bitmap at once, cache it and mark it as
     * container-owned. Other entries use a cache hit directly. On a miss they queue a decode
     * unless the pool is shut down, and the view keeps its previous image until the Handler
     * delivers.
     */
    public void loadEmojiThumbnail(EmojiItem imageView, EmojiBean data) {

        if (data.isARType()) {
            imageView.setIconBitmap(data.getContainerBean().getBitmap());
            mThumbnailBitmaps.put(data.getPackageName() + File.separator + data.getName(), data.getContainerBean().getBitmap());
            mContainerOwnedBitmaps.add(data.getContainerBean().getBitmap());
        } else {
            Bitmap bitmap = mThumbnailBitmaps.get(data.getPackageName() + File.separator + data.getName());
            if (bitmap != null) {
                imageView.setIconBitmap(bitmap);
            } else {
                if (!mThreadPool.isShutdown()) {
                    mThreadPool.submit(new IconRunnable(imageView, data));
                }
            }
        }

    }

    /**
     * Returns the bitmap decoded at full size from the given Resources and caches it for this
     * instance. A null emojiData or a failed decode returns null, and a failed decode is tried
     * again on the next call. LocalStickerData calls this under its own lock.
     */
    public Bitmap getBitmap(EmojiBean emojiData, Resources res) {
        if (emojiData == null) {
            return null;
        }
        Bitmap emojibitmap = mBitmaps.get(emojiData.getPackageName() + File.separator + emojiData.getName());
        if (emojibitmap == null) {
            emojibitmap = BitmapFactory.decodeResource(res, emojiData.getEmojiId());
            if (emojibitmap != null) {
                mBitmaps.put(emojiData.getPackageName() + File.separator + emojiData.getName(), emojibitmap);
            }
        }

        return emojibitmap;
    }

    /**
     * Drops the full-size references without recycling them, unlike onDestory. The shared
     * thumbnail cache is left untouched.
     */
    public void clearBitmapCache() {
        mBitmaps.clear();
    }

    /**
     * Recycles every cached bitmap, including the static thumbnails shared with other instances,
     * except AR thumbnails, which stay owned by their ContainerBean.
     * Callers must not draw any bitmap obtained earlier once this has run.
     */
    public void onDestory() {
        try {
            for (Map.Entry<String, Bitmap> entry : this.mBitmaps.entrySet()) {
                Bitmap bitmap = entry.getValue();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (Map.Entry<String, Bitmap> entry : mThumbnailBitmaps.entrySet()) {
                Bitmap bitmap = entry.getValue();
                if (bitmap != null && !bitmap.isRecycled() && !mContainerOwnedBitmaps.contains(bitmap)) {
                    bitmap.recycle();
                }
            }
            this.mBitmaps.clear();
            // After shutdownNow, later loadEmojiThumbnail calls on this instance see the pool as
            // shut down and queue nothing.
            mThreadPool.shutdownNow();
            mThumbnailBitmaps.clear();
            mContainerOwnedBitmaps.clear();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
