/*
 * ButterKnife binder for FourShareView. Its constructor looks up the two image views and the three
 * click frames in the source view, writes the image views into the target's fields, and routes
 * every frame's clicks to target.onViewClicked. unbind reverses all of this by clearing the fields
 * and detaching each click listener, and it can succeed only once.
 */
package com.sylelin.xvideo.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylelin.xvideo.R;

public class FourShareView_ViewBinding implements Unbinder {
  private FourShareView target;

  private View flShare1View;

  private View flShare2View;

  private View flShareMoreView;

  public FourShareView_ViewBinding(FourShareView target) {
    // With one argument, the target view itself is the tree searched for the ids.
    this(target, target);
  }

  public FourShareView_ViewBinding(final FourShareView target, View source) {
    this.target = target;

    View view;
    // The quoted descriptions are used only in the error ButterKnife raises when a required id is
    // not found.
    target.mIvShare1 = Utils.findRequiredViewAsType(source, R.id.iv_share_1, "field 'mIvShare1'", ImageView.class);
    target.mIvShare2 = Utils.findRequiredViewAsType(source, R.id.iv_share_2, "field 'mIvShare2'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.fl_share_1, "method 'onViewClicked'");
    flShare1View = view;
    // The debouncing listener suppresses rapid repeated clicks before it forwards the view to
    // onViewClicked, which switches on the view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_share_2, "method 'onViewClicked'");
    flShare2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_share_more, "method 'onViewClicked'");
    flShareMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FourShareView target = this.target;
    // A null target means the bindings were already cleared, so a second unbind throws instead of
    // touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvShare1 = null;
    target.mIvShare2 = null;

    // The listeners are removed through the saved frame references because each anonymous listener
    // captures the target.
    flShare1View.setOnClickListener(null);
    flShare1View = null;
    flShare2View.setOnClickListener(null);
    flShare2View = null;
    flShareMoreView.setOnClickListener(null);
    flShareMoreView = null;
  }
}
