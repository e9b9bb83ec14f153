/*
 * Recorder player for previewing a finished video, built like the edit-preview player. It uses the
 * same player layout and inflates view_video_preview_media_controller into its container on the
 * first getMediaController call. A tap on the container hides or shows the controller, and showing
 * it during playback reposts handler message 1 for 3000 ms later. The listener, file name and
 * total time setters pass through to the cached controller and do nothing before it exists.
 */
package com.sylelin.xvideo.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.ui.video.player.BaseMediaController;
import com.sylelin.xvideo.ui.video.player.RecorderVideoPlayer;

public class VideoPreviewPlayer extends RecorderVideoPlayer {

    private VideoPreviewMediaController mVideoPreviewMediaController;

    public VideoPreviewPlayer(Context context) {
        super(context);
    }

    public VideoPreviewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPreviewPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void attachLayout() {
        // This is the same layout as the edit-preview player, so the container ID
        // edit_preview_player_controller_container is shared.
        inflate(getContext(), R.layout.layout_video_edit_preview_player, this);
    }

    @Override
    public boolean isAutoHideMediaController() {
        return true;
    }

    @Override
    protected BaseMediaController getMediaController() {
        if (mVideoPreviewMediaController == null) {
            ViewGroup vgMeidaControllerContainer =
                    (ViewGroup) findViewById(R.id.edit_preview_player_controller_container);

            vgMeidaControllerContainer.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mShowMediaController) {
                            doHideMediaControllerAnim();
                        } else {
                            doShowMediaControllerAnim();
                            if(isPlaying()) {
                                // Clearing first leaves one pending message 1, so repeated taps
                                // restart the 3000 ms delay.
                                mHandler.removeMessages(1);
                                mHandler.sendEmptyMessageDelayed(1 , 3000L);
                            }
                        }
                    }
                    return false;
                }
            });

            View view = LayoutInflater.from(getContext()).inflate(R.layout
                    .view_video_preview_media_controller, vgMeidaControllerContainer);

            // The cast needs the layout's media_controller_container to be a
            // VideoPreviewMediaController.
            mVideoPreviewMediaController = (VideoPreviewMediaController) view.findViewById(R.id
                    .media_controller_container);
        }

        return mVideoPreviewMediaController;
    }

    public void setOnPreviewPlayerClickListener(VideoPreviewMediaController.OnVideoPreviewPlayerClickListener listener) {
        // Call this after getMediaController has created the controller; before that, the listener
        // is dropped and clicks are ignored.
        if (null != mVideoPreviewMediaController) {
            mVideoPreviewMediaController.setClickListener(listener);
        }
    }

    public void setBottomTotalTime(String time) {
        if (null != mVideoPreviewMediaController) {
            mVideoPreviewMediaController.setBottomTotalTime(time);
        }
    }

    public void setBottomFileName(String name) {
        if (null != mVideoPreviewMediaController) {
            mVideoPreviewMediaController.setBottomFileName(name);
        }
    }
}
