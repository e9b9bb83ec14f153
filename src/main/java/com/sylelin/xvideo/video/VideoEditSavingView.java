/*
 * A translucent overlay that blocks touches while a video is being saved and shows a progress bar,
 * a percentage label, a cancel button and an optional native ad. The inner card is inflated in
 * onFinishInflate, so the view must come from layout XML before any other method is used. Callers
 * show it with startAnimation, push progress with setProgress or the smooth variants, and hide it
 * with stopAnimation, which also resets the stored progress to 0. Smooth updates run a
 * ValueAnimator on the main thread whose frames feed setProgress, and reaching 90 hands off to a
 * slower run toward 99.
 */
package com.sylelin.xvideo.video;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ft.ads.TTDialogAD;
import com.ft.ads.utils.AdUtils;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.ui.settings.ShakeSensitivitySeekbar;
import com.sylelin.xvideo.utils.FontUtil;
import com.sylelin.xvideo.utils.ad.GMNativeAdHoloder;
import com.zentetec.common.log.DLog;
import com.zentetec.common.utils.DeviceUtils;

public class VideoEditSavingView extends FrameLayout {
    /**
     * Progress value at which a smooth animation switches to a slower crawl toward 99; see
     * smoothChangeProgressInner.
     */
    public static final int CRITICAL_PROGRESS = 90;
    private static final long HINT_CHANGE_INTERVAL = 10 * 1000L;

    private ValueAnimator mProgressAnimator;
    private Context mContext;
    private ShakeSensitivitySeekbar mProgressBar;
    private TextView mProgressTextView;
    private TextView mCancelBtn;
    private TTDialogAD ttDialogAD;
    private GMNativeAdHoloder gmNativeAd;
    private FrameLayout adLayout;

    public VideoEditSavingView(Context context) {
        this(context, null);
    }

    public VideoEditSavingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoEditSavingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // An alpha of 0x4D is roughly 30% opaque black, which dims the screen behind the card.
        setBackgroundColor(0x4D000000);
        // Swallow all touches so the content underneath can't be used while saving
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with a null root, so no parent params apply; the fixed 310x360 dp size and
        // centering set below decide its layout.
        View view = inflater.inflate(R.layout.layout_video_edit_saving, null);

        LayoutParams layoutParams = new LayoutParams(DeviceUtils.dip2px(310),
                DeviceUtils.dip2px(360));
        layoutParams.gravity = Gravity.CENTER;
        addView(view, layoutParams);

        mCancelBtn = findViewById(R.id.cancel_btn);
        mProgressBar = findViewById(R.id.progressBar);
        mProgressTextView = findViewById(R.id.tv_progress);
        adLayout = findViewById(R.id.ad_layout);

        // The seekbar serves as a read-only indicator, with no dragging and no thumb.
        mProgressBar.setCanDrag(false);
        mProgressBar.setDrawThumb(false);

        FontUtil.setCustomFont(mCancelBtn, mProgressTextView);
    }

    /**
     * Requires onFinishInflate to have run; before that mCancelBtn is null.
     */
    public void setOnCancelClickListener(OnClickListener onCancelClickListener) {
        mCancelBtn.setOnClickListener(onCancelClickListener);
    }

    public void startAnimation() {
        setVisibility(View.VISIBLE);
        // Each call releases any previous ad holder before building a new one; the ad width is the
        // screen width in dp minus 20.
        if (AdUtils.isShowAd() && adLayout != null) {
            int width = DeviceUtils.getScreenWidthDp() - 20;
            if (gmNativeAd != null) {
                gmNativeAd.destroy();
            }
            gmNativeAd = new GMNativeAdHoloder(getContext(), "YOUR_GM_NATIVE_AD_ID", width, adLayout);
            gmNativeAd.initConfig();
        }
    }

    public void stopAnimation() {
        setVisibility(View.GONE);
        // The reset matters because setProgress rejects values below the stored progress; without
        // it the next save would stay stuck at the old value.
        mCurrentProgress = 0;
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
            mProgressAnimator.removeAllUpdateListeners();
        }
    }

    private int mCurrentProgress;

    /**
     * Accepts only values from the current progress up to 100, so progress never moves backwards;
     * at 40, a call with 35 or 101 is ignored. Off the main thread the update is posted, and
     * mCurrentProgress changes only when that post runs.
     */
    public void setProgress(final int progress) {
        if (progress >= mCurrentProgress && progress <= 100) {
            DLog.e("save", "progress: " + progress);
            if (Looper.getMainLooper() == Looper.myLooper()) {
                mCurrentProgress = progress;
                mProgressBar.setProgress(progress);
                mProgressTextView.setText(String.valueOf(progress) + "%");
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentProgress = progress;
                        mProgressBar.setProgress(progress);
                        mProgressTextView.setText(String.valueOf(progress) + "%");
                    }
                });
            }
        }
    }

    public void setProgressSmooth(int progress) {
        // Uses 20 ms per percentage point, so going from 30 to 80 takes 50 * 20 = 1000 ms.
        long duration = Math.abs(progress - mCurrentProgress) * 20;
        smoothChangeProgress(mCurrentProgress, progress, duration);
    }

    public void setProgressSmooth(int progress, long duration) {
        smoothChangeProgress(mCurrentProgress, progress, duration);
    }

    /**
     * Animators are built and started on the main looper, so callers on other threads are
     * redirected through post.
     */
    private void smoothChangeProgress(final int start, final int end, final long duration) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            smoothChangeProgressInner(start, end, duration);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothChangeProgressInner(start, end, duration);
                }
            });
        }
    }

    private void smoothChangeProgressInner(int start, int end, final long duration) {
        // Only one animation runs at a time; the old one is cancelled and its listeners are
        // removed so its frames can't keep pushing progress.
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
            mProgressAnimator.removeAllUpdateListeners();
        }
        mProgressAnimator = ValueAnimator.ofInt(start, end);
        mProgressAnimator.setDuration(duration);
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every frame passes through setProgress, so values below the current progress
                // (for example when end is smaller than start) are dropped.
                int progress = (int) animation.getAnimatedValue();
                setProgress(progress);
                // On reaching the critical point, continue slowly towards 99%
                if (progress == CRITICAL_PROGRESS) {
                    // Only a frame that lands exactly on 90 triggers this. Example: from 0 to 90
                    // at 20 ms per point the run lasts 1800 ms, the bump sets 91, and the posted
                    // call animates 91 to 99 over 3600 ms. That second run never yields 90, so it
                    // can't trigger itself again.
                    mCurrentProgress++;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setProgressSmooth(99, duration * 2);
                        }
                    });
                }
            }
        });
        // Starting is posted once more, so the animator begins on a later main-loop pass even when
        // this runs on the main thread.
        post(new Runnable() {
            @Override
            public void run() {
                mProgressAnimator.start();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
            mProgressAnimator.removeAllUpdateListeners();
        }
        if (gmNativeAd != null) {
            gmNativeAd.destroy();
        }
    }

    public void hideCancelBtn() {
        mCancelBtn.setVisibility(GONE);
    }
}
