/*
 * Binds VideoEditWithPlayerActivity's view fields and its click handling. The back, text-save and
 * icon-save views all forward clicks to the activity's single onViewClicked, which receives the
 * clicked view. The binding keeps its own references to those three views so unbind can detach
 * their listeners after clearing the fields.
 */
package com.sylelin.xvideo.video;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.ui.video.player.VideoEditPlayer;

public class VideoEditWithPlayerActivity_ViewBinding implements Unbinder {
  private VideoEditWithPlayerActivity target;

  /**
   * Held only so unbind can remove the listener. tv_save and iv_save have no field on the
   * activity, so this binding is the sole holder of those references.
   */
  private View ivBackView;

  private View tvSaveView;

  private View ivSaveView;

  @UiThread
  public VideoEditWithPlayerActivity_ViewBinding(VideoEditWithPlayerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The target is final because the anonymous listeners created below capture it.
   */
  @UiThread
  public VideoEditWithPlayerActivity_ViewBinding(final VideoEditWithPlayerActivity target,
      View source) {
    this.target = target;

    View view;
    // iv_back needs both a field and a listener. It is therefore fetched once as a plain View,
    // then cast for the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onViewClicked'");
    target.mIvBack = Utils.castView(view, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    ivBackView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks and calls doClick for accepted
    // ones. Passing the clicked view lets onViewClicked tell the three buttons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mEditVideoToolsPanel = Utils.findRequiredViewAsType(source, R.id.edit_video_tools_panel, "field 'mEditVideoToolsPanel'", FrameLayout.class);
    target.mEditVideoLoading = Utils.findRequiredViewAsType(source, R.id.edit_video_loading, "field 'mEditVideoLoading'", FrameLayout.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRootView'", FrameLayout.class);
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", FrameLayout.class);
    // VideoEditPlayer and VideoEditSavingView are custom views, so the layout ids must be declared
    // with exactly these classes or the cast fails.
    target.mVideoEditPlayer = Utils.findRequiredViewAsType(source, R.id.edit_video_player, "field 'mVideoEditPlayer'", VideoEditPlayer.class);
    target.mSavingAnimView = Utils.findRequiredViewAsType(source, R.id.save_anim_view, "field 'mSavingAnimView'", VideoEditSavingView.class);
    // No field is bound for tv_save; only the click listener is attached.
    view = Utils.findRequiredView(source, R.id.tv_save, "method 'onViewClicked'");
    tvSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_save, "method 'onViewClicked'");
    ivSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoEditWithPlayerActivity target = this.target;
    // A second unbind throws because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvBack = null;
    target.mTvTitle = null;
    target.mToolbar = null;
    target.mEditVideoToolsPanel = null;
    target.mEditVideoLoading = null;
    target.mRootView = null;
    target.mTitleBar = null;
    target.mVideoEditPlayer = null;
    target.mSavingAnimView = null;

    // Listeners are removed after the fields are cleared. This prevents a later click from calling
    // onViewClicked on an activity whose bound fields are now null.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvSaveView.setOnClickListener(null);
    tvSaveView = null;
    ivSaveView.setOnClickListener(null);
    ivSaveView = null;
  }
}
