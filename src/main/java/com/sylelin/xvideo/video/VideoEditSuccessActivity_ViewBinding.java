/*
 * Binds the view fields of VideoEditSuccessActivity to views looked up by id under a root view,
 * and clears them again on unbind. The one-argument constructor passes the window's decor view to
 * the two-argument one. The two-argument constructor fills every field in one pass and sets no
 * listeners. unbind hands the fields back as null and can run only once per binding.
 */
package com.sylelin.xvideo.video;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylelin.xvideo.R;
import com.zentetec.common.ui.widget.ripple.RippleImageView;

/**
 * Keeps the activity only between construction and unbind. A null target afterwards is what marks
 * the bindings as cleared.
 */
public class VideoEditSuccessActivity_ViewBinding implements Unbinder {
  private VideoEditSuccessActivity target;

  /**
   * Searches the whole window, so the activity's content view must already hold every id below. If
   * any id is absent, construction fails.
   */
  @UiThread
  public VideoEditSuccessActivity_ViewBinding(VideoEditSuccessActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The source can be any view whose subtree holds all the ids, such as an inflated layout, not
   * only the decor view.
   */
  @UiThread
  public VideoEditSuccessActivity_ViewBinding(VideoEditSuccessActivity target, View source) {
    this.target = target;

    // Each ButterKnife lookup throws IllegalStateException naming the field when its id is absent
    // or the view is not of the given class. Removing or retyping any of these views in the layout
    // therefore breaks the activity as soon as the binding is created.
    target.mTitleName = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleName'", TextView.class);
    target.mVideoThumbView = Utils.findRequiredViewAsType(source, R.id.video_thumb_view, "field 'mVideoThumbView'", ImageView.class);
    target.mVideoDuration = Utils.findRequiredViewAsType(source, R.id.video_duration, "field 'mVideoDuration'", TextView.class);
    target.mNameEdit = Utils.findRequiredViewAsType(source, R.id.edit_name, "field 'mNameEdit'", EditText.class);
    target.mLengthText = Utils.findRequiredViewAsType(source, R.id.tv_length, "field 'mLengthText'", TextView.class);
    target.mShareLayout = Utils.findRequiredViewAsType(source, R.id.lly_share, "field 'mShareLayout'", LinearLayout.class);
    target.mShareAppIcon1 = Utils.findRequiredViewAsType(source, R.id.share_app1_icon, "field 'mShareAppIcon1'", ImageView.class);
    target.mShareAppIcon2 = Utils.findRequiredViewAsType(source, R.id.share_app2_icon, "field 'mShareAppIcon2'", ImageView.class);
    target.mShareAppIcon3 = Utils.findRequiredViewAsType(source, R.id.share_app3_icon, "field 'mShareAppIcon3'", ImageView.class);
    target.mShareApp1 = Utils.findRequiredViewAsType(source, R.id.share_app1, "field 'mShareApp1'", LinearLayout.class);
    target.mShareApp2 = Utils.findRequiredViewAsType(source, R.id.share_app2, "field 'mShareApp2'", LinearLayout.class);
    target.mShareApp3 = Utils.findRequiredViewAsType(source, R.id.share_app3, "field 'mShareApp3'", LinearLayout.class);
    target.mTvShareTitle = Utils.findRequiredViewAsType(source, R.id.tv_share_title, "field 'mTvShareTitle'", TextView.class);
    target.mBtnContinue = Utils.findRequiredViewAsType(source, R.id.btn_continue, "field 'mBtnContinue'", Button.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", RippleImageView.class);
    // tv_save is cast to RippleImageView like the other ripple buttons, so the layout must declare
    // it as that widget even though the field name suggests text.
    target.tvSave = Utils.findRequiredViewAsType(source, R.id.tv_save, "field 'tvSave'", RippleImageView.class);
    target.ivSave = Utils.findRequiredViewAsType(source, R.id.iv_save, "field 'ivSave'", RippleImageView.class);
    // Toolbar here is the AndroidX class, so the layout must use the AndroidX toolbar for the cast
    // to succeed.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.cancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'cancel'", RippleImageView.class);
    target.num = Utils.findRequiredViewAsType(source, R.id.num, "field 'num'", TextView.class);
    target.superscript = Utils.findRequiredViewAsType(source, R.id.superscript, "field 'superscript'", ImageView.class);
    target.numLayout = Utils.findRequiredViewAsType(source, R.id.num_layout, "field 'numLayout'", RelativeLayout.class);
    target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", RippleImageView.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", RippleImageView.class);
    target.checkedTopPanel = Utils.findRequiredViewAsType(source, R.id.checked_top_panel, "field 'checkedTopPanel'", LinearLayout.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", FrameLayout.class);
    target.playBtn = Utils.findRequiredViewAsType(source, R.id.play_btn, "field 'playBtn'", ImageView.class);
    target.videoCard = Utils.findRequiredViewAsType(source, R.id.video_card, "field 'videoCard'", FrameLayout.class);
    target.shareAppMore = Utils.findRequiredViewAsType(source, R.id.share_app_more, "field 'shareAppMore'", ImageView.class);
  }

  /**
   * Must be called at most once. The activity's fields are unusable after it returns.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is cleared before the activity's fields are
    // touched, so any second call reaches the guard and throws.
    VideoEditSuccessActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field means no view stays reachable through the activity's bound fields. Code
    // that runs after unbind and reads them gets null.
    target.mTitleName = null;
    target.mVideoThumbView = null;
    target.mVideoDuration = null;
    target.mNameEdit = null;
    target.mLengthText = null;
    target.mShareLayout = null;
    target.mShareAppIcon1 = null;
    target.mShareAppIcon2 = null;
    target.mShareAppIcon3 = null;
    target.mShareApp1 = null;
    target.mShareApp2 = null;
    target.mShareApp3 = null;
    target.mTvShareTitle = null;
    target.mBtnContinue = null;
    target.ivBack = null;
    target.tvSave = null;
    target.ivSave = null;
    target.toolbar = null;
    target.cancel = null;
    target.num = null;
    target.superscript = null;
    target.numLayout = null;
    target.share = null;
    target.delete = null;
    target.checkedTopPanel = null;
    target.titleBar = null;
    target.playBtn = null;
    target.videoCard = null;
    target.shareAppMore = null;
  }
}
