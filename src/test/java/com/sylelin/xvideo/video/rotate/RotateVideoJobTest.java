/*
 * Runs the rotate editor end to end: it rotates, saves, and checks the encoded file that the
 * result screen is opened on. The file's size and duration are read back with probe, and a 320 by
 * 240 source must come out as 240 by 320 after an odd number of quarter turns. The second test
 * stores a trim in the process-wide edit state first, so the rotation must keep it. The last test
 * checks that preview opens a full-screen activity that mounts a player view. Edit state and speed
 * segments are cleared before and after every test.
 */
package com.sylelin.xvideo.video.rotate;

import static com.sylelin.xvideo.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.TestMedia;
import com.sylelin.xvideo.record.GlobalConfig;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfo;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfoHelper;
import com.sylelin.xvideo.video.VideoEditPreviewActivity;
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
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RotateVideoJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The edit state and the speed segments are process-wide: each test starts and ends without them. */
    @Before
    @After
    public void setUp() {
        VideoEditPlayerInfoHelper.destroy();
        SpeedConfig.getInstance().clear();
    }

    @Test
    public void rotateAndSaveWritesATurnedVideoAndOpensTheResultScreen() throws Exception {
        File source = TestMedia.video(tmp.getRoot(), "clip.mp4", 6, 320, 240);
        // as HomeFragment opens the editor on the picked file
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The static start helper launches from a plain Activity. Robolectric records the intent
        // instead of starting it, and the next line reads it back.
        RotateVideoActivity.start(home, source.getPath());
        Intent start = shadowOf(home).getNextStartedActivity();
        RotateVideoActivity editor = Robolectric.buildActivity(RotateVideoActivity.class, start).setup().get();

        editor.findViewById(R.id.rotate_btn).performClick();
        editor.findViewById(R.id.iv_save).performClick();

        // Saving encodes off the main thread, so the test polls until the success screen has been
        // started.
        Intent result = waitFor(() -> shadowOf(editor).getNextStartedActivity());
        assertEquals(VideoEditSuccessActivity.class.getName(), result.getComponent().getClassName());
        File saved = new File(result.getStringExtra("VIDEO_PATH"));
        assertEquals(new File(GlobalConfig.getEditedVideoDirectory()), saved.getParentFile());
        // The name must be eight digits, an underscore, six digits, then _edited.mp4.
        assertTrue(saved.getName(), saved.getName().matches("\\d{8}_\\d{6}_edited\\.mp4"));
        // One quarter turn swaps the dimensions, so 320 by 240 becomes 240 by 320.
        assertEquals("240,320", TestMedia.probe(saved, "v", "stream=width,height"));
        assertEquals(6.0, Double.parseDouble(TestMedia.probe(saved, null, "format=duration")), 0.2);
    }

    @Test
    public void anEarlierTrimIsKeptWhenTheRotationIsSaved() throws Exception {
        File source = TestMedia.video(tmp.getRoot(), "clip.mp4", 6, 320, 240);
        VideoEditPlayerInfo edited = new VideoEditPlayerInfo();
        edited.mTrimInfo = new VideoEditPlayerInfo.TrimInfo();
        edited.mTrimInfo.startTime = 1000;
        edited.mTrimInfo.endTime = 4000;
        // The stored trim keeps 1000 to 4000 ms, so the saved file must be about 3 s long.
        VideoEditPlayerInfoHelper.update(edited);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RotateVideoActivity.class)
                .putExtra("extra_video_path", source.getPath());
        RotateVideoActivity editor = Robolectric.buildActivity(RotateVideoActivity.class, start).setup().get();

        editor.findViewById(R.id.rotate_btn).performClick();
        editor.findViewById(R.id.rotate_btn).performClick();
        // Three clicks make three quarter turns, which is still an odd count, so the dimensions
        // stay swapped.
        editor.findViewById(R.id.rotate_btn).performClick();
        editor.findViewById(R.id.iv_save).performClick();

        Intent result = waitFor(() -> shadowOf(editor).getNextStartedActivity());
        File saved = new File(result.getStringExtra("VIDEO_PATH"));
        assertEquals("240,320", TestMedia.probe(saved, "v", "stream=width,height"));
        assertEquals(3.0, Double.parseDouble(TestMedia.probe(saved, null, "format=duration")), 0.2);
    }

    @Test
    public void previewShowsTheEditInFullScreen() throws Exception {
        File source = TestMedia.video(tmp.getRoot(), "clip.mp4", 6, 320, 240);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RotateVideoActivity.class)
                .putExtra("extra_video_path", source.getPath());
        RotateVideoActivity editor = Robolectric.buildActivity(RotateVideoActivity.class, start).setup().get();
        editor.findViewById(R.id.rotate_btn).performClick();

        editor.findViewById(R.id.preview_btn).performClick();

        Intent previewStart = shadowOf(editor).getNextStartedActivity();
        assertEquals(VideoEditPreviewActivity.class.getName(), previewStart.getComponent().getClassName());
        VideoEditPreviewActivity preview = Robolectric.buildActivity(VideoEditPreviewActivity.class, previewStart).setup().get();
        // The preview window must carry the full-screen flag.
        assertTrue((preview.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        FrameLayout parent = preview.findViewById(R.id.fl_parent);
        // The player view is added to fl_parent asynchronously, so the test waits for it instead
        // of checking right away.
        waitFor(() -> parent.getChildCount() > 0);
    }
}
