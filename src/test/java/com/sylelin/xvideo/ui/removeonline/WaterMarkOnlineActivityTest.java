/*
 * Tests the link watermark screen end to end under Robolectric: share text, either typed into the
 * input or found on the clipboard, is cut down to its link and then parsed. RxJava's io scheduler
 * is replaced by a trampoline before each test so the parse work runs on the calling thread, and
 * all hooks are reset afterwards. The clipboard check runs one second after resume, so open()
 * moves the paused main looper past that delay before it returns. Every parse here is expected to
 * end with the failure toast.
 */
package com.sylelin.xvideo.ui.removeonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.popup.LinkDiscoveryWatermarkPopup;
import com.sylelin.xvideo.ui.MainActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Link watermark removal: the link from typed share text or from the clipboard popup is parsed;
 * without the packed parser (assets/cfg.pak) the parse ends in the failure toast.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterMarkOnlineActivityTest {
    private static final String SHARE_TEXT = "7.92 复制打开抖音，看看【小猫的作品】 https://v.douyin.com/iRNBho6u/ 复制此链接，打开Dou音搜索";
    private static final String LINK = "https://v.douyin.com/iRNBho6u/";

    @Before
    public void runIoWorkInline() {
        // Trampoline runs each task at once on the current thread, so work subscribed on io
        // finishes inside the click and the following idle() delivers its result.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void resetRx() {
        // Restores every scheduler hook so the override does not leak into other test classes
        // running in the same JVM.
        RxJavaPlugins.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<WaterMarkOnlineActivity> open(String clipboardText) {
        // Null leaves the clipboard alone, for tests that type the text instead.
        if (clipboardText != null) {
            ClipboardManager clipboard = (ClipboardManager) org.robolectric.RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("share", clipboardText));
        }
        ActivityController<WaterMarkOnlineActivity> controller = Robolectric.buildActivity(WaterMarkOnlineActivity.class).setup();
        // The clipboard is read one second after resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return controller;
    }

    private static LinkDiscoveryWatermarkPopup popup(WaterMarkOnlineActivity activity) {
        // The popup is looked up by its tag, the simple class name; null means it was never shown
        // or has been dismissed.
        return (LinkDiscoveryWatermarkPopup) activity.getSupportFragmentManager()
                .findFragmentByTag(LinkDiscoveryWatermarkPopup.class.getSimpleName());
    }

    @Test
    public void sharedTextFromHomeLinkButtonIsParsedAndFailsWithoutThePackedParser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.main_iv_video_remove_online).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WaterMarkOnlineActivity.class.getName(), intent.getComponent().getClassName());

        WaterMarkOnlineActivity activity = Robolectric.buildActivity(WaterMarkOnlineActivity.class, intent).setup().get();
        idle();
        ((EditText) activity.findViewById(R.id.watermark_input_url)).setText(SHARE_TEXT);
        activity.findViewById(R.id.watermark_input_parse).performClick();
        idle();

        assertEquals("解析失败", ShadowToast.getTextOfLatestToast());
        // A failed parse leaves no video info behind.
        assertNull(activity.getMVideoInfo2());
    }

    @Test
    public void textWithoutLinkShowsNoLinkFound() {
        WaterMarkOnlineActivity activity = open(null).get();
        ((EditText) activity.findViewById(R.id.watermark_input_url)).setText("没有链接的文字");
        activity.findViewById(R.id.watermark_input_parse).performClick();
        idle();

        // Text without any URL stops before parsing, with the no-link toast.
        assertEquals("未找到分享链接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clipboardLinkOpensPopupWhoseParseStartsTheParse() {
        ActivityController<WaterMarkOnlineActivity> controller = open(SHARE_TEXT);
        WaterMarkOnlineActivity activity = controller.get();
        LinkDiscoveryWatermarkPopup popup = popup(activity);
        assertNotNull(popup);
        // The whole clipboard text is copied into the input as it is, while the popup shows only
        // the extracted link.
        assertEquals(SHARE_TEXT, ((EditText) activity.findViewById(R.id.watermark_input_url)).getText().toString());
        TextView url = popup.requireView().findViewById(R.id.link_discovery_tv_url);
        assertEquals(LINK, url.getText().toString());

        // A newer link while the popup is open reaches it as UpdateUrlEvent.
        String newer = "https://v.kuaishou.com/abc123";
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("share", newer));
        // Pausing and resuming schedules the clipboard check again; the idleFor below lets it run.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(newer, url.getText().toString());

        popup.requireView().findViewById(R.id.link_discovery_tv_parse).performClick();
        idle();
        // Tapping parse dismisses the popup and runs the same parse, which fails here.
        assertNull(popup(activity));
        assertEquals("解析失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clipboardLinkThatIsNoShortVideoOpensNoPopup() {
        WaterMarkOnlineActivity activity = open("https://www.example.com/video/1").get();

        // A link of an unknown service is ignored: no popup appears and the input stays empty.
        assertNull(popup(activity));
        assertEquals("", ((EditText) activity.findViewById(R.id.watermark_input_url)).getText().toString());
    }
}
