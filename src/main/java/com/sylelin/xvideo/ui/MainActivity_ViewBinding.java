/*
 * Finds each view of MainActivity's layout by id and assigns it to the matching field, then clears
 * those fields on unbind. ButterKnife.bind(this) in MainActivity.onCreate builds this binder with
 * the activity, and the returned Unbinder is what onDestroy calls.
 */
package com.sylelin.xvideo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.widget.NoScrollViewPager;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * The activity being filled; unbind sets it to null, which marks the binding as spent.
   */
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's content can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is not found or the view is not of the given class,
    // and the quoted field name goes into that error message.
    target.mainViewPager = Utils.findRequiredViewAsType(source, R.id.main_view_pager, "field 'mainViewPager'", NoScrollViewPager.class);
    target.homeIvHome = Utils.findRequiredViewAsType(source, R.id.home_iv_home, "field 'homeIvHome'", ImageView.class);
    target.homeTvHome = Utils.findRequiredViewAsType(source, R.id.home_tv_home, "field 'homeTvHome'", TextView.class);
    target.homeLayoutHome = Utils.findRequiredViewAsType(source, R.id.home_layout_home, "field 'homeLayoutHome'", LinearLayout.class);
    target.homeIvAct = Utils.findRequiredViewAsType(source, R.id.home_iv_act, "field 'homeIvAct'", ImageView.class);
    target.homeLayoutAct = Utils.findRequiredViewAsType(source, R.id.home_layout_act, "field 'homeLayoutAct'", LinearLayout.class);
    target.homeIvWorks = Utils.findRequiredViewAsType(source, R.id.home_iv_works, "field 'homeIvWorks'", ImageView.class);
    target.homeTvWorks = Utils.findRequiredViewAsType(source, R.id.home_tv_works, "field 'homeTvWorks'", TextView.class);
    target.homeLayoutWorks = Utils.findRequiredViewAsType(source, R.id.home_layout_works, "field 'homeLayoutWorks'", LinearLayout.class);
    target.homeIvMe = Utils.findRequiredViewAsType(source, R.id.home_iv_me, "field 'homeIvMe'", ImageView.class);
    target.homeTvMe = Utils.findRequiredViewAsType(source, R.id.home_tv_me, "field 'homeTvMe'", TextView.class);
    target.homeLayoutMe = Utils.findRequiredViewAsType(source, R.id.home_layout_me, "field 'homeLayoutMe'", LinearLayout.class);
    target.homeLayoutBottom = Utils.findRequiredViewAsType(source, R.id.home_layout_bottom, "field 'homeLayoutBottom'", LinearLayout.class);
    target.mainIvFloatAct = Utils.findRequiredViewAsType(source, R.id.main_iv_float_act, "field 'mainIvFloatAct'", ImageView.class);
    target.mainIvFloatActClose = Utils.findRequiredViewAsType(source, R.id.main_iv_float_act_close, "field 'mainIvFloatActClose'", ImageView.class);
    target.mainLayoutFloatAct = Utils.findRequiredViewAsType(source, R.id.main_layout_float_act, "field 'mainLayoutFloatAct'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind fails here rather than silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once cleared, any MainActivity code that touches these fields would hit a
    // NullPointerException, so nothing may use them after onDestroy.
    target.mainViewPager = null;
    target.homeIvHome = null;
    target.homeTvHome = null;
    target.homeLayoutHome = null;
    target.homeIvAct = null;
    target.homeLayoutAct = null;
    target.homeIvWorks = null;
    target.homeTvWorks = null;
    target.homeLayoutWorks = null;
    target.homeIvMe = null;
    target.homeTvMe = null;
    target.homeLayoutMe = null;
    target.homeLayoutBottom = null;
    target.mainIvFloatAct = null;
    target.mainIvFloatActClose = null;
    target.mainLayoutFloatAct = null;
  }
}
