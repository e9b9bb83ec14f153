/*
 * Holds one snapshot of the edits applied to a video in the player: trim, a removed middle
 * section, music tracks, subtitles, image watermarks, speed segments, a replaced background,
 * rotation, crop, watermark visibility and a background bitmap. Each section is a nested class
 * whose update copies values from another instance of that class, and the outer update runs these
 * per section so one object can mirror another. Absent sections are null, and only mBgInfo starts
 * non-null. Lists are rebuilt with new elements, while bitmaps are shared by reference.
 */
package com.sylelin.xvideo.ui.video.player.info;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;

import com.sylelin.xvideo.bean.SpeedBean;
import com.sylelin.xvideo.bean.SubtitleBean;
import com.sylelin.xvideo.bean.WatermarkPicBean;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class VideoEditPlayerInfo {
    /**
     * Any section field may be null, which means that edit is not applied, so readers must check
     * before use.
     */
    public TrimInfo mTrimInfo;
    public RemoveMidInfo mRemoveMidInfo;
    public MusicInfo mMusicInfo;
    public SubTitleInfo mSubTitleInfo;
    public WatermarkImgInfo mWatermarkImgInfo;
    public SpeedInfo mSpeedInfo;
    public BgImageInfo mBgImageInfo;
    public RotationInfo mRotationInfo;
    public CropInfo mCropInfo;
    public WaterMarkInfo mWaterMarkInfo;
    /**
     * Unlike the other sections it is created eagerly, so BgShowHelper.readyToShowBg finds it on a
     * fresh instance; update can still set it to null.
     */
    public BgInfo mBgInfo = new BgInfo();


    /**
     * 赋值
     */
    void update(VideoEditPlayerInfo info) {
        // A null source leaves this object unchanged rather than clearing it.
        if (info != null) {

            // Every section follows the same rule. If the source has the section, ours is created
            // on demand and filled in place, keeping its identity. If the source lacks it, ours
            // drops to null. Example: a source holding only mCropInfo and a default mBgInfo leaves
            // just those two non-null here.
            if (info.mTrimInfo != null) {

                if (mTrimInfo == null) {
                    mTrimInfo = new TrimInfo();
                }
                mTrimInfo.update(info.mTrimInfo);
            } else {
                mTrimInfo = null;
            }

            if (info.mRemoveMidInfo != null) {
                if (mRemoveMidInfo == null) {
                    mRemoveMidInfo = new RemoveMidInfo();
                }
                mRemoveMidInfo.update(info.mRemoveMidInfo);
            } else {
                mRemoveMidInfo = null;
            }

            if (info.mMusicInfo != null) {
                if (mMusicInfo == null) {
                    mMusicInfo = new MusicInfo();
                }
                mMusicInfo.update(info.mMusicInfo);
            } else {
                mMusicInfo = null;
            }
            if (info.mSubTitleInfo != null) {
                if (mSubTitleInfo == null) {
                    mSubTitleInfo = new SubTitleInfo();
                }
                mSubTitleInfo.update(info.mSubTitleInfo);
            } else {
                mSubTitleInfo = null;
            }
            if (info.mWatermarkImgInfo != null) {
                if (mWatermarkImgInfo == null) {
                    mWatermarkImgInfo = new WatermarkImgInfo();
                }
                mWatermarkImgInfo.update(info.mWatermarkImgInfo);
            } else {
                mWatermarkImgInfo = null;
            }
            if (info.mSpeedInfo != null) {
                if (mSpeedInfo == null) {
                    mSpeedInfo = new SpeedInfo();
                }
                mSpeedInfo.update(info.mSpeedInfo);
            } else {
                mSpeedInfo = null;
            }
            if (info.mBgImageInfo != null) {
                if (mBgImageInfo == null) {
                    mBgImageInfo = new BgImageInfo();
                }
                mBgImageInfo.update(info.mBgImageInfo);
            } else {
                mBgImageInfo = null;
            }
            if (info.mRotationInfo != null) {
                if (mRotationInfo == null) {
                    mRotationInfo = new RotationInfo();
                }
                mRotationInfo.update(info.mRotationInfo);
            } else {
                mRotationInfo = null;
            }
            if (info.mCropInfo != null) {
                if (mCropInfo == null) {
                    mCropInfo = new CropInfo();
                }
                mCropInfo.update(info.mCropInfo);
            } else {
                mCropInfo = null;
            }

            if (info.mWaterMarkInfo != null) {
                if (mWaterMarkInfo == null) {
                    mWaterMarkInfo = new WaterMarkInfo();
                }
                mWaterMarkInfo.update(info.mWaterMarkInfo);
            } else {
                mWaterMarkInfo = null;
            }

            //背景图
            if (info.mBgInfo != null) {
                if (mBgInfo == null) {
                    mBgInfo = new BgInfo();
                }
                // Only the bitmap reference is copied; this object's rate keeps its own value.
                mBgInfo.updateBgInfo(info.mBgInfo);
            } else {
                mBgInfo = null;
            }
        }
    }

    @Override
    public String toString() {
        // Prints only the trim, remove-mid, music, background image, rotation, crop and watermark
        // sections that are non-null; subtitles, image watermarks, speed and mBgInfo are not
        // included.
        StringBuilder sb = new StringBuilder();
        sb.append("[VideoEditPlayerInfo]");
        sb.append("\n");
        if (mTrimInfo != null) {
            sb.append(mTrimInfo);
            sb.append("\n");
        }
        if (mRemoveMidInfo != null) {
            sb.append(mRemoveMidInfo);
            sb.append("\n");
        }
        if (mMusicInfo != null) {
            sb.append(mMusicInfo);
            sb.append("\n");
        }
        if (mBgImageInfo != null) {
            sb.append(mBgImageInfo);
            sb.append("\n");
        }
        if (mRotationInfo != null) {
            sb.append(mRotationInfo);
            sb.append("\n");
        }
        if (mCropInfo != null) {
            sb.append(mCropInfo);
            sb.append("\n");
        }
        if (mWaterMarkInfo != null) {
            sb.append(mWaterMarkInfo);
            sb.append("\n");
        }
        return sb.toString();
    }

    public static class BgInfo {
        /**
         * The same Bitmap object is held by every BgInfo that received it through updateBgInfo.
         */
        public Bitmap bitmap;
        /**
         * Background aspect ratio, 16/9 ≈ 1.778; updateBgInfo never changes it.
         */
        public float rate = 16 * 1.0f / 9 * 1.0f;

        /**
         * The old bitmap is not recycled: it may be the one passed in again, or another BgInfo may
         * still hold it through updateBgInfo.
         */
        public void updateBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void updateBgInfo(BgInfo bgInfo) {
            // A null argument leaves the current bitmap in place.
            if (bgInfo != null) {
                bitmap = bgInfo.bitmap;
            }
        }
    }

    public static class WaterMarkInfo {
        public boolean show;

        /**
         * info must be non-null; the outer update only calls the section updates after a null
         * check.
         */
        public void update(WaterMarkInfo info) {
            this.show = info.show;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(">>WaterMarkInfo \n");
            sb.append("show:");
            sb.append(show);
            sb.append("\n");
            return sb.toString();
        }
    }

    public static class TrimInfo {
        public long startTime;
        public long endTime;

        public void update(TrimInfo info) {
            this.startTime = info.startTime;
            this.endTime = info.endTime;
        }

        public boolean hasInfo() {
            // Both times at zero means no trim. A range of 0 to 5000 still counts as set because
            // endTime is non-zero.
            return startTime != 0 || endTime != 0;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(">>TrimInfo: \n");
            sb.append(" ").append("(").append(startTime).append("-").append(endTime).append(")");
            return sb.toString();
        }
    }


    /**
     * 变速
     */
    public static class SpeedInfo {
        public List<SpeedBean> mSpeedBeans;

        /**
         * Builds a new list from each bean's cloneInstance result, so the list object is never
         * shared with the source. A null source list clears ours. other and every element must be
         * non-null.
         */
        public void update(SpeedInfo other) {
            if (other.mSpeedBeans == null) {
                mSpeedBeans = null;
            } else {
                final List<SpeedBean> beans = new ArrayList<>();
                for (SpeedBean bean : other.mSpeedBeans) {
                    beans.add(bean.cloneInstance());
                }
                this.mSpeedBeans = beans;
            }
        }
    }

    /**
     * 添加水印
     */
    public static class WatermarkImgInfo {

        public List<WatermarkPicBean> mWaterMarkPicBeans;

        /**
         * Same rule as SpeedInfo.update: a fresh list of cloneInstance results, or null when the
         * source list is null.
         */
        public void update(WatermarkImgInfo other) {
            if (other.mWaterMarkPicBeans == null) {
                mWaterMarkPicBeans = null;
            } else {
                final List<WatermarkPicBean> beans = new ArrayList<>();
                for (WatermarkPicBean bean : other.mWaterMarkPicBeans) {
                    beans.add(bean.cloneInstance());
                }
                this.mWaterMarkPicBeans = beans;
            }
        }
    }

    /**
     * 添加字幕
     */
    public static class SubTitleInfo {

        public List<SubtitleBean> mSubtitleBeans;

        /**
         * A fresh list of cloned subtitles, or null when the source has none; null elements would
         * fail on cloneInstance.
         */
        public void update(SubTitleInfo other) {
            if (other.mSubtitleBeans == null) {
                mSubtitleBeans = null;
            } else {
                final List<SubtitleBean> beans = new ArrayList<>();
                for (SubtitleBean bean : other.mSubtitleBeans) {
                    beans.add(bean.cloneInstance());
                }
                this.mSubtitleBeans = beans;
            }
        }

    }


    public static class RotationInfo {
        public int rotation;

        public void update(RotationInfo info) {
            // The value is copied as given; no range check or normalisation happens here.
            this.rotation = info.rotation;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(">>RotationInfo: \n");
            sb.append(" rotation:").append(rotation).append("\n");
            return sb.toString();
        }
    }

    /**
     * 背景替换
     */
    public static class BgImageInfo {
        public int type;

        public int resId;
        public String path;
        public Bitmap bitmap;


        /**
         * Plain field copy: path and bitmap refer to the same objects as the source.
         */
        public void update(BgImageInfo info) {
            this.type = info.type;
            this.resId = info.resId;
            this.path = info.path;
            this.bitmap = info.bitmap;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(">>BgImageInfo \n");
            sb.append("type:").append(type);
            sb.append("<");
            sb.append("resId:").append(resId);
            sb.append(" path:").append(path);
            sb.append(">");
            sb.append(" bitmap:").append(bitmap);
            return sb.toString();
        }
    }

    public static class CropInfo {
        public RectF rectF;

        /**
         * Reuses an existing RectF by overwriting its edges, or allocates a copy on first use, so
         * this object never holds the source's RectF instance; a null source rect clears ours.
         */
        public void update(CropInfo info) {
            if (info.rectF == null) {
                this.rectF = null;
            } else {
                if (this.rectF == null) {
                    this.rectF = new RectF(info.rectF);
                } else {
                    this.rectF.set(info.rectF);
                }
            }
        }

        @Override
        public String toString() {
            return ">>CropInfocrop \n" + rectF;
        }
    }

    /**
     * 去除中间片段
     */
    @SuppressWarnings("unused")
    public static class RemoveMidInfo {
        public long startTime;
        public long endTime;

        public void update(RemoveMidInfo info) {
            this.startTime = info.startTime;
            this.endTime = info.endTime;
        }

        public boolean hasInfo() {
            // Same zero test as TrimInfo.hasInfo: only 0/0 reports no removed section.
            return startTime != 0 || endTime != 0;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(">>RemoveMidInfo: \n");
            sb.append(startTime).append("/").append(endTime);
            return sb.toString();
        }
    }

    /**
     * 添加音乐
     */
    public static class MusicInfo {
        public List<MusicInfoBean> musicInfoBeanList;

        /**
         * Rebuilds the list with a new MusicInfoBean per entry, filled through
         * MusicInfoBean.update, so entries are not shared with the source; a null list stays null.
         */
        public void update(MusicInfo info) {

            if (info.musicInfoBeanList == null) {
                this.musicInfoBeanList = null;
            } else {
                final List<MusicInfoBean> beans = new ArrayList<>();
                for (MusicInfoBean bean : info.musicInfoBeanList) {
                    MusicInfoBean cloneBean = new MusicInfoBean();
                    cloneBean.update(bean);
                    beans.add(cloneBean);
                }
                this.musicInfoBeanList = beans;
            }
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(">>MusicInfo \n");
            if (musicInfoBeanList != null) {
                for (MusicInfoBean musicInfoBean : musicInfoBeanList) {
                    sb.append(musicInfoBean).append("\n");
                }
            }
            return sb.toString();
        }
    }

    public static class MusicInfoBean {
        public long id;
        public String musicPath;
        public String musicName;
        public long musicStartTime;
        public long musicEndTime;
        public long positionLeft; //时间轴左侧指示标位置
        public long positionRight; //时间轴右侧指示标位置
        public float musicVolume; //音乐音量
        public float videoVolume;
        public boolean looper;

        /**
         * Copies all ten fields, including id and videoVolume, which equals ignores.
         */
        public void update(MusicInfoBean bean) {
            this.id = bean.id;
            this.musicPath = bean.musicPath;
            this.musicName = bean.musicName;
            this.musicStartTime = bean.musicStartTime;
            this.musicEndTime = bean.musicEndTime;
            this.positionLeft = bean.positionLeft;
            this.positionRight = bean.positionRight;
            this.musicVolume = bean.musicVolume;
            this.looper = bean.looper;
            this.videoVolume = bean.videoVolume;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof MusicInfoBean)) {
                return false;
            }
            MusicInfoBean musicInfoBean = (MusicInfoBean) obj;
            return TextUtils.equals(this.musicPath, musicInfoBean.musicPath)
                    && TextUtils.equals(this.musicName, musicInfoBean.musicName)
                    && this.musicStartTime == musicInfoBean.musicStartTime
                    && this.musicEndTime == musicInfoBean.musicEndTime
                    && this.positionLeft == musicInfoBean.positionLeft
                    && this.positionRight == musicInfoBean.positionRight
                    && this.musicVolume == musicInfoBean.musicVolume
                    && this.looper == musicInfoBean.looper;
        }

        @Override
        public String toString() {
            // videoVolume is not printed.
            StringBuilder sb = new StringBuilder();
            sb.append("id:").append(id).append("\n");
            sb.append("musicPath:").append(musicPath).append("\n");
            sb.append("musicName:").append(musicName).append("\n");
            sb.append("musicStartTime:").append(musicStartTime).append("\n");
            sb.append("musicEndTime:").append(musicEndTime).append("\n");
            sb.append("positionLeft:").append(positionLeft).append("\n");
            sb.append("positionRight:").append(positionRight).append("\n");
            sb.append("musicVolume:").append(musicVolume).append("\n");
            sb.append("looper:").append(looper).append("\n");
            return sb.toString();
        }
    }
}
