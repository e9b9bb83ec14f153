/*
 * Base player view that drives a media controller overlay with a main-thread message loop and
 * alpha fades. onStartPlay and onResumePlay schedule a first time update after 50 ms, which then
 * repeats every getUpdatePlayTime() ms while isPlaying() holds. They also schedule a hide after
 * 3000 ms when auto-hide is on. onPausePlay and onStopPlay cancel both and bring the controller
 * back. The show and hide paths share mShowMediaController and mMediaControllerAnimator, so only
 * one fade runs at a time, and on detach the animator and all queued messages are dropped.
 */
package com.sylelin.xvideo.ui.video.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public abstract class BaseMediaPlayer extends FrameLayout{

    /**
     * Static, with a weak reference, so queued messages do not keep a detached player alive. A
     * message that arrives after the player was collected is dropped.
     */
    private static class PlayerHandler extends Handler{

        private WeakReference<BaseMediaPlayer> mWeakReference;

        public PlayerHandler(BaseMediaPlayer basePlayer) {
            this.mWeakReference = new WeakReference<>(basePlayer);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseMediaPlayer baseMediaPlayer = mWeakReference != null ? mWeakReference.get() : null;
            if (baseMediaPlayer == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_WHAT_UPDATE_PLAYER_TIME:
                    baseMediaPlayer.updateMediaController();
                    if (baseMediaPlayer.isPlaying()) {
                        // The update is rescheduled only while playing, so the loop stops by
                        // itself once playback stops. Restarting it needs another onStartPlay or
                        // onResumePlay.
                        baseMediaPlayer.mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_UPDATE_PLAYER_TIME, baseMediaPlayer.getUpdatePlayTime());
                    }
                    break;
                case MESSAGE_WHAT_HIDE_MEDIA_CONTROLLER:
                    baseMediaPlayer.hideMediaController();
                    break;
            }
        }
    }

    protected static final int MESSAGE_WHAT_HIDE_MEDIA_CONTROLLER = 0X01;
    protected static final int MESSAGE_WHAT_UPDATE_PLAYER_TIME = 0X02;
    protected Handler mHandler;
    protected ObjectAnimator mMediaControllerAnimator;
    /**
     * Starts true, treating the controller as visible. It flips as soon as a fade starts, not when
     * the fade ends.
     */
    protected boolean mShowMediaController = true;
    public int getUpdatePlayTime(){
        return 20;
    };

    public BaseMediaPlayer(Context context) {
        this(context, null);
    }

    public BaseMediaPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseMediaPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The no-argument Handler binds to the looper of the thread that builds the view, which is
        // the UI thread.
        mHandler = new PlayerHandler(this);
    }

    protected void onStartPlay() {
        // Old ticks are removed before posting, so repeated calls never leave two update loops
        // running.
        mHandler.removeMessages(MESSAGE_WHAT_UPDATE_PLAYER_TIME);
        mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_UPDATE_PLAYER_TIME, 50);

        mHandler.removeMessages(MESSAGE_WHAT_HIDE_MEDIA_CONTROLLER);
        if (isAutoHideMediaController()) {
            mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_HIDE_MEDIA_CONTROLLER, 3000);
        }
    }

    protected void onStopPlay() {
        if (!mShowMediaController) {
            // The controller fades back in whenever playback stops, and no hide is rescheduled, so
            // it stays up.
            doShowMediaControllerAnim();
        }
        mHandler.removeMessages(MESSAGE_WHAT_UPDATE_PLAYER_TIME);
        mHandler.removeMessages(MESSAGE_WHAT_HIDE_MEDIA_CONTROLLER);
    }

    protected void onPausePlay() {
        if (!mShowMediaController) {
            doShowMediaControllerAnim();
        }
        mHandler.removeMessages(MESSAGE_WHAT_UPDATE_PLAYER_TIME);
        mHandler.removeMessages(MESSAGE_WHAT_HIDE_MEDIA_CONTROLLER);

    }

    protected void onResumePlay() {
        if (!mShowMediaController) {
            doShowMediaControllerAnim();
        }
        mHandler.removeMessages(MESSAGE_WHAT_UPDATE_PLAYER_TIME);
        mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_UPDATE_PLAYER_TIME, 50);

        mHandler.removeMessages(MESSAGE_WHAT_HIDE_MEDIA_CONTROLLER);

        if (isAutoHideMediaController()) {
            mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_HIDE_MEDIA_CONTROLLER, 3000);
        }
    }


    public void hideMediaController() {
        if (mShowMediaController) {
            doHideMediaControllerAnim();
        }
    }

    protected void doShowMediaControllerAnim() {
        // A running fade-out is cancelled first. While a fade-in is running, this call is
        // ignored and mShowMediaController keeps its value.
        if (mMediaControllerAnimator != null && mMediaControllerAnimator.isRunning() && !mShowMediaController) {
            mMediaControllerAnimator.removeAllListeners();
            mMediaControllerAnimator.cancel();
        }
        if (mMediaControllerAnimator == null || !mMediaControllerAnimator.isRunning()) {
            if (getMediaController() == null) {
                return;
            }
            mShowMediaController = true;
            // Made visible before the fade-in, because a finished fade-out had set it to GONE.
            getMediaController().setVisibility(VISIBLE);

            mMediaControllerAnimator = ObjectAnimator.ofFloat(getMediaController(), "alpha", 0, 1);
            mMediaControllerAnimator.setDuration(300);
            mMediaControllerAnimator.start();
        }
    }

    protected void doHideMediaControllerAnim() {
        // A hide request that arrives during a running fade-in is ignored, and the controller
        // stays shown.
        if (mMediaControllerAnimator == null || !mMediaControllerAnimator.isRunning()) {
            // Cleared before the fade starts, so further hide calls do nothing and the show path
            // knows a fade-out is in progress.
            mShowMediaController = false;
            mMediaControllerAnimator = ObjectAnimator.ofFloat(getMediaController(), "alpha", 1, 0);
            mMediaControllerAnimator.setDuration(300);
            mMediaControllerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Runs only if the fade-out finishes. The show path and onDestroy remove this
                    // listener before they cancel.
                    getMediaController().setVisibility(GONE);
                }
            });
            mMediaControllerAnimator.start();

        }
    }

    public abstract boolean isAutoHideMediaController() ;

    protected abstract boolean isPlaying();

    protected abstract BaseMediaController getMediaController();

    protected abstract void updateMediaController();

    @Override
    protected void onDetachedFromWindow() {
        onDestroy();
        if (mHandler != null) {
            // A null token clears every pending update and hide message, so no tick reaches a
            // detached view.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    private void onDestroy(){
        if (mMediaControllerAnimator != null) {
            // Listeners are removed before end(), so ending the animator early does not set the
            // controller GONE.
            mMediaControllerAnimator.removeAllListeners();
            mMediaControllerAnimator.end();
            mMediaControllerAnimator.cancel();
            mMediaControllerAnimator = null;
        }
    }
}
