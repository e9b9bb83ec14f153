/*
 * Adds a seek-complete callback to VideoView by wrapping whatever prepared listener is set. On
 * each prepare the wrapper first attaches a seek listener to that MediaPlayer, then forwards to
 * the caller's listener, if there is one.
 */
package com.sylelin.xvideo.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that also reports when a seek has finished. The seek listener is handed to the
 * MediaPlayer once it is prepared.
 */
public class MyVideo extends VideoView {

    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;

    public MyVideo(Context context) {
        this(context, null);
    }

    public MyVideo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Installs the wrapper even when no one ever sets a prepared listener, so the seek hook is
        // attached on every prepare.
        setOnPreparedListener(null);
    }

    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The hook reads seekCompleteListener when a seek completes, not when it is
                // attached. So setSeekCompleteListener may be called before or after preparing,
                // and a null listener leaves seeks unreported.
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        if (seekCompleteListener != null) {
                            seekCompleteListener.onSeekComplete(mp);
                        }
                    }
                });
                if (l != null) {
                    l.onPrepared(mp);
                }
            }
        });
    }

    public void setSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
    }
}
