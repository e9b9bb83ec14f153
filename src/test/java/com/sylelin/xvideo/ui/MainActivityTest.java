/*
 * Drives MainActivity through Robolectric to check the start screen, the two-tab pager, back-press
 * handling and the splash shown on return from the background. Each test builds a fresh activity
 * with start(), which runs setup and visible and then drains the main looper, so deferred start
 * work such as fragment transactions and the no-ad answer has finished before any assertion. Tab
 * clicks are followed by idle() for the same reason, and the page shown is read from the ViewPager
 * through pager(). The two background tests contrast a plain stop and restart with a stop that
 * happens while another screen of the app is being started.
 */
package com.sylelin.xvideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sylelin.xvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: MainActivity with the home page and the Me tab, the tab and back-press rules, and
 * the splash shown when the app comes back from the background.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every home tool button id; the first test requires each one to exist, be shown and have a
     * click listener, so a new tool only needs adding here.
     */
    private static final int[] TOOLS = {
            R.id.main_iv_video_remove_online, R.id.main_iv_video_remove, R.id.main_iv_edit_pic,
            R.id.main_iv_video_add_subtitle, R.id.main_iv_video_filter, R.id.main_iv_video_remove_side,
            R.id.main_iv_video_remove_middle, R.id.main_iv_video_crop_video, R.id.main_iv_video_add_bgm,
            R.id.main_iv_video_merge_video, R.id.main_iv_video_speed, R.id.main_iv_video_rotate,
            R.id.main_iv_video_reverse};

    /**
     * Runs every task queued on the main looper that is due at the current clock time, without
     * moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        idle();
        return controller;
    }

    private static ViewPager pager(MainActivity activity) {
        return activity.findViewById(R.id.main_view_pager);
    }

    @Test
    public void startShowsToolButtonsAndMeTab() {
        MainActivity activity = start().get();

        for (int id : TOOLS) {
            View tool = activity.findViewById(id);
            // The entry name as the message tells which id is missing when findViewById returns
            // null.
            assertNotNull(activity.getResources().getResourceEntryName(id), tool);
            assertTrue(tool.isShown());
            assertTrue(tool.hasOnClickListeners());
        }
        // No ad: the banner stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_banner).getVisibility());

        activity.findViewById(R.id.home_layout_me).performClick();
        idle();
        // Page 1 is the Me page and page 0 is home, as the tab test below also checks.
        assertEquals(1, pager(activity).getCurrentItem());
        assertEquals("游客", ((TextView) activity.findViewById(R.id.me_tv_login_name)).getText().toString());
        assertEquals("1.0.7", ((TextView) activity.findViewById(R.id.tv_version_value)).getText().toString());
        // Without a login the avatar is INVISIBLE rather than GONE, so it still takes up its
        // space.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.me_iv_avatar).getVisibility());
        for (int id : new int[]{R.id.me_layout_feedback, R.id.me_layout_setting, R.id.layout_privacy_policy, R.id.layout_user_protocol}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void tabsSwitchPagesAndHighlightTheSelectedTab() {
        MainActivity activity = start().get();
        // The colors are resolved from resources: the selected tab must use colorPrimary and the
        // other one textColorNor.
        int selected = activity.getColor(R.color.colorPrimary);
        int normal = activity.getColor(R.color.textColorNor);
        TextView home = activity.findViewById(R.id.home_tv_home);
        TextView me = activity.findViewById(R.id.home_tv_me);
        // Only the home and me tabs are offered.
        assertEquals(View.GONE, activity.findViewById(R.id.home_layout_works).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.home_layout_act).getVisibility());

        activity.findViewById(R.id.home_layout_me).performClick();
        idle();
        assertEquals(1, pager(activity).getCurrentItem());
        assertEquals(selected, me.getCurrentTextColor());
        assertEquals(normal, home.getCurrentTextColor());

        activity.findViewById(R.id.home_layout_home).performClick();
        idle();
        assertEquals(0, pager(activity).getCurrentItem());
        assertEquals(selected, home.getCurrentTextColor());
        assertEquals(normal, me.getCurrentTextColor());
    }

    @Test
    public void backOnMeGoesHomeAndOnHomeNeedsASecondPressWithinTwoSeconds() throws InterruptedException {
        MainActivity activity = start().get();
        activity.findViewById(R.id.home_layout_me).performClick();
        idle();

        // On the Me page, back switches to page 0 and keeps the activity open.
        activity.onBackPressed();
        assertEquals(0, pager(activity).getCurrentItem());
        assertFalse(activity.isFinishing());

        // On home, the first press only shows the hint toast and opens the two-second window.
        activity.onBackPressed();
        assertEquals("再按一次即可退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Too late (MainActivity reads the wall clock): the hint shows again and the window
        // starts anew.
        Thread.sleep(2100);
        // Clearing the recorded toasts makes the next assertion prove that a new toast was shown,
        // not the earlier one.
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals("再按一次即可退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A second press inside the new window finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returnFromBackgroundShowsSplashWhichFinishesWithNoAd() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.home_layout_me).performClick();
        idle();

        // Pause then stop sends the app to the background; restart, start and resume bring it
        // back, and that is what makes MainActivity start the splash.
        controller.pause().stop();
        controller.restart().start().resume();
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertNotNull(splash);
        assertEquals(SplashAdActivity.class.getName(), splash.getComponent().getClassName());

        // The splash is built from the exact intent MainActivity sent, so any extras it passes
        // take effect.
        ActivityController<SplashAdActivity> splashController = Robolectric.buildActivity(SplashAdActivity.class, splash).setup();
        idle();
        // With no ad, the splash finishes itself once the looper drains.
        assertTrue(splashController.get().isFinishing());
        // The screen under it is as it was.
        assertEquals(1, pager(activity).getCurrentItem());
    }

    @Test
    public void anotherScreenOfTheAppCoveringMainShowsNoSplash() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();

        // Main is paused first so the other screen's setup overlaps its stop, as a real navigation
        // would.
        controller.pause();
        // The covering screen starts before Main stops, so the app never leaves the foreground.
        ActivityController<SplashAdActivity> other = Robolectric.buildActivity(SplashAdActivity.class).setup();
        controller.stop();
        // The covering screen is torn down completely before Main comes back.
        other.pause().stop().destroy();
        controller.restart().start().resume();

        // Null means Main started nothing when it resumed.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
