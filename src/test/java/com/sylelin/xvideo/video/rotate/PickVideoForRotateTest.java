/*
 * Drives Home's picker result handling as it would run after the system picker returns. A
 * LocalMedia is wrapped in a picker result intent and passed straight to HomeFragment's
 * onActivityResult. One Home activity is created lazily per test and reused, so a second tool can
 * be picked after a first save. Glide's check of the file runs on its own threads, so the tests
 * poll the main looper for the started editor or give up after a wait. The save helper opens
 * whichever editor Home started and hands it to TrimVideoJobTest's save.
 */
package com.sylelin.xvideo.video.rotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.TestMedia;
import com.sylelin.xvideo.ui.MainActivity;
import com.sylelin.xvideo.ui.home.HomeFragment;
import com.sylelin.xvideo.video.trim.TrimRangeSeekBar;
import com.sylelin.xvideo.video.trim.TrimVideoActivity;
import com.sylelin.xvideo.video.trim.TrimVideoJobTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Consumer;

/**
 * What Home does with the file the picker returns for the rotate button, and for a second tool
 * after it in the same run. Native graphics, so that Glide's check really decodes the file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickVideoForRotateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Null at the start of each test, because JUnit makes a new instance per test method. It is
     * then reused for every pick within that test.
     */
    private MainActivity home;

    private void pick(File file, long durationMs) {
        pick(HomeFragment.EDIT_VIDEO_ROTATE, file, durationMs);
    }

    /** Hands the picked file to Home, started once per test, the way the picker returns it. */
    private void pick(int requestCode, File file, long durationMs) {
        if (home == null) {
            home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            // Idling the main looper runs the work posted during setup, so HomeFragment is
            // attached before the loop below looks for it.
            shadowOf(Looper.getMainLooper()).idle();
        }
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        // The same path is set as both the plain path and the Android Q path, so the file is found
        // whichever of the two Home reads.
        media.setAndroidQToPath(file.getPath());
        media.setDuration(durationMs);
        media.setMimeType("video/mp4");
        Intent data = PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media)));
        // The result is delivered to every HomeFragment the activity holds. This skips the
        // activity's own result routing, which would need the request code a real launch produced.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                fragment.onActivityResult(requestCode, Activity.RESULT_OK, data);
            }
        }
    }

    @Test
    public void aSixSecondVideoOpensTheRotateEditor() {
        File video = TestMedia.video(tmp.getRoot(), "six.mp4", 6, 320, 240);
        pick(video, 6000);

        // Glide decodes on its own threads and posts the result to the main looper
        Intent editor = TestMedia.waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(RotateVideoActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(video.getPath(), editor.getStringExtra("extra_video_path"));
    }

    /** Opens the editor that Home started, and saves its edit; gives the saved file. */
    private <T extends Activity> File save(Class<T> editorClass, Consumer<T> edit) {
        // Polls until Home has started an editor, since Glide reports its decode back through the
        // main looper.
        Intent start = TestMedia.waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(editorClass.getName(), start.getComponent().getClassName());
        // The editor is built from the intent Home started, so it receives the same extras, such
        // as the video path.
        T editor = Robolectric.buildActivity(editorClass, start).setup().get();
        edit.accept(editor);
        return TrimVideoJobTest.save(editor);
    }

    @Test
    public void aTrimAfterARotationFromHomeIsNotTurned() {
        pick(TestMedia.video(tmp.getRoot(), "six.mp4", 6, 352, 288), 6000);
        // One click on the rotate button, then a save, leaves the rotation stored in process-wide
        // edit state before the second pick.
        save(RotateVideoActivity.class, editor -> editor.findViewById(R.id.rotate_btn).performClick());

        // The second source is 400 by 240 and 10 s long; it is opened with the remove-side request
        // code, which leads to the trim editor.
        pick(HomeFragment.EDIT_VIDEO_REMOVE_SIDE, TestMedia.video(tmp.getRoot(), "ten.mp4", 10, 400, 240), 10000);
        File trimmed = save(TrimVideoActivity.class, editor -> {
            TrimRangeSeekBar bar = editor.findViewById(R.id.trim_range_seek_bar);
            TrimVideoJobTest.drag(bar, true, 0, 2000);
            // The left handle goes to 2 s and the right handle to 6 s, so about 4 s is kept.
            TrimVideoJobTest.drag(bar, false, 10000, 6000);
        });

        // Width and height are the second source's own, so the earlier rotation was not applied to
        // this trim.
        assertEquals("400,240", TestMedia.probe(trimmed, "v", "stream=width,height"));
        assertEquals(4.0, Double.parseDouble(TestMedia.probe(trimmed, null, "format=duration")), 0.2);
    }

    @Test
    public void aVideoShorterThanFiveSecondsOpensNoEditor() {
        pick(TestMedia.video(tmp.getRoot(), "short.mp4", 4, 320, 240), 4000);

        // The toast says a video shorter than 5 seconds is not accepted, so no editor should open.
        assertEquals("视频不能少于5秒", ShadowToast.getTextOfLatestToast());
        // Three seconds of looper time let any delayed post run before the test checks that
        // nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aFileThatIsNotAVideoOpensNoEditor() throws Exception {
        File text = tmp.newFile("notes.mp4");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not a video");
        }
        pick(text, 6000);

        // 60 rounds of 50 ms give Glide's worker threads about 3 s of real time to fail the
        // decode. Each round also runs main looper time so a posted result can arrive.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
