/*
 * Fills OnLineMusicFragment's three view fields from the inflated layout and sets them back to
 * null on unbind; the fragment's null checks on the refresh layout rely on that reset.
 */
package com.sylelin.xvideo.video.music;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylelin.xvideo.R;

public class OnLineMusicFragment_ViewBinding implements Unbinder {
  private OnLineMusicFragment target;

  public OnLineMusicFragment_ViewBinding(OnLineMusicFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type.
    target.mRecyclerViewOnlineMusic = Utils.findRequiredViewAsType(source, R.id.recyclerView_online_music, "field 'mRecyclerViewOnlineMusic'", RecyclerView.class);
    target.mSwipeRefreshLayoutOnlineMusic = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout_online_music, "field 'mSwipeRefreshLayoutOnlineMusic'", SwipeRefreshLayout.class);
    target.mRecyclerViewLabel = Utils.findRequiredViewAsType(source, R.id.recyclerView_label, "field 'mRecyclerViewLabel'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    OnLineMusicFragment target = this.target;
    // Unbinding works once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewOnlineMusic = null;
    target.mSwipeRefreshLayoutOnlineMusic = null;
    target.mRecyclerViewLabel = null;
  }
}
