/*
 * Carries no data; posting it makes TrimVideoActivity run its save.
 */
package com.sylelin.xvideo.video.trim;

public class TrimVideoSaveEvent {
}
