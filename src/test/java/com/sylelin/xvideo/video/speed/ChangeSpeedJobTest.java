/*
 * Checks the speed feature at two levels. One test drives the editor and its segment dialog by
 * touch and measures the saved file's duration. Other tests feed SpeedBean segments to the
 * process-wide SpeedConfig and check its timestamp shift and its per-frame audio decision. The
 * last test shows the dialog with hour-scale times and catches the event its confirm button posts
 * through this instance as an EventBus subscriber. Edit state and speed segments are cleared
 * before and after each test, because SpeedConfig is a shared singleton.
 */
package com.sylelin.xvideo.video.speed;

import static com.sylelin.xvideo.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.TestMedia;
import com.sylelin.xvideo.bean.SpeedBean;
import com.sylelin.xvideo.bean.SpeedEditedEvent;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfoHelper;
import com.sylelin.xvideo.video.VideoEditSuccessActivity;
import com.sylelin.xvideo.widget.numberpicker.CustomNumberPicker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ChangeSpeedJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The edit state and the speed segments are process-wide: each test starts and ends without them. */
    @Before
    @After
    public void setUp() {
        VideoEditPlayerInfoHelper.destroy();
        SpeedConfig.getInstance().clear();
    }

    /**
     * Down time and event time are both set to now, with no modifier keys, which is enough for the
     * bar and the number picker to react.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void playingTheFirstFourSecondsTwiceAsFastGivesEightSeconds() throws Exception {
        File source = TestMedia.video(tmp.getRoot(), "ten.mp4", 10, 320, 240);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ChangeSpeedActivity.start(home, source.getPath(), false);
        Intent start = shadowOf(home).getNextStartedActivity();
        ChangeSpeedActivity editor = Robolectric.buildActivity(ChangeSpeedActivity.class, start).setup().get();

        // a new segment from the play position (0 s) to the end
        editor.findViewById(R.id.add_music_btn).performClick();
        Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
        // The seek bar has no width until the dialog has been laid out, so the test polls until it
        // does.
        View seekbar = waitFor(() -> {
            View bar = dialog.findViewById(R.id.seekbar);
            return bar.getWidth() > 0 ? bar : null;
        });
        // the bar takes its ends from its first drawing; the ball starts in the middle (1x),
        // pushed to the right end it gives 2x
        seekbar.draw(new Canvas(Bitmap.createBitmap(seekbar.getWidth(), seekbar.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(seekbar, MotionEvent.ACTION_DOWN, seekbar.getWidth() / 2f, seekbar.getHeight() / 2f);
        // The move goes to twice the bar's width, well past its right end, so the ball stops at
        // the maximum.
        touch(seekbar, MotionEvent.ACTION_MOVE, seekbar.getWidth() * 2f, seekbar.getHeight() / 2f);
        touch(seekbar, MotionEvent.ACTION_UP, seekbar.getWidth() * 2f, seekbar.getHeight() / 2f);
        // the end second goes from 10 to 4, one tap on the row above the value at a time
        CustomNumberPicker endSecond = dialog.findViewById(R.id.number_end_second);
        assertEquals(10, endSecond.getValue());
        // Each tap on the top sixth of the picker, above the centre value, lowers the end second
        // by one: six taps take 10 to 4.
        for (int i = 0; i < 6; i++) {
            touch(endSecond, MotionEvent.ACTION_DOWN, endSecond.getWidth() / 2f, endSecond.getHeight() / 6f);
            touch(endSecond, MotionEvent.ACTION_UP, endSecond.getWidth() / 2f, endSecond.getHeight() / 6f);
        }
        assertEquals(4, endSecond.getValue());
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Idling the main looper runs the work posted by confirm before the save is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        editor.findViewById(R.id.iv_save).performClick();

        Intent result = waitFor(() -> shadowOf(editor).getNextStartedActivity());
        assertEquals(VideoEditSuccessActivity.class.getName(), result.getComponent().getClassName());
        File saved = new File(result.getStringExtra("VIDEO_PATH"));
        // 0 to 4 s at 2x plays in 2 s and the remaining 6 s are unchanged, so 2 + 6 = 8 s.
        assertEquals(8.0, Double.parseDouble(TestMedia.probe(saved, null, "format=duration")), 0.25);
    }

    @Test
    public void aSegmentShiftsTheTimestampsAfterItByTheTimeItSaves() {
        SpeedConfig config = SpeedConfig.getInstance();
        // A segment from 0 to 4000 ms at 2x.
        config.setDatas(Collections.singletonList(new SpeedBean(1, 0, 4000, 2f)));

        // 4000 ms at 2x plays in 2000 ms, which saves 4000 - 2000 = 2000 ms.
        assertEquals(2000, config.getDeltaTime());
        // Inside the segment, time is divided by the speed: 3,000,000 µs / 2 = 1,500,000 µs.
        assertEquals(1500000, config.calSpeededTimestamp(3000000));
        // After the segment, time moves earlier by the 2 s saved: 6,000,000 - 2,000,000 =
        // 4,000,000 µs.
        assertEquals(4000000, config.calSpeededTimestamp(6000000));
    }

    @Test
    public void touchingSegmentsKeepTheirAudio() {
        // 2 s at 2x, then 2 s at 0.5x from the very same millisecond; AAC frames are 23.22 ms apart
        SpeedConfig config = SpeedConfig.getInstance();
        config.setDatas(Arrays.asList(new SpeedBean(1, 0, 2000, 2f), new SpeedBean(2, 2000, 4000, 0.5f)));
        // The frame times never hit 2,000,000 µs exactly: 86 steps give 1,996,920 and 87 give
        // 2,020,140. The check starts after 2 s so that only frames of the half-speed segment are
        // checked.
        for (long t = 0; t < 4000000; t += 23220) {
            int state = config.doWithAudioFrame(t).state;
            if (t > 2000000) {
                assertEquals("times the frame at " + t + " us is written", 2, state);
            }
        }

        // twice as fast keeps every other frame
        config.setDatas(Collections.singletonList(new SpeedBean(1, 0, 4000, 2f)));
        int frames = 0;
        int written = 0;
        // From 0 up to just under 4 s in 23,220 µs steps gives 173 frames; the sum of states
        // counts frames written, with a frame written twice counting as 2.
        for (long t = 0; t < 4000000; t += 23220, frames++) {
            written += config.doWithAudioFrame(t).state;
        }
        // Half of 173 is 86.5, and the tolerance of 1 allows for the odd count.
        assertEquals(frames / 2.0, written, 1);
    }

    /**
     * Set by the subscriber method below when the dialog posts its edit.
     */
    private SpeedEditedEvent edited;

    /**
     * With EventBus's default thread mode the event is delivered on the posting thread, so the
     * click sets this field before performClick returns.
     */
    @Subscribe
    public void onSpeedEdited(SpeedEditedEvent event) {
        edited = event;
    }

    @Test
    public void hourLongSegmentIsPostedUnchanged() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // 1:01:40 to 1:01:50 in a two-hour video
        ChangeSpeedEditDialog dialog = new ChangeSpeedEditDialog(home, true, 1f, 3700000, 3710000, 0, 7200000);
        // This instance is registered only while the dialog is in use. The finally block
        // unregisters it and dismisses the dialog even when the click throws.
        EventBus.getDefault().register(this);
        try {
            dialog.show();
            dialog.findViewById(R.id.tv_confirm).performClick();
        } finally {
            EventBus.getDefault().unregister(this);
            dialog.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(edited);
        // The start and end come back exactly as given, with no rounding or overflow of the large
        // millisecond values.
        assertEquals(3700000, edited.getStartTime());
        assertEquals(3710000, edited.getEndTime());
    }
}
