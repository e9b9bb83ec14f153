/*
 * An empty marker class; it carries no data beyond its type.
 */
package com.sylelin.xvideo.event;

public class ShareDeleteEvent {

    public ShareDeleteEvent() {
    }


}
