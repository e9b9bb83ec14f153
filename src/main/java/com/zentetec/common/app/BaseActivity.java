package com.zentetec.common.app;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen: an AppCompatActivity that can run work later on the main thread.
 * Work still pending when the screen is destroyed is dropped.
 */
public class BaseActivity extends AppCompatActivity {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void post(Runnable r) {
        mHandler.post(r);
    }

    public void postDelayed(Runnable r, long delayMs) {
        mHandler.postDelayed(r, delayMs);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
