/*
 * Empty marker event; AddSubtitleActivity saves when it receives one.
 */
package com.sylelin.xvideo.subtitle;

public class AddSubtitleSaveEvent {
}
