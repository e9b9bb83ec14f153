/*
 * Holds no fields or state; an instance carries only its type.
 */
package com.sylelin.xvideo.video.music;

public class AddBGMusicSaveEvent {

    public AddBGMusicSaveEvent() {
    }

}
