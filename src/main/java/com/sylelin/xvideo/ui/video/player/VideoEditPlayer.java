/*
 * Edit-screen player that inflates its own layout and creates a VideoEditMediaController inside
 * the controller container the first time one is requested. Auto-hide is off, so the controller
 * stays shown after start or resume. The full-screen setters act only after getMediaController has
 * run at least once; before that they do nothing.
 */
package com.sylelin.xvideo.ui.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylelin.xvideo.R;

public class VideoEditPlayer extends RecorderVideoPlayer{

    private VideoEditMediaController mVideoEditMediaController;

    public VideoEditPlayer(Context context) {
        super(context);
    }

    public VideoEditPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEditPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void attachLayout() {
        View.inflate(getContext(), R.layout.layout_video_edit_player, this);
    }

    @Override
    protected BaseMediaController getMediaController() {
        if (mVideoEditMediaController == null) {

            // With a parent given, inflate attaches the new layout to the container and returns
            // the container. The controller is then looked up by id inside it.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_video_edit_media_controller, (ViewGroup) findViewById(R.id.edit_player_controller_container));
            mVideoEditMediaController = (VideoEditMediaController) view.findViewById(R.id.edit_player_controller);
        }
        return mVideoEditMediaController;
    }

    @Override
    public boolean isAutoHideMediaController() {
        // Turning this off means onStartPlay and onResumePlay never queue the 3000 ms hide.
        return false;
    }

    public void setOnShowFullScreenClickListener(OnClickListener onShowFullScreenClickListener){
        if (mVideoEditMediaController != null) {
            mVideoEditMediaController.getFullScreenButton().setOnClickListener(onShowFullScreenClickListener);
        }
    }

    public void hasFullScreenButton(boolean hasFullScreenButton){
        if(mVideoEditMediaController != null){
            mVideoEditMediaController.getFullScreenButton().setVisibility(hasFullScreenButton ? VISIBLE : GONE);
        }
    }
}
