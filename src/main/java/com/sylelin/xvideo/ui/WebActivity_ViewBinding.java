/*
 * Finds WebActivity's single FrameLayout container by id and assigns it to mWebContain, then
 * clears that field on unbind, throwing if unbind is called twice.
 */
package com.sylelin.xvideo.ui;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylelin.xvideo.R;

public class WebActivity_ViewBinding implements Unbinder {
  private WebActivity target;

  public WebActivity_ViewBinding(WebActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WebActivity_ViewBinding(WebActivity target, View source) {
    this.target = target;

    target.mWebContain = Utils.findRequiredViewAsType(source, R.id.web_contain, "field 'mWebContain'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    WebActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebContain = null;
  }
}
