/*
 * Checks each row of the Me tab by tapping it in a fresh MainActivity, taking the intent the tap
 * starts and building the target screen from that intent. tapMeRow does the tap and returns the
 * intent. open checks the target class and starts the screen. assertShowsShippedPage checks that a
 * legal screen loads its page from assets and closes on back. The feedback test covers both the
 * empty-input toast and the path where filled text goes out through a share chooser.
 */
package com.sylelin.xvideo.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sylelin.xvideo.FeedbackActivity;
import com.sylelin.xvideo.PrivacyPolicyActivity;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.UserProtocolActivity;
import com.sylelin.xvideo.ui.MainActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The Me tab rows: feedback, settings, privacy policy and user agreement.
 */
@RunWith(RobolectricTestRunner.class)
public class MeRowsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the Me tab and returns the screen it starts. */
    private static Intent tapMeRow(int rowId) {
        // A new MainActivity on every call, so intents from earlier taps never turn up in
        // getNextStartedActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.home_layout_me).performClick();
        idle();
        // No idle follows the row click, so the started intent must already be recorded once the
        // click returns.
        main.findViewById(rowId).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap's intent can be taken
        // only once.
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails early if the row opened a different screen from the one about to be built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The legal screen shows its page shipped in assets, and back leaves it. */
    private static void assertShowsShippedPage(Activity activity, String asset, String title) throws Exception {
        FrameLayout contain = activity.findViewById(R.id.web_contain);
        // Expects the WebView to be the container's first child; any other view placed before it
        // breaks this cast.
        WebView webView = (WebView) contain.getChildAt(0);
        // The Robolectric WebView does not render anything; its shadow only records the URL, so
        // this checks what was asked to load.
        assertEquals("file:///android_asset/" + asset, shadowOf(webView).getLastLoadedUrl());
        // The asset is read directly to confirm the shipped file carries the expected h1 heading,
        // since the WebView shadow never parses it.
        try (InputStream in = activity.getAssets().open(asset)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>" + title + "</h1>"));
        }
        // Back goes through the page first (no history here), then leaves the screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Sending both the down and the up event makes a full press, whichever half the screen's
        // key handling reacts to.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackHandsTheTextOnAndAsksForTextWhenEmpty() {
        FeedbackActivity activity = open(FeedbackActivity.class, tapMeRow(R.id.me_layout_feedback));

        // With empty content the screen must show a toast and start nothing.
        activity.findViewById(R.id.feedback_tv_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.feedback_et_content)).setText("保存太慢");
        activity.findViewById(R.id.feedback_tv_submit).performClick();
        // The text is handed to the system share sheet: a chooser wrapping an ACTION_SEND intent
        // whose EXTRA_TEXT is the typed content.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("保存太慢", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingsShowsVersionAndOpensTheLegalScreens() {
        SettingActivity activity = open(SettingActivity.class, tapMeRow(R.id.me_layout_setting));

        assertEquals("版本号 1.0.7", ((TextView) activity.findViewById(R.id.setting_tv_version)).getText().toString());
        // The logout row is GONE in this state.
        assertEquals(View.GONE, activity.findViewById(R.id.setting_tv_logout).getVisibility());
        activity.findViewById(R.id.setting_layout_privacy).performClick();
        // Each getNextStartedActivity consumes its intent, so the check after the second click
        // sees only that click's start.
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.setting_layout_user_protocol).performClick();
        assertEquals(UserProtocolActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyPolicyShowsItsPage() throws Exception {
        assertShowsShippedPage(open(PrivacyPolicyActivity.class, tapMeRow(R.id.layout_privacy_policy)),
                "privacy_policy.html", "隐私政策");
    }

    @Test
    public void userAgreementShowsItsPage() throws Exception {
        assertShowsShippedPage(open(UserProtocolActivity.class, tapMeRow(R.id.layout_user_protocol)),
                "user_protocol.html", "用户协议");
    }
}
