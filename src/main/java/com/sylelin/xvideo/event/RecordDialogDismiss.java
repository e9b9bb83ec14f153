/*
 * A marker class with no state; only its type carries meaning.
 */
package com.sylelin.xvideo.event;

/**
 * 界面dismiss
 */

public class RecordDialogDismiss {

    public RecordDialogDismiss() {
    }

}
