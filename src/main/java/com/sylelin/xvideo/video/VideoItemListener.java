/*
 * Callbacks through which an implementer is asked to open a settings, rename or move window for a
 * video, or to apply a rename from an old name to a new one.
 */
package com.sylelin.xvideo.video;

import com.sylelin.xvideo.bean.VideoInfo;

public interface VideoItemListener {

    void onItemSettingWindow(int[] location, String videoName, String videoPath, int playTime,
                             VideoInfo videoInfo);

    void onItemRenameWindow(String oldName, String videoPath, int playTime);

    void onItemRename(String videoPath, String oldName, String newName, int playTime);

    void onItemMoveWindow(String videoPath, VideoInfo videoInfo);

}
