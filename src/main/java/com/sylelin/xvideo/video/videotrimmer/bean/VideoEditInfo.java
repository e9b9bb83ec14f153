/*
 * Video kind of media edit entry, adding nothing to its parent.
 */
package com.sylelin.xvideo.video.videotrimmer.bean;

public class VideoEditInfo extends MediaEditInfo {
}
