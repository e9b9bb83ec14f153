/*
 * Fills the two view fields of RecyclerEmptyView by looking up required children by id in a source
 * view, and clears them on unbind. The constructor binds; unbind may run once.
 */
package com.sylelin.xvideo.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylelin.xvideo.R;

public class RecyclerEmptyView_ViewBinding implements Unbinder {
  private RecyclerEmptyView target;

  public RecyclerEmptyView_ViewBinding(RecyclerEmptyView target) {
    // The target itself is used as the root searched for the ids.
    this(target, target);
  }

  public RecyclerEmptyView_ViewBinding(RecyclerEmptyView target, View source) {
    this.target = target;

    target.mIvEmptyView = Utils.findRequiredViewAsType(source, R.id.iv_empty_view, "field 'mIvEmptyView'", ImageView.class);
    target.mTvEmptyView = Utils.findRequiredViewAsType(source, R.id.tv_empty_view, "field 'mTvEmptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    RecyclerEmptyView target = this.target;
    // A second unbind fails here because the first set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvEmptyView = null;
    target.mTvEmptyView = null;
  }
}
