/*
 * Binds a speed-edit dialog's views and click handlers onto the dialog's own fields, in the form
 * Butter Knife generates. The constructor looks up thirteen views by id under a root view and
 * assigns them straight into the dialog. It then wires the cancel, confirm and close views to one
 * shared onViewClick handler. Those three views are kept in fields so unbind can detach their
 * listeners, and unbind clears every reference it set.
 */
package com.sylelin.xvideo.video.speed;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.ui.settings.ShakeSensitivitySeekbar;
import com.sylelin.xvideo.widget.numberpicker.CustomNumberPicker;

public class ChangeSpeedEditDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the bindings as already cleared.
   */
  private ChangeSpeedEditDialog target;

  private View cancelView;

  private View closeView;

  private View confirmView;

  public ChangeSpeedEditDialog_ViewBinding(ChangeSpeedEditDialog target) {
    // Uses the dialog window's decor view as the search root, so every bound id must exist in the
    // dialog's content.
    this(target, target.getWindow().getDecorView());
  }

  public ChangeSpeedEditDialog_ViewBinding(final ChangeSpeedEditDialog target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent or the view has another type, and the quoted
    // text names the field in that error.
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mSeekBar'", ShakeSensitivitySeekbar.class);
    target.mSpeedTextView = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'mSpeedTextView'", TextView.class);
    target.mStartHourPicker = Utils.findRequiredViewAsType(source, R.id.number_start_hour, "field 'mStartHourPicker'", CustomNumberPicker.class);
    target.mStartMinutePicker = Utils.findRequiredViewAsType(source, R.id.number_start_minute, "field 'mStartMinutePicker'", CustomNumberPicker.class);
    target.mStartSecondPicker = Utils.findRequiredViewAsType(source, R.id.number_start_second, "field 'mStartSecondPicker'", CustomNumberPicker.class);
    target.mStartSecondDecimalPicker = Utils.findRequiredViewAsType(source, R.id.number_start_second_decimal, "field 'mStartSecondDecimalPicker'", CustomNumberPicker.class);
    target.mEndHourPicker = Utils.findRequiredViewAsType(source, R.id.number_end_hour, "field 'mEndHourPicker'", CustomNumberPicker.class);
    target.mEndMinutePicker = Utils.findRequiredViewAsType(source, R.id.number_end_minute, "field 'mEndMinutePicker'", CustomNumberPicker.class);
    target.mEndSecondPicker = Utils.findRequiredViewAsType(source, R.id.number_end_second, "field 'mEndSecondPicker'", CustomNumberPicker.class);
    target.mEndSecondDecimalPicker = Utils.findRequiredViewAsType(source, R.id.number_end_second_decimal, "field 'mEndSecondDecimalPicker'", CustomNumberPicker.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTextView'", TextView.class);
    target.mStartTimeTextView = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'mStartTimeTextView'", TextView.class);
    target.mEndTimeTextView = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'mEndTimeTextView'", TextView.class);
    View view;
    // All three listeners call the same onViewClick, so that method must tell cancel, confirm and
    // close apart by the clicked view.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClick'");
    cancelView = view;
    // The debouncing listener ignores clicks arriving right after one it accepted, so a quick
    // double tap reaches the dialog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onViewClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_close, "method 'onViewClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ChangeSpeedEditDialog target = this.target;
    // A second unbind throws instead of passing silently, since the first one already nulled
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSeekBar = null;
    target.mSpeedTextView = null;
    target.mStartHourPicker = null;
    target.mStartMinutePicker = null;
    target.mStartSecondPicker = null;
    target.mStartSecondDecimalPicker = null;
    target.mEndHourPicker = null;
    target.mEndMinutePicker = null;
    target.mEndSecondPicker = null;
    target.mEndSecondDecimalPicker = null;
    target.mTitleTextView = null;
    target.mStartTimeTextView = null;
    target.mEndTimeTextView = null;

    // Removing the listeners drops the anonymous classes' hold on the dialog, which they capture
    // as target.
    cancelView.setOnClickListener(null);
    cancelView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
