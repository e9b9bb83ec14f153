/*
 * Contract for a download observer: its id, activity name, progress percentage and failure.
 */
package com.sylelin.xvideo.widget;

public interface IDownloadListener {
    String getDownloadId();

    String getFullActivityName();

    void onProgressUpdate(String id, int percentage);

    void onFailed(String id);
}
