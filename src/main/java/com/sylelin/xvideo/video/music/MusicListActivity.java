/*
 * Only one preview player exists at a time. Starting a track, picking a result and pausing the
 * screen all release it first through stopPlay, so no preview keeps playing after the user chooses
 * a track or the activity loses the foreground.
 */
package com.sylelin.xvideo.video.music;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.utils.ToastUtils;
import com.zentetec.common.app.BaseActivity;
import com.zentetec.common.log.DLog;

/**
 * The music picker: hosts OnLineMusicFragment, plays a downloaded track when its row is tapped
 * and returns the chosen track to the caller as a MusicBean under KEY_SELECT_ITEM_INFO.
 */
public class MusicListActivity extends BaseActivity {

    public static final String KEY_SELECT_ITEM_INFO = "KEY_SELECT_ITEM_INFO";
    private static final String TAG = "MusicListActivity";

    private OnLineMusicFragment mOnLineMusicFragment;
    private MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list);
        findViewById(R.id.music_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fragment manager may have restored the fragment after the activity was re-created,
        // so it is looked up first; adding a new one then would put two lists in the same
        // container.
        mOnLineMusicFragment = (OnLineMusicFragment) getSupportFragmentManager().findFragmentById(R.id.music_list_container);
        if (mOnLineMusicFragment == null) {
            mOnLineMusicFragment = new OnLineMusicFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.music_list_container, mOnLineMusicFragment).commit();
        }
    }

    /**
     * Stopping the preview before finishing means the caller gets the track back with no sound
     * still playing; the bean travels as a Serializable extra.
     */
    public void setResult(MusicBean musicBean) {
        stopPlay();
        setResult(Activity.RESULT_OK, new Intent().putExtra(KEY_SELECT_ITEM_INFO, musicBean));
        finish();
    }

    /**
     * Plays the track from its start and marks its row as playing.
     */
    public void setMediaMusicPath(String path) {
        // Any earlier player is released first, so tapping a second row replaces the first track
        // instead of playing both together.
        stopPlay();
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(path);
            // prepare() blocks the calling thread until the source is ready, so a slow file delays
            // the UI here.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mOnLineMusicFragment.upDataPlayingState(path);
        } catch (Exception e) {
            DLog.e(TAG, "play " + path + ": " + e);
            // Dropping the half-set-up player leaves the field null, so later calls to stopPlay
            // have nothing stale to release.
            stopPlay();
            ToastUtils.showShort(getString(R.string.fail_play_music));
        }
    }

    private void stopPlay() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlay();
    }
}
