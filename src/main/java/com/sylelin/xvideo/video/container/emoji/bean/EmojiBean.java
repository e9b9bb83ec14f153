/*
 * Represents one emoji placed on a video: its drawable id, name, source package, type, edit size,
 * category, optional AR type, container, and a time window inside the video. Only nine identity
 * and size fields travel through a Parcel, written and read in the same fixed order; the
 * container, times, duration and positions are not parceled and return to their defaults in a
 * recreated bean. The time window is derived from the video duration: setVideoDuration must come
 * before setStartPosition or setEndPosition, because each position setter multiplies the duration
 * that is current at that moment.
 */
package com.sylelin.xvideo.video.container.emoji.bean;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.sylelin.xvideo.video.container.ContainerBean;

public class EmojiBean implements Parcelable {

    public static final int TYPE_AR_TIME_12 = 0;
    public static final int TYPE_AR_TIME_24 = 1;
    public static final int TYPE_AR_TIME_ELECT = 2;
    public static final int TYPE_AR_DATE_WEEK = 3;
    public static final int TYPE_AR_DATE_MONTH = 4;
    public static final int TYPE_AR_LIKE = 5;

    private int mEmojiId;
    private String mName;
    private int mType;
    private String mPackageName;
    /**
     * Values for mType; the constructor that takes a resource id always picks TYPE_RESOURCE.
     */
    public static final int TYPE_RESOURCE = 1;
    public static final int TYPE_INSTALL_EMOJI_APK = 2;//下载表情包
    public static final int TYPE_INSTALL_APK_PACKAGE = 3;//安装apk
    public static final int TYPE_UNINSTALL_APK_PACKAGE = 4;//卸载apk
    private int mEditEmojiWidth;
    private int mEditEmojiHeight;
    private boolean mIsDownloadOnGP;
    private String mCategoryName;
    /**
     * -1 means the emoji has no AR type; isARType tests exactly this value.
     */
    private int mARType = -1;

    /**
     * Not written by writeToParcel, so a bean rebuilt from a Parcel has a null container.
     */
    private ContainerBean mContainerBean;

    /**
     * The public time and position fields can be written directly, which skips the recalculation
     * done by the position setters.
     */
    public long startTime;

    public long endTime;

    public long videoDuration;

    /**
     * Defaults 0 and 100 are used only as stored values; no time is derived from them until a
     * position setter runs.
     */
    public float startPosition = 0.0f;

    public float endPosition = 100.00f;

    /**
     * getIdentifier looks the name up as a drawable in pkgName and returns 0 when no such drawable
     * exists, so mEmojiId can be 0 here.
     */
    public EmojiBean(Resources resources, String name, String pkgName, int type, int editEmojiWidth, int editEmojiHeight, boolean downloadOnGP, String categoryName) {
        this.mName = name;
        this.mType = type;
        this.mEmojiId = resources.getIdentifier(name, "drawable", pkgName);
        this.mPackageName = pkgName;
        this.mEditEmojiWidth = editEmojiWidth;
        this.mEditEmojiHeight = editEmojiHeight;
        this.mIsDownloadOnGP = downloadOnGP;
        this.mCategoryName = categoryName;
    }

    /**
     * Takes an already known resource id, so no lookup happens; the type is fixed to TYPE_RESOURCE
     * and the download flag to false.
     */
    public EmojiBean(String pkgName, int resId, String name, int editEmojiWidth, int editEmojiHeight, String categoryName) {
        this.mEmojiId = resId;
        this.mName = name;
        this.mType = TYPE_RESOURCE;
        this.mPackageName = pkgName;
        this.mEditEmojiWidth = editEmojiWidth;
        this.mEditEmojiHeight = editEmojiHeight;
        this.mIsDownloadOnGP = false;
        this.mCategoryName = categoryName;
    }

    /**
     * Must read in exactly the order writeToParcel writes (id, name, package, width, height, flag
     * byte, category, type, AR type); changing one side without the other shifts every later
     * value.
     */
    protected EmojiBean(Parcel in) {
        mEmojiId = in.readInt();
        mName = in.readString();
        mPackageName = in.readString();
        mEditEmojiWidth = in.readInt();
        mEditEmojiHeight = in.readInt();
        mIsDownloadOnGP = in.readByte() != 0;
        mCategoryName = in.readString();
        mType = in.readInt();
        mARType = in.readInt();
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    /**
     * Also resets endTime to the full duration but leaves startTime unchanged, so positions set
     * earlier are not reapplied.
     */
    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
        this.endTime = videoDuration;
    }

    public int getEmojiId() {
        return mEmojiId;
    }

    public void setEmojiId(int emojiId) {
        this.mEmojiId = emojiId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public boolean isType(int type) {
        return mType == type;
    }

    public int getEditEmojiHeight() {
        return mEditEmojiHeight;
    }

    public void setEditEmojiHeight(int editEmojiHeight) {
        this.mEditEmojiHeight = editEmojiHeight;
    }

    public int getEditEmojiWidth() {
        return mEditEmojiWidth;
    }

    public void setEditEmojiWidth(int editEmojiWidth) {
        this.mEditEmojiWidth = editEmojiWidth;
    }

    public boolean isDownloadOnGP() {
        return mIsDownloadOnGP;
    }

    public void setDownloadOnGP(boolean downloadOnGP) {
        mIsDownloadOnGP = downloadOnGP;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        this.mCategoryName = categoryName;
    }

    public void setARType(int type) {
        this.mARType = type;
    }

    public boolean isARType() {
        return mARType != -1;
    }

    public int getARType() {
        return mARType;
    }

    public ContainerBean getContainerBean() {
        return mContainerBean;
    }

    public void setContainerBean(ContainerBean containerBean) {
        mContainerBean = containerBean;
    }

    public float getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(float startPosition) {
        this.startPosition = startPosition;

        // Example: videoDuration 10000 and startPosition 0.25 give startTime 2500; the cast to
        // long drops any fraction, and a duration of 0 always yields 0.
        startTime = (long) (videoDuration * startPosition);
    }

    public float getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(float endPosition) {
        this.endPosition = endPosition;

        // Example: videoDuration 10000 and endPosition 0.8 give endTime 8000; the position is
        // multiplied as given, with no clamping to any range.
        endTime = (long) (videoDuration * endPosition);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag goes out as one byte (1 or 0) and the Parcel constructor turns any non-zero
        // byte back into true.
        dest.writeInt(mEmojiId);
        dest.writeString(mName);
        dest.writeString(mPackageName);
        dest.writeInt(mEditEmojiWidth);
        dest.writeInt(mEditEmojiHeight);
        dest.writeByte((byte) (mIsDownloadOnGP ? 1 : 0));
        dest.writeString(mCategoryName);
        dest.writeInt(mType);
        dest.writeInt(mARType);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the protected Parcel constructor, and
     * newArray only allocates an empty array of the requested size.
     */
    public static final Creator<EmojiBean> CREATOR = new Creator<EmojiBean>() {
        @Override
        public EmojiBean createFromParcel(Parcel in) {
            return new EmojiBean(in);
        }

        @Override
        public EmojiBean[] newArray(int size) {
            return new EmojiBean[size];
        }
    };
}
