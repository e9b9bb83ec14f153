/*
 * Tests ReverseVideoActivity. Each test first clears the process-wide edit state with
 * VideoEditPlayerInfoHelper.destroy. It then opens the screen with the source path and an output
 * path in its intent, and the reverse starts as the screen opens. The first test builds the
 * activity step by step, so it can check the progress dialog before start and resume. Success is
 * read from the VideoEditSuccessActivity intent, and the output is probed for length and frames.
 * The failure case points the output into a folder that does not exist. open builds the screen
 * through its whole lifecycle.
 */
package com.sylelin.xvideo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.sylelin.xvideo.MergeDialog;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.TestMedia;
import com.sylelin.xvideo.record.GlobalConfig;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfoHelper;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Reverse: FFmpeg reverses the video as the screen opens; the button shows the progress
 * and the result screen follows.
 */
@RunWith(RobolectricTestRunner.class)
public class ReverseVideoActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void reverseGivesTheSameLengthStartingWithTheLastFrame() {
        // The edit state is shared across the process, so it is cleared before the screen reads
        // it.
        VideoEditPlayerInfoHelper.destroy();
        Application app = RuntimeEnvironment.getApplication();
        File src = TestMedia.counterVideo(tmp.getRoot(), "count.mp4", 6);
        // The output goes into the app's edited-video folder, not the temporary folder, so the
        // test deletes it by hand at the end.
        File out = new File(GlobalConfig.getEditedVideoDirectory(), "reverse_test_edited.mp4");
        // the extras ReverseVideoActivity.start puts for Home
        Intent intent = new Intent(app, ReverseVideoActivity.class)
                .putExtra("extra_video_path", src.getPath()).putExtra(ReverseVideoActivity.OUTPUT_PATH, out.getPath());
        // Only create runs here, so the dialog can be checked before start and resume.
        ActivityController<ReverseVideoActivity> controller = Robolectric.buildActivity(ReverseVideoActivity.class, intent).create();
        ReverseVideoActivity activity = controller.get();

        // Reversing starts with the screen; its button shows the progress while it runs.
        activity.findViewById(R.id.btn_reverse).performClick();
        // Clicking the button while the reverse runs brings up a MergeDialog as the progress
        // display.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MergeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The rest of the lifecycle runs only after the dialog has been checked.
        controller.start().resume().visible();

        TestMedia.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditSuccessActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(out.getPath(), result.getStringExtra("VIDEO_PATH"));
        // Reversing keeps the 6-second length, within 0.2 s.
        assertEquals(6.0, Double.parseDouble(TestMedia.probe(out, null, "format=duration")), 0.2);
        byte[] first = TestMedia.grayFrame(out, 0);
        // The output's first frame must match the source frame read at -0.3 and differ by over 100
        // from the source's first frame. Because the counter video changes from frame to frame,
        // this pins down that the order was reversed.
        assertTrue(TestMedia.difference(first, TestMedia.grayFrame(src, -0.3)) < 3);
        assertTrue(TestMedia.difference(first, TestMedia.grayFrame(src, 0)) > 100);
        out.delete();
    }

    @Test
    public void aVideoWhosePathHoldsASpaceIsReversed() {
        VideoEditPlayerInfoHelper.destroy();
        // A space appears in both the input and output paths. The output must still be written at
        // the path given.
        File src = TestMedia.counterVideo(tmp.getRoot(), "my clip.mp4", 2);
        File out = new File(tmp.getRoot(), "my clip reversed.mp4");
        ReverseVideoActivity activity = open(src, out);
        activity.findViewById(R.id.btn_reverse).performClick();

        TestMedia.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // A 2-second input gives a 2-second output.
        assertEquals(2.0, Double.parseDouble(TestMedia.probe(out, null, "format=duration")), 0.2);
    }

    @Test
    public void aFailedReverseIsReportedOnTheButton() {
        VideoEditPlayerInfoHelper.destroy();
        File src = TestMedia.counterVideo(tmp.getRoot(), "count.mp4", 2);
        // FFmpeg cannot write into a folder that does not exist, and no dialog is open yet.
        ReverseVideoActivity activity = open(src, new File(tmp.getRoot(), "no-such-dir/reversed.mp4"));
        // The reverse starts with the screen, so the error toast appears without any click.
        String error = activity.getString(R.string.merge_error);
        TestMedia.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));

        // Toasts are cleared so the next assertion sees only the toast caused by the button.
        ShadowToast.reset();
        // After a failure, the button shows the same error again instead of opening the progress
        // dialog.
        activity.findViewById(R.id.btn_reverse).performClick();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // Either no dialog was ever made, or the latest one is closed.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static ReverseVideoActivity open(File src, File out) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReverseVideoActivity.class)
                .putExtra("extra_video_path", src.getPath()).putExtra(ReverseVideoActivity.OUTPUT_PATH, out.getPath());
        // setup() runs the whole lifecycle, which starts the reverse on its own.
        return Robolectric.buildActivity(ReverseVideoActivity.class, intent).setup().get();
    }
}
