package com.sylelin.xvideo.video.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.RectF;

import org.robolectric.RuntimeEnvironment;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.TestMedia;
import com.sylelin.xvideo.record.GlobalConfig;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfo;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfoHelper;
import com.sylelin.xvideo.video.VideoEditSuccessActivity;
import com.sylelin.xvideo.video.trim.TrimVideoJobTest;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Crop: the frame kept by the CropView becomes FFmpeg's crop in video pixels.
 */
// Native graphics: Glide must decode the real first frame (the legacy shadow hands any stream back
// as a 100x100 picture).
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class VideoCropActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        VideoEditPlayerInfoHelper.destroy();
    }

    /** The edit state is process-wide: no test leaves a stored crop behind. */
    @After
    public void clearEditState() {
        VideoEditPlayerInfoHelper.destroy();
    }

    /** Opens the screen as Home does and waits until the video's pixel size is known. */
    private VideoCropActivity open(File src) {
        // the extras VideoCropActivity.start puts for Home
        Intent intent = new Intent(app, VideoCropActivity.class)
                .putExtra("extra_video_path", src.getPath()).putExtra("extra_need_to_save_here", true);
        VideoCropActivity activity = Robolectric.buildActivity(VideoCropActivity.class, intent).setup().get();
        TestMedia.waitFor(() -> (int) ReflectionHelpers.getField(activity, "videoWidth") > 0);
        return activity;
    }

    @Test
    public void cropToTheLeftHalfGivesAVideoOfHalfTheWidth() {
        File src = TestMedia.video(tmp.getRoot(), "clip.mp4", 2, 320, 240);
        VideoCropActivity activity = open(src);

        // The CropView reports the kept frame in fractions, in its own argument order:
        // (left, bottom, right, bottom, left, top, right, top).
        activity.onCropResult(0f, 1f, 0.5f, 1f, 0f, 0f, 0.5f, 0f);
        activity.findViewById(R.id.iv_save).performClick();

        TestMedia.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditSuccessActivity.class.getName(), result.getComponent().getClassName());
        File saved = new File(result.getStringExtra("VIDEO_PATH"));
        assertEquals(new File(GlobalConfig.getEditedVideoDirectory()), saved.getParentFile());
        assertEquals("160,240", TestMedia.probe(saved, "v", "stream=width,height"));
        saved.delete();
    }

    @Test
    public void saveWithoutACropOnlyShowsAToast() {
        VideoCropActivity activity = open(TestMedia.video(tmp.getRoot(), "clip.mp4", 1, 320, 240));

        activity.findViewById(R.id.iv_save).performClick();
        TestMedia.waitFor(() -> true);

        assertEquals("请先移动裁剪框角落，进行裁剪", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void croppingAgainAVideoWithAStoredCropSavesIt() {
        VideoEditPlayerInfo stored = new VideoEditPlayerInfo();
        stored.mCropInfo = new VideoEditPlayerInfo.CropInfo();
        stored.mCropInfo.rectF = new RectF(0, 0, 1, 1);
        VideoEditPlayerInfoHelper.update(stored);
        VideoCropActivity activity = open(TestMedia.video(tmp.getRoot(), "clip.mp4", 2, 320, 240));

        activity.onCropResult(0f, 1f, 0.5f, 1f, 0f, 0f, 0.5f, 0f);
        File saved = TrimVideoJobTest.save(activity);

        assertEquals("160,240", TestMedia.probe(saved, "v", "stream=width,height"));
        saved.delete();
    }
}
