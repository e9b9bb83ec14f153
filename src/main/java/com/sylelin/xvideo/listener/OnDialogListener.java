/*
 * Callback pair for a dialog's confirm and cancel choices.
 */
package com.sylelin.xvideo.listener;

public interface OnDialogListener {
    void onOk();

    void onCancel();
}
