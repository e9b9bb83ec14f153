/*
 * Recorder player for the edit-preview screen that builds its controller on first request.
 * getMediaController inflates view_video_edit_preview_media_controller into a container from the
 * player layout and caches the result. Tapping that container toggles the controller, and showing
 * it during playback reposts handler message 1 for 3000 ms later. The back, save and save-enabled
 * setters act on the cached controller, so they do nothing until getMediaController has run once.
 */
package com.sylelin.xvideo.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.ui.video.player.BaseMediaController;
import com.sylelin.xvideo.ui.video.player.RecorderVideoPlayer;

public class VideoEditPreviewPlayer extends RecorderVideoPlayer {

    private VideoEditPreviewMediaController mVideoEditPreviewMediaController;

    public VideoEditPreviewPlayer(Context context) {
        super(context);
    }

    public VideoEditPreviewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEditPreviewPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void attachLayout() {
        inflate(getContext(), R.layout.layout_video_edit_preview_player, this);
    }

    @Override
    public boolean isAutoHideMediaController() {
        return true;
    }

    @Override
    protected BaseMediaController getMediaController() {
        // Lazy creation: the container comes from the layout added in attachLayout, so that must
        // run first, and the listener and inflation happen only once.
        if (mVideoEditPreviewMediaController == null) {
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
                                // Removing before reposting keeps a single pending message 1, so
                                // each tap while playing restarts the 3000 ms delay instead of
                                // stacking delays.
                                mHandler.removeMessages(1);
                                mHandler.sendEmptyMessageDelayed(1 , 3000L);
                            }
                        }
                    }
                    // Returning false leaves the event unconsumed, so the container's own touch
                    // handling still runs.
                    return false;
                }
            });

            View view = LayoutInflater.from(getContext()).inflate(R.layout
                    .view_video_edit_preview_media_controller, vgMeidaControllerContainer);

            // Inflating with a parent attaches the views and returns the container itself, so the
            // controller is found inside it by ID.
            mVideoEditPreviewMediaController = (VideoEditPreviewMediaController) view.findViewById(R.id
                    .media_controller_container);
        }

        return mVideoEditPreviewMediaController;
    }

    public void setOnBackClickListener(OnClickListener listener) {
        if (mVideoEditPreviewMediaController != null) {
            mVideoEditPreviewMediaController.getBackButton().setOnClickListener(listener);
        }
    }

    public void setOnSaveClickListener(OnClickListener listener) {
        if (mVideoEditPreviewMediaController != null) {
            mVideoEditPreviewMediaController.getSaveButton().setOnClickListener(listener);
        }
    }

    public void setSaveBtnEnable(boolean enable) {
        if (mVideoEditPreviewMediaController != null) {
            TextView tvSaveBtn = mVideoEditPreviewMediaController.getSaveButton();

            if (tvSaveBtn != null) {
                if (enable) {
                    tvSaveBtn.setAlpha(1.0f);
                    tvSaveBtn.setClickable(true);
                    tvSaveBtn.setEnabled(true);
                } else {
                    // The disabled state dims the text to half opacity and turns off both
                    // clickable and enabled, so the listener from setOnSaveClickListener does not
                    // fire.
                    tvSaveBtn.setAlpha(0.5f);
                    tvSaveBtn.setClickable(false);
                    tvSaveBtn.setEnabled(false);
                }
            }
        }
    }
}
