/*
 * Fills the dialog's @BindView fields from its view tree and routes taps on skip and on the empty
 * area to onViewClick. unbind clears those fields and listeners again and may be called only once.
 */
package com.sylelin.xvideo.video.trim;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylelin.xvideo.R;

public class TrimVideoGuidanceDialog_ViewBinding implements Unbinder {
  private TrimVideoGuidanceDialog target;

  private View skipView;
  private View emptyView;

  public TrimVideoGuidanceDialog_ViewBinding(TrimVideoGuidanceDialog target) {
    // Uses the dialog window's decor view as the root in which every view is looked up.
    this(target, target.getWindow().getDecorView());
  }

  public TrimVideoGuidanceDialog_ViewBinding(final TrimVideoGuidanceDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup is required, so a missing id or wrong view type makes binding fail instead of
    // leaving a field null.
    target.mTrimRangeSeekBar = Utils.findRequiredViewAsType(source, R.id.trim_range_seek_bar, "field 'mTrimRangeSeekBar'", TrimRangeSeekBar.class);
    target.mRangeSeekBarContainer = Utils.findRequiredViewAsType(source, R.id.trim_range_seek_bar_container, "field 'mRangeSeekBarContainer'", RangeSeekBarContainer.class);
    target.mLayoutStep1 = Utils.findRequiredViewAsType(source, R.id.lly_step1, "field 'mLayoutStep1'", LinearLayout.class);
    target.mLayoutStep2 = Utils.findRequiredViewAsType(source, R.id.lly_step2, "field 'mLayoutStep2'", LinearLayout.class);
    target.mLayoutStep3 = Utils.findRequiredViewAsType(source, R.id.lly_step3, "field 'mLayoutStep3'", LinearLayout.class);
    target.mTips1 = Utils.findRequiredViewAsType(source, R.id.tv_tips1, "field 'mTips1'", TextView.class);
    target.mTips2 = Utils.findRequiredViewAsType(source, R.id.tv_tips2, "field 'mTips2'", TextView.class);
    target.mTips3 = Utils.findRequiredViewAsType(source, R.id.tv_tips3, "field 'mTips3'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_skip, "field 'mSkipView' and method 'onViewClick'");
    target.mSkipView = Utils.castView(view, R.id.tv_skip, "field 'mSkipView'", TextView.class);
    skipView = view;
    // DebouncingOnClickListener ignores further clicks that come straight after one it handled, so
    // a quick double tap does not skip two steps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.mPreviewTv = Utils.findRequiredViewAsType(source, R.id.tv_trim_preview, "field 'mPreviewTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.empty_view, "method 'onViewClick'");
    emptyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TrimVideoGuidanceDialog target = this.target;
    // A second unbind throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTrimRangeSeekBar = null;
    target.mRangeSeekBarContainer = null;
    target.mLayoutStep1 = null;
    target.mLayoutStep2 = null;
    target.mLayoutStep3 = null;
    target.mTips1 = null;
    target.mTips2 = null;
    target.mTips3 = null;
    target.mSkipView = null;
    target.mPreviewTv = null;

    // Listeners are removed so the views no longer hold the dialog.
    skipView.setOnClickListener(null);
    skipView = null;
    emptyView.setOnClickListener(null);
    emptyView = null;
  }
}
