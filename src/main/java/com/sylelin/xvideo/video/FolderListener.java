package com.sylelin.xvideo.video;

/**
 * 文件夹操作监听接口
 */

public interface FolderListener {

    /**
     * 处理新建文件夹操作
     */
    void onFolderAdd(String key);

    /**
     * 处理新建文件夹窗口
     */
    void onFolderAddWindow();

    /**
     * 处理修改文件夹操作
     */
    void onFolderRename(String oldKey, String newKey, String oldValue, String value, int position);

    /**
     * 处理修改文件夹操作的窗口
     */
    void onFolderRenameWindow(String key, String value, int position);

    /**
     * 处理删除文件夹操作的窗口
     */
    void onFolderDeleteWindow(String key);

    /**
     * 处理已删除文件夹的操作
     */
    void onFolderDeleted(String key);

    /**
     * 处理文件夹改变事件
     * @param key 原文件夹key
     * @param newKey 当前最新的文件夹key
     * @param position 改变位置
     */
    void onFolderChange(String key, String newKey, int position);

    /**
     * 处理选择事件
     */
    void onFolderSelected(String key, int position);
}
