/*
 * Tests AddSubtitleActivity on a generated 6 s mp4: adds text and picture items at player
 * positions, drags a timeline handle to change an item's span, saves, and compares decoded RGB
 * frames of source and output. The looper runs in paused mode, so idle advances its clock by hand
 * and delayed tasks run only when told. Item rects are mapped from container view pixels to video
 * pixels with videoRect before comparing frames. Frames are W x H x 3 byte arrays read row by row,
 * so a pixel channel sits at (y * W + x) * 3 + c. The helpers below these tests compute means,
 * differences and changed shares over such rects.
 */
package com.sylelin.xvideo.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.ox.av.VideoFilterDevice;
import com.ox.gpuimg.GPUImageFilterGroup;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.TestMedia;
import com.sylelin.xvideo.bean.SubtitleBean;
import com.sylelin.xvideo.bean.WatermarkPicBean;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfoHelper;
import com.sylelin.xvideo.video.VideoEditSuccessActivity;
import com.sylelin.xvideo.video.VideoEditWithPlayerActivity;
import com.sylelin.xvideo.widget.ContainerView;
import com.sylelin.xvideo.widget.SnippetSeekBar;
import com.sylelin.xvideo.widget.SnippetSeekBarContainer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * The watermark job on a real 6 s mp4: text and picture items placed on the timeline,
 * burnt in by VideoFilterDevice on save, and the rules the job rests on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddSubtitleActivityTest {
    private static final int W = 320;
    private static final int H = 240;

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Before
    public void forgetEditsOfEarlierTests() {
        // The edit info is static; a screen of an earlier test may not have been destroyed.
        VideoEditPlayerInfoHelper.destroy();
    }

    @Test
    public void textHelloOverOneToThreeSecondsIsBurntIntoThoseFramesOnly() throws Exception {
        File src = makeVideo();
        AddSubtitleActivity activity = open(src);

        // Player at 1 s, add a text: its span starts there and runs 5 s, capped at the end.
        activity.onPlayerProgressChanged(null, 1000);
        activity.findViewById(R.id.btn_subtitle_add).performClick();
        idle(0);
        ((EditText) activity.findViewById(R.id.et_text)).setText("HELLO");
        activity.findViewById(R.id.riv_text_finish).performClick();
        activity.keyBoardHide(0); // the keyboard has gone, which closes the editor
        idle(500); // the player shows the new item 300 ms later
        SubtitleBean bean = activity.getVideoEditPlayer().getPlayerInfo().mSubTitleInfo.mSubtitleBeans.get(0);
        assertEquals("HELLO", bean.getString());
        assertEquals(1000, bean.getStartTime());
        // The span ends at 1000 + 5000 = 6000, which is also the video's end.
        assertEquals(6000, bean.getEndTime());

        // Drag the span's right handle from 6 s back to 3 s.
        dragRightHandle(activity, 1000, 6000, 3000);
        bean = activity.getVideoEditPlayer().getPlayerInfo().mSubTitleInfo.mSubtitleBeans.get(0);
        // The 100 ms tolerance allows for rounding when touch pixels are turned back into time.
        assertEquals(3000, bean.getEndTime(), 100);

        File out = save(activity);
        // The saved file keeps the source size and its 6 s length.
        assertEquals(W + "," + H, TestMedia.probe(out, "v", "stream=width,height"));
        assertEquals(6.0, Double.parseDouble(TestMedia.probe(out, null, "format=duration")), 0.1);
        int[] rect = videoRect(activity, bean.getRect());
        // At 2 s, inside the span, over 5 % of the item's pixels must change clearly.
        double inSpan = changedShare(frame(src, 2.0), frame(out, 2.0), rect);
        assertTrue("text at 2 s: " + inSpan, inSpan > 0.05);
        // At 0.5 s, before the span, and 4.5 s, after its new 3 s end, the whole frame must stay
        // within a mean difference of 6 from the source.
        for (double t : new double[]{0.5, 4.5}) {
            double diff = meanDiff(frame(src, t), frame(out, t), new int[]{0, 0, W, H});
            assertTrue("source at " + t + " s: " + diff, diff < 6);
        }
    }

    @Test
    public void pictureOverTheWholeSpanShowsInEveryFrame() throws Exception {
        File src = makeVideo();
        File picture = TestMedia.make(new File(mTmp.getRoot(), "red.png"), "-f", "lavfi", "-i", "color=c=red:size=64x64", "-frames:v", "1");
        AddSubtitleActivity activity = open(src);

        activity.findViewById(R.id.btn_img_add).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        media.setAndroidQToPath(picture.getPath());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        idle(500);
        WatermarkPicBean bean = activity.getVideoEditPlayer().getPlayerInfo().mWatermarkImgInfo.mWaterMarkPicBeans.get(0);
        // Added at position 0, the picture gets a 5 s span; the drag stretches it to the full 6 s.
        assertEquals(5000, bean.getEndTime());
        dragRightHandle(activity, 0, 5000, 6000);
        bean = activity.getVideoEditPlayer().getPlayerInfo().mWatermarkImgInfo.mWaterMarkPicBeans.get(0);
        assertEquals(6000, bean.getEndTime());

        File out = save(activity);
        int[] rect = videoRect(activity, bean.getRect());
        // Samples near the start, the middle and the end; red reads as R over 200 with G and B
        // under 60.
        for (double t : new double[]{0.1, 3.0, 5.9}) {
            byte[] frame = frame(out, t);
            int[] rgb = meanRgb(frame, rect);
            assertTrue("picture at " + t + " s: " + Arrays.toString(rgb), rgb[0] > 200 && rgb[1] < 60 && rgb[2] < 60);
        }
    }

    @Test
    public void lessThanOneSecondLeftAddsNothingAndSavingNothingStartsNoSave() throws Exception {
        AddSubtitleActivity activity = open(makeVideo());
        SnippetSeekBarContainer timeline = activity.findViewById(R.id.snippet_bar_container);

        // At 5500 ms only 500 ms are left, under one second, so the add button must create no span
        // and open no text editor.
        activity.onPlayerProgressChanged(null, 5500);
        activity.findViewById(R.id.btn_subtitle_add).performClick();
        idle(0);
        assertTrue(timeline.getAllSnippets().isEmpty());
        assertNull(activity.findViewById(R.id.et_text));

        // With no items, save must neither set the saving flag nor start any screen.
        activity.findViewById(R.id.tv_save).performClick();
        idle(0);
        assertFalse(VideoEditWithPlayerActivity.mIsSaving);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void filterDeviceRefusesAnInputThatIsNoVideo() throws Exception {
        // An empty file with an .mp4 name; the constructor itself must throw IOException for it.
        File notVideo = mTmp.newFile("not-a-video.mp4");
        try {
            new VideoFilterDevice(notVideo, new File(mTmp.getRoot(), "out.mp4"), new GPUImageFilterGroup(),
                    W, H, 0, 1000000, null, null);
            fail("an input that is no video must fail the save at once");
        } catch (IOException expected) {
        }
    }

    private AddSubtitleActivity open(File video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSubtitleActivity.class)
                .putExtra("extra_video_path", video.getPath());
        AddSubtitleActivity activity = Robolectric.buildActivity(AddSubtitleActivity.class, intent).setup().get();
        idle(500); // the screen restores saved items 300 ms after start
        return activity;
    }

    /**
     * Presses the selected span's right handle at its end and moves it to the given time.
     */
    private void dragRightHandle(AddSubtitleActivity activity, long needle, long from, long to) {
        // Keeps the last SnippetSeekBar among the timeline's children.
        SnippetSeekBarContainer timeline = activity.findViewById(R.id.snippet_bar_container);
        SnippetSeekBar bar = null;
        for (int i = 0; i < timeline.getChildCount(); i++) {
            if (timeline.getChildAt(i) instanceof SnippetSeekBar) {
                bar = (SnippetSeekBar) timeline.getChildAt(i);
            }
        }
        assertNotNull(bar);
        // Pixels per ms: one thumbnail per 2 s of video.
        int thumbWidth = activity.getResources().getDimensionPixelSize(R.dimen.edit_video_snippet_bg_frame_width);
        // thumbWidth * 3 px cover 6000 ms. The needle sits at the bar's centre: for needle 1000,
        // from 6000 is center + 2.5 thumbWidth and to 3000 is center + 1 thumbWidth.
        float ratio = thumbWidth * 3 / 6000f;
        float center = bar.getWidth() / 2f;
        long downTime = SystemClock.uptimeMillis();
        float fromX = center + (from - needle) * ratio;
        float toX = center + (to - needle) * ratio;
        // Down, a move halfway, a move to the target and an up, 50 ms apart, all at y 10 inside
        // the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 100, MotionEvent.ACTION_MOVE, toX, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 150, MotionEvent.ACTION_UP, toX, 10, 0));
        idle(0);
    }

    /**
     * Taps save and waits for the result screen; returns the file it opens on.
     */
    private File save(AddSubtitleActivity activity) throws InterruptedException {
        activity.findViewById(R.id.tv_save).performClick();
        // Waits up to 90 s of wall time; each pass runs the looper and takes the next started
        // intent, which discards any intent that is not the result screen.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(90);
        while (System.currentTimeMillis() < end) {
            idle(0);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(VideoEditSuccessActivity.class.getName())) {
                // The output path comes from the result intent, and the file must be non-empty.
                File out = new File(next.getStringExtra("VIDEO_PATH"));
                assertTrue(out.length() > 0);
                return out;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the result screen did not open");
    }

    /**
     * A rect of the container view (screen pixels) in output video pixels, as the save scales it.
     */
    private static int[] videoRect(AddSubtitleActivity activity, RectF rect) {
        ContainerView container = activity.getVideoEditPlayer().getSubtitleView();
        RectF bounds = container.getRect();
        // One scale maps container width to W and is used for both axes. For a container 640 px
        // wide the scale is 0.5, so an edge 100 px into the container lands at 50 in the video.
        float scale = W / bounds.width();
        int left = Math.max(0, (int) ((rect.left - bounds.left) * scale));
        int top = Math.max(0, (int) ((rect.top - bounds.top) * scale));
        int right = Math.min(W, (int) ((rect.right - bounds.left) * scale));
        int bottom = Math.min(H, (int) ((rect.bottom - bounds.top) * scale));
        // Clamping to the frame must leave more than 4 px each way, or the item lies outside the
        // video.
        assertTrue("item inside the frame", right - left > 4 && bottom - top > 4);
        return new int[]{left, top, right, bottom};
    }

    /**
     * Returns the mean absolute per-channel difference over the rect, on a 0 to 255 scale.
     */
    private static double meanDiff(byte[] a, byte[] b, int[] rect) {
        long sum = 0;
        int n = 0;
        for (int y = rect[1]; y < rect[3]; y++) {
            for (int x = rect[0]; x < rect[2]; x++) {
                for (int c = 0; c < 3; c++) {
                    int i = (y * W + x) * 3 + c;
                    sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
                    n++;
                }
            }
        }
        return sum / (double) n;
    }

    /**
     * Share of the rect's pixels that differ clearly (the strokes of a text).
     */
    private static double changedShare(byte[] a, byte[] b, int[] rect) {
        int changed = 0;
        for (int y = rect[1]; y < rect[3]; y++) {
            for (int x = rect[0]; x < rect[2]; x++) {
                int diff = 0;
                for (int c = 0; c < 3; c++) {
                    int i = (y * W + x) * 3 + c;
                    diff += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
                }
                // A pixel counts as changed when its three channel differences add up to over 192,
                // more than 64 per channel on average.
                if (diff > 3 * 64) {
                    changed++;
                }
            }
        }
        return changed / (double) ((rect[2] - rect[0]) * (rect[3] - rect[1]));
    }

    private static int[] meanRgb(byte[] frame, int[] rect) {
        long[] sum = new long[3];
        int n = 0;
        for (int y = rect[1]; y < rect[3]; y++) {
            for (int x = rect[0]; x < rect[2]; x++) {
                for (int c = 0; c < 3; c++) {
                    sum[c] += frame[(y * W + x) * 3 + c] & 0xff;
                }
                n++;
            }
        }
        // Integer mean per channel; videoRect guarantees the rect is not empty, so n is above
        // zero.
        return new int[]{(int) (sum[0] / n), (int) (sum[1] / n), (int) (sum[2] / n)};
    }

    /**
     * Advances the paused looper clock by ms when positive, then runs all tasks now due; with 0 it
     * only runs pending tasks.
     */
    private static void idle(long ms) {
        if (ms > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File makeVideo() {
        return TestMedia.video(mTmp.getRoot(), "source.mp4", 6, W, H);
    }

    private static byte[] frame(File video, double seconds) {
        byte[] frame = TestMedia.rgbFrame(video, seconds);
        // Checks the length so the index maths in the helpers stays inside the array.
        assertEquals(W * H * 3, frame.length);
        return frame;
    }
}
