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
import com.sylelin.xvideo.TestMedia;
import com.sylelin.xvideo.ui.MainActivity;
import com.sylelin.xvideo.ui.home.HomeFragment;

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

/**
 * What Home does with the file the picker returns for the rotate button. Native graphics, so that
 * Glide's check really decodes the file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickVideoForRotateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity home;

    /** Hands the picked file to Home the way the picker returns it. */
    private void pick(File file, long durationMs) {
        home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setAndroidQToPath(file.getPath());
        media.setDuration(durationMs);
        media.setMimeType("video/mp4");
        Intent data = PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media)));
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                fragment.onActivityResult(HomeFragment.EDIT_VIDEO_ROTATE, Activity.RESULT_OK, data);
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

    @Test
    public void aVideoShorterThanFiveSecondsOpensNoEditor() {
        pick(TestMedia.video(tmp.getRoot(), "short.mp4", 4, 320, 240), 4000);

        assertEquals("视频不能少于5秒", ShadowToast.getTextOfLatestToast());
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

        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
