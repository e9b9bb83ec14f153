/*
 * Hosts a two-page pager, home first and me second, under a bottom tab bar, and keeps the tab
 * icons and text colours matched to the selected page. onCreate must bind the views before
 * setUpViewPager and bindClickListeners run, because both use the bound fields. A tab tap jumps
 * the pager to a page, and the page-change listener then restyles the tabs and plays a scale
 * animation on the chosen icon. Back presses go first to the video player, then return to page 0,
 * then need a second press within two seconds to exit.
 */
package com.sylelin.xvideo.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.jzvd.JzvdStd;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.adapter.MyFragmentViewPagerAdapter;
import com.sylelin.xvideo.base.BaseActivity;
import com.sylelin.xvideo.ui.home.HomeFragment;
import com.sylelin.xvideo.ui.me.MeFragment;
import com.sylelin.xvideo.utils.ToastUtils;
import com.sylelin.xvideo.widget.NoScrollViewPager;

/**
 * 主页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private Unbinder bind;
    @BindView(R.id.main_view_pager)
    NoScrollViewPager mainViewPager;
    @BindView(R.id.home_iv_home)
    ImageView homeIvHome;
    @BindView(R.id.home_tv_home)
    TextView homeTvHome;
    @BindView(R.id.home_layout_home)
    LinearLayout homeLayoutHome;
    @BindView(R.id.home_iv_act)
    ImageView homeIvAct;
    @BindView(R.id.home_layout_act)
    LinearLayout homeLayoutAct;
    @BindView(R.id.home_iv_works)
    ImageView homeIvWorks;
    @BindView(R.id.home_tv_works)
    TextView homeTvWorks;
    @BindView(R.id.home_layout_works)
    LinearLayout homeLayoutWorks;
    @BindView(R.id.home_iv_me)
    ImageView homeIvMe;
    @BindView(R.id.home_tv_me)
    TextView homeTvMe;
    @BindView(R.id.home_layout_me)
    LinearLayout homeLayoutMe;
    @BindView(R.id.home_layout_bottom)
    LinearLayout homeLayoutBottom;
    @BindView(R.id.main_iv_float_act)
    ImageView mainIvFloatAct;
    @BindView(R.id.main_iv_float_act_close)
    ImageView mainIvFloatActClose;
    @BindView(R.id.main_layout_float_act)
    ConstraintLayout mainLayoutFloatAct;

    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first press always shows the hint, since the current time minus 0 is far above 2000.
     */
    private long backTime = 0;//判断是否再按一次返回键退出应用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bind = ButterKnife.bind(this);

        setTransparentStatus();
        setUpViewPager();
        bindClickListeners();

    }

    /**
     * Pager positions follow the addFragments order, home at 0 and me at 1, and onPageSelected and
     * onClick depend on these indices. The listener is added after setCurrentItem(0), so the
     * starting tab look comes from the layout.
     */
    private void setUpViewPager() {
        HomeFragment homeFragment = HomeFragment.newInstance();
        MeFragment meFragment = MeFragment.newInstance();
        MyFragmentViewPagerAdapter homeViewpagerAdapter = new MyFragmentViewPagerAdapter(getSupportFragmentManager());

        homeViewpagerAdapter.addFragments(homeFragment, meFragment);
        mainViewPager.setAdapter(homeViewpagerAdapter);
        mainViewPager.setCurrentItem(0);
        mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each case sets all three tabs, including works, which has no page, so whichever
                // tab was lit before is always reset.
                switch (i) {
                    case 0:
                        homeIvHome.setImageResource(R.mipmap.ic_home_sel);
                        homeTvHome.setTextColor(getResources().getColor(R.color.colorPrimary));
                        homeIvWorks.setImageResource(R.mipmap.icon_works_nor);
                        homeTvWorks.setTextColor(getResources().getColor(R.color.textColorNor));
                        homeIvMe.setImageResource(R.mipmap.icon_me_nor);
                        homeTvMe.setTextColor(getResources().getColor(R.color.textColorNor));
                        menuAnim(homeIvHome);
                        break;
                    case 1:
                        homeIvHome.setImageResource(R.mipmap.ic_home_nor);
                        homeTvHome.setTextColor(getResources().getColor(R.color.textColorNor));
                        homeIvWorks.setImageResource(R.mipmap.icon_works_nor);
                        homeTvWorks.setTextColor(getResources().getColor(R.color.textColorNor));
                        homeIvMe.setImageResource(R.mipmap.icon_me_sel);
                        homeTvMe.setTextColor(getResources().getColor(R.color.colorPrimary));
                        menuAnim(homeIvMe);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * 菜单图标以缩放动画的形式出现
     */
    private void menuAnim(ImageView v) {
        // Scales from half to full size around the icon's centre; the overshoot interpolator with
        // tension 1.1 lets it pass full size briefly before settling over 300 ms.
        ScaleAnimation animation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setRepeatCount(0);
        animation.setInterpolator(new OvershootInterpolator(1.1f));
        v.startAnimation(animation);
    }

    /**
     * Act, works and the floating panel get listeners but are hidden here, and onClick has no case
     * for them, so only the home and me tabs change the page.
     */
    private void bindClickListeners() {
        homeLayoutHome.setOnClickListener(this);
        homeLayoutWorks.setOnClickListener(this);
        homeLayoutMe.setOnClickListener(this);
        homeLayoutAct.setOnClickListener(this);
        mainIvFloatActClose.setOnClickListener(this);
        mainIvFloatAct.setOnClickListener(this);

        homeLayoutAct.setVisibility(View.GONE);
        homeLayoutWorks.setVisibility(View.GONE);

        //默认隐藏
        mainLayoutFloatAct.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any JzvdStd playback once the activity leaves the foreground.
        JzvdStd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // True means the player used the press itself, so the page and exit logic are skipped.
        if (JzvdStd.backPress()) {
            return;
        }
        int currentItem = mainViewPager.getCurrentItem();
        if (currentItem != 0) {
            mainViewPager.setCurrentItem(0);
        } else {
            //再按一次退出应用
            long currentTime = System.currentTimeMillis();
            // Example: presses at 10000 and 11500 ms; the first stores 10000 and shows the hint,
            // the second differs by 1500, which is not above 2000, so the app exits. A second
            // press at 12500 would only restart the window.
            if ((currentTime - backTime) > 2000) {
                backTime = currentTime;
                ToastUtils.showShort("再按一次即可退出应用");
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_layout_home:
                // No smooth scroll, so the jump is immediate; onPageSelected still fires when the
                // page changes and does the restyling, while tapping the current tab changes
                // nothing.
                mainViewPager.setCurrentItem(0, false);
                break;
            case R.id.home_layout_me:
                mainViewPager.setCurrentItem(1, false);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // unbind clears every bound view field, and a second call would throw, as
        // MainActivity_ViewBinding.unbind shows, so it runs once here before super.onDestroy.
        if (bind != null) {
            bind.unbind();
        }
        super.onDestroy();
    }


}
