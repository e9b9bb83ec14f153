/*
 * Runs the trim editor on a fresh 10 s, 320 by 240 video per test. Handles are dragged by
 * synthetic touches mapped through the bar's own time-to-pixel conversion. The retain and cut
 * modes are checked by the saved duration, and retain mode also by matching the first saved frame
 * to source frames. A too-short result is refused with a toast. With needToSaveHere false, save
 * only rewrites the stored edit, and a later subtitle's times are shifted by the cut length. The
 * drag and save helpers are public static, so the rotate tests reuse them on other editors.
 */
package com.sylelin.xvideo.video.trim;

import static com.sylelin.xvideo.TestMedia.difference;
import static com.sylelin.xvideo.TestMedia.grayFrame;
import static com.sylelin.xvideo.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.TestMedia;
import com.sylelin.xvideo.bean.SubtitleBean;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfo;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfoHelper;
import com.sylelin.xvideo.video.VideoEditSuccessActivity;
import com.sylelin.xvideo.video.speed.SpeedConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TrimVideoJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File source;

    /** The edit state and the speed segments are process-wide: each test starts and ends without them. */
    @Before
    @After
    public void clearEditState() {
        VideoEditPlayerInfoHelper.destroy();
        SpeedConfig.getInstance().clear();
    }

    @Before
    public void setUp() {
        // Each test gets a new 10 s source inside its own temporary folder.
        source = TestMedia.video(tmp.getRoot(), "ten.mp4", 10, 320, 240);
    }

    /** Opens the trim screen as Home does: key_type 1 keeps the range, 2 cuts it out. */
    private TrimVideoActivity open(int type) {
        return open(type, true);
    }

    /** Opens the trim screen; without needToSaveHere, save only stores the edit, as from the editor. */
    private TrimVideoActivity open(int type, boolean needToSaveHere) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument decides whether save encodes a file or only stores the edit.
        TrimVideoActivity.start(home, source.getPath(), type, needToSaveHere);
        Intent start = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(TrimVideoActivity.class, start).setup().get();
    }

    /** Drags a handle of the bar from one time to another, as a finger does. */
    public static void drag(TrimRangeSeekBar bar, boolean left, long fromMs, long toMs) {
        // The touch starts one pixel outward of the handle's time position: to the left for the
        // start handle, to the right for the end handle.
        int from = bar.time2DrawPosition(fromMs) + (left ? -1 : 1);
        // The move keeps that one-pixel offset, because it shifts by exactly the pixel distance
        // between the two times.
        int to = from + bar.time2DrawPosition(toMs) - bar.time2DrawPosition(fromMs);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, to, 10, 0));
        // Down, move and up are 10 ms apart at a fixed height of 10 pixels, which is the whole
        // gesture.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, to, 10, 0));
    }

    /** Saves the editor's edit and gives the file that the result screen opens on. */
    public static File save(Activity editor) {
        editor.findViewById(R.id.iv_save).performClick();
        Intent result = waitFor(() -> shadowOf(editor).getNextStartedActivity());
        assertEquals(VideoEditSuccessActivity.class.getName(), result.getComponent().getClassName());
        return new File(result.getStringExtra("VIDEO_PATH"));
    }

    private static double duration(File video) {
        // The duration is probed as the container's format duration, in seconds.
        return Double.parseDouble(TestMedia.probe(video, null, "format=duration"));
    }

    @Test
    public void keepingTwoToSixSecondsGivesFourSecondsFromTheSourcesSecondTwo() throws Exception {
        TrimVideoActivity editor = open(TrimType.RETAIN_CENTER);
        TrimRangeSeekBar bar = editor.findViewById(R.id.trim_range_seek_bar);
        drag(bar, true, 0, 2000);
        drag(bar, false, 10000, 6000);
        // 60 ms of tolerance absorbs the rounding between pixels and milliseconds.
        assertEquals(2000, bar.getStartTime(), 60);
        assertEquals(6000, bar.getEndTime(), 60);

        File saved = save(editor);

        assertEquals(4.0, duration(saved), 0.2);
        byte[] first = grayFrame(saved, 0);
        // The first saved frame is compared with the source frame at the bar's real start time. It
        // must be closer to that frame than to the source frames at 1 s and at 3 s.
        double atStart = difference(first, grayFrame(source, bar.getStartTime() / 1000.0));
        assertTrue(atStart < difference(first, grayFrame(source, 1.0)));
        assertTrue(atStart < difference(first, grayFrame(source, 3.0)));
    }

    @Test
    public void cuttingOutTwoToSixSecondsLeavesSixSeconds() throws Exception {
        TrimVideoActivity editor = open(TrimType.CUT_CENTER);
        TrimRangeSeekBar bar = editor.findViewById(R.id.trim_range_seek_bar);
        drag(bar, true, 0, 2000);
        drag(bar, false, 10000, 6000);

        File saved = save(editor);

        // In cut mode, 2 to 6 s is removed, so 10 - 4 = 6 s is left.
        assertEquals(6.0, duration(saved), 0.2);
    }

    @Test
    public void keepingLessThanOneSecondIsRefused() throws Exception {
        TrimVideoActivity editor = open(TrimType.CUT_CENTER);
        TrimRangeSeekBar bar = editor.findViewById(R.id.trim_range_seek_bar);
        drag(bar, true, 0, 500);
        // Cutting out 0.5 to 9.8 s would leave only 0.5 + 0.2 = 0.7 s, which is under the
        // one-second minimum.
        drag(bar, false, 10000, 9800);

        editor.findViewById(R.id.iv_save).performClick();

        assertEquals(editor.getString(R.string.at_least_one_second_of_video), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal starts nothing, even after the looper has run.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void cuttingOutTheMiddleKeepsALaterSubtitlesOwnTimes() {
        VideoEditPlayerInfo stored = new VideoEditPlayerInfo();
        stored.mSubTitleInfo = new VideoEditPlayerInfo.SubTitleInfo();
        stored.mSubTitleInfo.mSubtitleBeans = new ArrayList<>();
        stored.mSubTitleInfo.mSubtitleBeans.add(
                new SubtitleBean("HI", new RectF(), 0, -1, 7000, 8000, 1, null, "", 0, null));
        VideoEditPlayerInfoHelper.update(stored);
        TrimVideoActivity editor = open(TrimType.CUT_CENTER, false);
        TrimRangeSeekBar bar = editor.findViewById(R.id.trim_range_seek_bar);
        drag(bar, true, 0, 2000);
        drag(bar, false, 10000, 6000);

        editor.findViewById(R.id.iv_save).performClick();
        // With needToSaveHere false, save only updates the stored edit; idling lets that posted
        // work finish before the subtitle is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The 4 s cut out before it move the subtitle 4 s earlier; its length stays 1 s.
        SubtitleBean subtitle = VideoEditPlayerInfoHelper.getVideoEditPlayerInfo().mSubTitleInfo.mSubtitleBeans.get(0);
        // The cut length comes from the bar's real handle times, so drag rounding does not break
        // the exact equality below.
        long cut = bar.getEndTime() - bar.getStartTime();
        assertEquals(7000 - cut, subtitle.getStartTime());
        assertEquals(8000 - cut, subtitle.getEndTime());
    }
}
