/*
 * Drives the filter screen end to end under Robolectric. Each test opens AddFilterActivity on a
 * generated 6-second 320x240 clip, taps a filter row and the save button, then checks either the
 * file handed to the result screen or the toast left on screen. saveWithFilter is the shared
 * success path. It clicks the row at a list position and presses save. It then asserts that
 * VideoEditSuccessActivity was started and the filter screen is finishing, and returns the output
 * file named in that intent. Pictures are compared through TestMedia's RGB frame extraction and
 * its chroma and difference measures.
 */
package com.sylelin.xvideo.video;

import static com.sylelin.xvideo.TestMedia.difference;
import static com.sylelin.xvideo.TestMedia.maxChroma;
import static com.sylelin.xvideo.TestMedia.rgbFrame;
import static com.sylelin.xvideo.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.TestMedia;
import com.sylelin.xvideo.record.GlobalConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class AddFilterJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File source;

    @Before
    public void setUp() {
        // A fresh clip is made for each test, because the failure case overwrites this file with
        // text.
        source = TestMedia.video(tmp.getRoot(), "colour.mp4", 6, 320, 240);
    }

    private AddFilterActivity open() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddFilterActivity.class)
                .putExtra("extra_video_path", source.getPath());
        // setup() runs the lifecycle from create through visible, so the filter list is attached
        // when the tests look it up.
        return Robolectric.buildActivity(AddFilterActivity.class, start).setup().get();
    }

    /** Picks the filter at the list position and saves; gives the file the result screen opens on. */
    private File saveWithFilter(AddFilterActivity screen, int position) throws Exception {
        RecyclerView list = screen.findViewById(R.id.rv_filter);
        // A row's view holder exists only after the RecyclerView has laid out. waitFor keeps
        // asking until there is one and hands it back.
        waitFor(() -> list.findViewHolderForAdapterPosition(position)).itemView.performClick();
        screen.findViewById(R.id.iv_save).performClick();
        // The result screen is started only once saving completes, so the intent is waited for
        // rather than read at once.
        Intent result = waitFor(() -> shadowOf(screen).getNextStartedActivity());
        assertEquals(VideoEditSuccessActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        return new File(result.getStringExtra("VIDEO_PATH"));
    }

    @Test
    public void blackAndWhiteGivesFramesWithoutColour() throws Exception {
        File saved = saveWithFilter(open(), 2); // 黑白

        assertEquals(new File(GlobalConfig.getEditedVideoDirectory()), saved.getParentFile());
        // The saved name must be eight digits, an underscore, six digits, then _edited.mp4.
        assertTrue(saved.getName(), saved.getName().matches("\\d{8}_\\d{6}_edited\\.mp4"));
        assertEquals("320,240", TestMedia.probe(saved, "v", "stream=width,height"));
        // Filtering must keep the length: 6 s, within 0.2 s.
        assertEquals(6.0, Double.parseDouble(TestMedia.probe(saved, null, "format=duration")), 0.2);
        // The source's frame 3 is first shown to have colour to lose (chroma above 100). Chroma of
        // at most 2 in the output then means the filter removed the colour, not that the clip was
        // grey to begin with.
        assertTrue(maxChroma(rgbFrame(source, 3)) > 100);
        assertTrue(maxChroma(rgbFrame(saved, 3)) <= 2);
    }

    @Test
    public void anotherFilterChangesThePicture() throws Exception {
        File saved = saveWithFilter(open(), 1); // 黄昏

        // A difference above 10 at the same frame shows that the filter altered the pixels. The
        // exact look is not checked.
        assertTrue(difference(rgbFrame(saved, 3), rgbFrame(source, 3)) > 10);
    }

    @Test
    public void aFailedFilterRunEndsTheSaving() throws Exception {
        AddFilterActivity screen = open();
        // The file is overwritten after the screen has opened, so the screen still holds the path,
        // but the file there is no longer a video and the filter run fails.
        try (FileWriter damage = new FileWriter(source)) {
            damage.write("not a video");
        }
        RecyclerView list = screen.findViewById(R.id.rv_filter);
        waitFor(() -> list.findViewHolderForAdapterPosition(2)).itemView.performClick();
        screen.findViewById(R.id.iv_save).performClick();

        waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // The save button is visible again after the failure, so another save can be tried.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_save).getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void savingTheOriginalIsRefused() throws Exception {
        AddFilterActivity screen = open();
        // No filter row is clicked before save in this case.
        screen.findViewById(R.id.iv_save).performClick();
        // lets ButterKnife take clicks again
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("请先选择滤镜", ShadowToast.getTextOfLatestToast());
        // A refused save starts no result screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
