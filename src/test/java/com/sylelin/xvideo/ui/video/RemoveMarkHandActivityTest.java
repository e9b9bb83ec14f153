/*
 * Runs manual watermark removal on real generated videos. Each test makes a clip with TestMedia,
 * opens RemoveMarkHandActivity with the extras Home passes, edits the mark boxes by sending
 * touches to MarkRectLayout and presses OK. The work finishes asynchronously, so each step is
 * awaited through TestMedia.waitFor rather than a single looper idle. The output file itself is
 * checked by probing its size and duration and by comparing gray frames taken before and after.
 * The EditFinishActivity screen is then driven through playback, rename and delete. Storage
 * permissions are granted in setUp before any screen is created.
 */
package com.sylelin.xvideo.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.TestMedia;
import com.sylelin.xvideo.utils.CommonUtil;
import com.sylelin.xvideo.widget.MarkRectLayout;
import com.sylelin.xvideo.widget.MarkRectView;
import com.sylelin.xvideo.widget.MyVideo;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Manual watermark removal (RemoveMarkHandActivity, FFmpeg delogo through
 * FFmpegHandler2) and the EditFinishActivity result screen.
 */
// Native graphics: Glide must decode the real first frame (the legacy shadow hands any stream back
// as a 100x100 picture).
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class RemoveMarkHandActivityTest {

    /**
     * A fresh folder per test holds the generated clips and is deleted afterwards; the saved
     * result lands in the camera path instead.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The screen reads and writes shared storage, so both permissions are granted before it is
        // created.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Opens the screen the way Home does, and waits for the video size and the default box. */
    private RemoveMarkHandActivity open(File src, long durationMs) {
        // the extras RemoveMarkHandActivity.start puts for Home
        Intent intent = new Intent(app, RemoveMarkHandActivity.class)
                .putExtra("SRC_PATH", src.getPath()).putExtra("DURATION", durationMs);
        RemoveMarkHandActivity activity = Robolectric.buildActivity(RemoveMarkHandActivity.class, intent).setup().get();
        MarkRectLayout marks = activity.findViewById(R.id.remove_mark_layout_marks);
        // One child with a non-zero width shows the screen has read the video size and placed its
        // default box; taps sent earlier would land on an empty layout.
        TestMedia.waitFor(() -> marks.getChildCount() == 1 && ((MarkRectView) marks.getChildAt(0)).getMWidth() > 0);
        return activity;
    }

    /**
     * Sends a down and an up 50 ms apart at the same point, so the tap goes through the layout's
     * own touch handling rather than a click listener; x and y are in the view's pixels.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        TestMedia.waitFor(() -> true);
    }

    private static Intent waitForStart(android.app.Activity activity) {
        // peek leaves the intent queued so the following get can take it; get alone would return
        // null while the run is still going.
        TestMedia.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void boxOverTheSquareRemovesItAndTheResultScreenShowsRenamesAndDeletes() throws Exception {
        File src = TestMedia.squareVideo(tmp.getRoot(), "square.mp4", 2);
        // The gray frame at one second, taken before any edit, is the reference.
        byte[] before = TestMedia.grayFrame(src, 1);
        RemoveMarkHandActivity activity = open(src, 2000);

        // The one-time guide covers the screen until tapped.
        View guide = activity.findViewById(R.id.remove_mark_layout_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());

        // Close the default box at its close corner, then tap the centre of the square.
        MarkRectLayout marks = activity.findViewById(R.id.remove_mark_layout_marks);
        MarkRectView defaultBox = (MarkRectView) marks.getChildAt(0);
        // The close corner is the default box's top-right point; tapping it removes the box and
        // leaves none.
        tap(marks, defaultBox.getCurrentRect().right, defaultBox.getCurrentRect().top);
        assertEquals(0, marks.getChildCount());
        // Layout pixels per video pixel, used to map the square near (220, 60) in the video onto
        // the layout. With a 320-wide source and a 640-pixel layout, scale is 2 and the tap lands
        // at (440, 120).
        float scale = marks.getWidth() / (float) TestMedia.W;
        tap(marks, 220 * scale, 60 * scale);
        // A tap on an empty area adds a new box there.
        assertEquals(1, marks.getChildCount());

        activity.findViewById(R.id.mark_hand_tv_ok).performClick();
        Intent result = waitForStart(activity);
        assertEquals(EditFinishActivity.class.getName(), result.getComponent().getClassName());

        EditFinishActivity finish = Robolectric.buildActivity(EditFinishActivity.class, result).setup().get();
        MyVideo videoView = finish.findViewById(R.id.edit_finish_video_view);
        ShadowVideoView shadowVideo = shadowOf(videoView);
        TestMedia.waitFor(() -> shadowVideo.getVideoURIString() != null);
        File saved = new File(shadowVideo.getVideoURIString());
        // The result is saved in the camera folder.
        assertEquals(new File(CommonUtil.getCameraPath()), saved.getParentFile());
        // The intermediate file named in SRC_PATH no longer exists, so the result was moved into
        // place rather than copied.
        assertFalse("moved, not copied", new File(result.getStringExtra(EditFinishActivity.SRC_PATH)).exists());

        // Same size and length; the square is gone and the rows below the box are unchanged.
        assertEquals("320,240", TestMedia.probe(saved, "v", "stream=width,height"));
        // The duration must be within 0.1 s of the 2 s input.
        assertEquals(2.0, Double.parseDouble(TestMedia.probe(saved, null, "format=duration")), 0.1);
        byte[] after = TestMedia.grayFrame(saved, 1);
        // The patch bounded by 205-235 and 45-75 averaged above 240 before the edit and must fall
        // below 200 after delogo.
        assertTrue(TestMedia.mean(before, 205, 235, 45, 75) > 240);
        assertTrue(TestMedia.mean(after, 205, 235, 45, 75) < 200);
        // Offset of row 120 in a row-major frame of one byte per pixel; everything from there down
        // lies below the box and must differ by less than 3.
        int below = 120 * TestMedia.W;
        assertTrue(TestMedia.difference(Arrays.copyOfRange(before, below, before.length),
                Arrays.copyOfRange(after, below, after.length)) < 3);

        // It plays once prepared.
        shadowVideo.getOnPreparedListener().onPrepared(new MediaPlayer());
        // Robolectric never prepares media, so the prepared callback is invoked by hand, after
        // which the screen must have started playback.
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());

        // Rename changes the title and the file's name.
        File renamed = new File(saved.getParentFile(), "clean.mp4");
        // Deleted first so a file left from an earlier run cannot clash with the new name.
        renamed.delete();
        finish.findViewById(R.id.coded_iv_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_et_name)).setText("clean");
        rename.findViewById(R.id.rename_btn_ok).performClick();
        assertEquals("clean", ((TextView) finish.findViewById(R.id.edit_finish_tv_title)).getText().toString());
        // Rename moves the file, so the old name is gone.
        assertFalse(saved.exists());
        saved = renamed;

        // Delete asks first.
        finish.findViewById(R.id.coded_iv_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Nothing is deleted until the dialog is confirmed.
        assertTrue(saved.exists());
        ask.findViewById(R.id.custom_btn_ok).performClick();
        assertFalse(saved.exists());
        // Deleting the video also leaves the result screen.
        assertTrue(finish.isFinishing());
    }

    @Test
    public void boxesAtTheEdgesStayInsideTheFrame() {
        // The default box sits at the top-left corner; a tap in the bottom-right corner pushes a
        // box against the right and bottom edges. FFmpeg's delogo refuses areas touching the
        // frame's edge, so only the conversion's one-pixel margin lets the run succeed.
        RemoveMarkHandActivity activity = open(TestMedia.video(tmp.getRoot(), "clip.mp4", 1, 320, 240), 1000);
        MarkRectLayout marks = activity.findViewById(R.id.remove_mark_layout_marks);
        // The layout's last pixel, so the new box is pushed against the right and bottom edges.
        tap(marks, marks.getWidth() - 1, marks.getHeight() - 1);
        // Two boxes: the default one plus the tapped one.
        assertEquals(2, marks.getChildCount());

        activity.findViewById(R.id.mark_hand_tv_ok).performClick();
        assertEquals(EditFinishActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
    }

    @Test
    public void atMostFourBoxes() {
        RemoveMarkHandActivity activity = open(TestMedia.video(tmp.getRoot(), "clip.mp4", 1, 320, 240), 1000);
        MarkRectLayout marks = activity.findViewById(R.id.remove_mark_layout_marks);
        float w = marks.getWidth();
        float h = marks.getHeight();
        tap(marks, w * 0.5f, h * 0.5f);
        tap(marks, w * 0.85f, h * 0.15f);
        tap(marks, w * 0.15f, h * 0.85f);
        // Three taps plus the default box make four.
        assertEquals(4, marks.getChildCount());

        // A fifth tap is refused with a toast, and the count stays at four.
        tap(marks, w * 0.85f, h * 0.85f);
        assertEquals(4, marks.getChildCount());
        assertEquals("最多选择4个区域", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRunEndsTheProgressAndTellsTheUser() {
        File src = TestMedia.video(tmp.getRoot(), "clip.mp4", 1, 320, 240);
        RemoveMarkHandActivity activity = open(src, 1000);
        // Deleting the source after the screen has read its size makes the run fail.
        assertTrue(src.delete());

        activity.findViewById(R.id.mark_hand_tv_ok).performClick();
        // OK shows the progress dialog at once, as a fragment tagged progressDialog.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("progressDialog") != null);
        // The failure shows the damaged-video toast and then removes the progress dialog.
        TestMedia.waitFor(() -> "视频文件已损坏，请尝试更换其他视频！".equals(ShadowToast.getTextOfLatestToast()));
        TestMedia.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("progressDialog") == null);
        // A failed run starts no result screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
