/*
 * Shows the start time, end time and length of a trimmed range in three labels laid out around a
 * range seek bar. The labels are looked up once inflation finishes, and setTime rewrites all three
 * together.
 */
package com.sylelin.xvideo.video.trim;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.utils.FontUtil;
import com.sylelin.xvideo.utils.VideoUtils;

public class RangeSeekBarContainer extends RelativeLayout {
  private TextView mTvLeftTime;
  private TextView mTvCenterTime;
  private TextView mTvRightTime;
  private TrimRangeSeekBar mRangeSeekBar;

  private long mStartTime;
  private long mEndTime;

  public RangeSeekBarContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    mTvLeftTime = findViewById(R.id.rangebar_container_lefttext);
    mTvCenterTime = findViewById(R.id.rangebar_container_centertext);
    mTvRightTime = findViewById(R.id.rangebar_container_righttext);

    // Applies the app's custom font to all three labels at once.
    FontUtil.setCustomFont(mTvLeftTime, mTvCenterTime, mTvRightTime);
  }

  /**
   * Must run after inflation, because the label fields are null until onFinishInflate. The centre
   * label gets end minus start, so 2000 and 7000 show a length of 5000 in the duration format.
   */
  public void setTime(long startTime, long endTime) {
    this.mStartTime = startTime;
    this.mEndTime = endTime;
    mTvLeftTime.setText(VideoUtils.editVideoTimeFormat(startTime));
    mTvRightTime.setText(VideoUtils.editVideoTimeFormat(mEndTime));
    mTvCenterTime.setText(VideoUtils.trimVideoDurationTimeFormat(mEndTime - mStartTime));
  }
}
