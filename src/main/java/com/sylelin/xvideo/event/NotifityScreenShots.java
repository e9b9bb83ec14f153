/*
 * Carries a photo path and a flag named isDelect. The one-argument constructor leaves the flag
 * false, which is Java's default for boolean fields. Both values can be changed after
 * construction.
 */
package com.sylelin.xvideo.event;

public class NotifityScreenShots {
    private String photoPath;
    private boolean isDelect;

    public NotifityScreenShots(String photoPath) {
        this.photoPath = photoPath;
    }

    public NotifityScreenShots(String photoPath,boolean isDelect) {
        this.photoPath = photoPath;
        this.isDelect = isDelect;
    }

    public boolean isDelect() {
        return isDelect;
    }

    public void setDelect(boolean delect) {
        isDelect = delect;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
