/*
 * Carries a single file path, set in the constructor and replaceable through setFilePath.
 */
package com.sylelin.xvideo.event;

public class DeleteVideoEvent {


    private String mFilePath;

    public DeleteVideoEvent(String filePath) {
        mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }
}
