package com.sylelin.xvideo.video.music;

import java.io.Serializable;

/**
 * The track the music list hands back to AddBGMusicActivity: a local file, its name and author.
 */
public class MusicBean implements Serializable {
    private String path;
    private String name;
    private String author;

    public MusicBean(String path, String name, String author) {
        this.path = path;
        this.name = name;
        this.author = author;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
