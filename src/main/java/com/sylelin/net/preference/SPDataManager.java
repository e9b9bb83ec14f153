package com.sylelin.net.preference;

import java.util.List;

/**
 * Typed access to the settings the screens keep between runs.
 */
public class SPDataManager {
    private static final String KEY_IS_USE_FUNCTION = "is_use_function";
    private static final String KEY_AD_ONE_TIME_VIP = "ad_one_time_vip";
    private static final String KEY_HAS_GAME_VIDEO_FOLDER = "has_game_video_folder";
    private static final String KEY_USER_ADD_FOLDER_NAME_LIST = "user_add_folder_name_list";
    private static final String KEY_CACHE_OLD_USER_VIDEOS = "cache_old_user_videos";
    private static final String KEY_OLD_USER_RED_DOT_VIDEO = "old_user_red_dot_video";
    private static final String KEY_NEW_VIDEOS = "new_videos";
    private static final String KEY_NEED_ADD_MUSIC_GUIDANCE = "need_add_music_guidance";
    private static final String KEY_TOAST_TRIM_MUSIC_TOO_SMALL = "toast_trim_music_too_small";
    private static final String KEY_TOAST_TRIM_TOO_SMALL = "toast_trim_too_small";

    private static SpUtils sp() {
        return SpUtils.obtain();
    }

    /** Marks that the user has used an editing function. */
    public static void setIsUseFunction(boolean used) {
        sp().save(KEY_IS_USE_FUNCTION, used);
    }

    /** Whether a watched reward ad grants the next save once. */
    public static void setAdOneTimeVip(boolean vip) {
        sp().save(KEY_AD_ONE_TIME_VIP, vip);
    }

    public static boolean getHasGameVideoFolder() {
        return sp().getBoolean(KEY_HAS_GAME_VIDEO_FOLDER, false);
    }

    /** Folder names, each followed by "/". */
    public static String getUserAddFolderNameList() {
        return sp().getString(KEY_USER_ADD_FOLDER_NAME_LIST, "");
    }

    public static void setUserAddFolderNameList(String names) {
        sp().save(KEY_USER_ADD_FOLDER_NAME_LIST, names);
    }

    public static boolean isCacheOldUserVideos() {
        return sp().getBoolean(KEY_CACHE_OLD_USER_VIDEOS, false);
    }

    public static void setCachedOldUserVideos() {
        sp().save(KEY_CACHE_OLD_USER_VIDEOS, true);
    }

    public static void setOldUserRedDotVideo(String path) {
        sp().save(KEY_OLD_USER_RED_DOT_VIDEO, path);
    }

    /** Adds the paths to the stored "|"-separated list of new videos. */
    public static void addAllNewVideos(List<String> paths) {
        StringBuilder all = new StringBuilder(sp().getString(KEY_NEW_VIDEOS, ""));
        for (String path : paths) {
            if (all.length() > 0) {
                all.append('|');
            }
            all.append(path);
        }
        sp().save(KEY_NEW_VIDEOS, all.toString());
    }

    /** True until the music guidance has been shown once. */
    public static boolean getNeedAddMusicGuidance() {
        return sp().getBoolean(KEY_NEED_ADD_MUSIC_GUIDANCE, true);
    }

    public static void setNeedAddMusicGuidance() {
        sp().save(KEY_NEED_ADD_MUSIC_GUIDANCE, false);
    }

    /** True once the "music too short to trim" tip has been shown. */
    public static boolean getToastTrimMusicTooSmall() {
        return sp().getBoolean(KEY_TOAST_TRIM_MUSIC_TOO_SMALL, false);
    }

    public static void setToastTrimMusicTooSmall(boolean shown) {
        sp().save(KEY_TOAST_TRIM_MUSIC_TOO_SMALL, shown);
    }

    /** True once the "video too short to trim" tip has been shown. */
    public static boolean getToastTrimTooSmall() {
        return sp().getBoolean(KEY_TOAST_TRIM_TOO_SMALL, false);
    }

    public static void setToastTrimTooSmall(boolean shown) {
        sp().save(KEY_TOAST_TRIM_TOO_SMALL, shown);
    }
}
