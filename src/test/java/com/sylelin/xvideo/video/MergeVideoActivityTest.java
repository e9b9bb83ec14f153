/*
 * Tests the merge flow from Home's picker result through MergeVideoActivity to the result screen.
 * The first test follows the whole path: the merge button, a picker result fed to HomeFragment,
 * the forwarded intent, then the merge. The other tests start MergeVideoActivity directly with the
 * extras it reads: VIDEO_PATHS, OUTPUT_PATH and DURATION. picked builds picker entries. home finds
 * the fragment that receives the picker result. merged waits for the VideoEditSuccessActivity
 * intent and returns the file it names.
 */
package com.sylelin.xvideo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.TestMedia;
import com.sylelin.xvideo.ui.MainActivity;
import com.sylelin.xvideo.ui.home.HomeFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Merge: Home's merge button picks several videos, MergeVideoActivity joins them through
 * VideoCombineManager (FFmpeg concat) and opens the result screen. MergeVideoActivity.onDestroy
 * ends the process (System.exit), so these tests never destroy it.
 */
@RunWith(RobolectricTestRunner.class)
public class MergeVideoActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both the plain path and the Android Q path point at the same file, so the merge finds the
     * file through either field. The duration is in milliseconds.
     */
    private static LocalMedia picked(File file, long durationMs) {
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setAndroidQToPath(file.getPath());
        media.setDuration(durationMs);
        media.setMimeType("video/mp4");
        return media;
    }

    @Before
    public void setUp() {
        // Both storage permissions are granted before each test, as these flows pick and write
        // video files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static HomeFragment home(MainActivity main) {
        // Searches the fragments the main activity holds. If none is a HomeFragment, the test
        // fails with an AssertionError.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return (HomeFragment) fragment;
            }
        }
        throw new AssertionError("no HomeFragment");
    }

    /** Waits for the result screen and returns the merged file it names. */
    private static File merged(Activity merge) {
        // peek leaves the intent in the queue, and the get on the next line removes it, so each
        // started activity is read once.
        TestMedia.waitFor(() -> shadowOf(merge).peekNextStartedActivity() != null);
        Intent result = shadowOf(merge).getNextStartedActivity();
        assertEquals(VideoEditSuccessActivity.class.getName(), result.getComponent().getClassName());
        return new File(result.getStringExtra("VIDEO_PATH"));
    }

    @Test
    public void mergingTwoPickedVideosGivesOneThatStartsWithTheFirst() {
        File first = TestMedia.counterVideo(tmp.getRoot(), "six.mp4", 6);
        File second = TestMedia.video(tmp.getRoot(), "four.mp4", 4, 320, 240);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = home(main);

        main.findViewById(R.id.main_iv_video_merge_video).performClick();
        TestMedia.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The picker's own start is taken off the queue, so the next get returns only the merge
        // screen's intent.
        shadowOf(main).getNextStartedActivity();
        // The picker opened by the merge button allows up to ten videos.
        assertEquals(10, PictureSelectionConfig.getInstance().maxSelectNum);

        // The picker itself is not run. Its result is handed to Home directly, and the list order
        // here is the order the videos are merged in.
        home.onActivityResult(HomeFragment.EDIT_VIDEO_MERGE, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(picked(first, 6000), picked(second, 4000)))));
        Intent start = shadowOf(main).getNextStartedActivity();
        // Home forwards the paths in the order they were picked.
        assertEquals(Arrays.asList(first.getPath(), second.getPath()), start.getStringArrayListExtra("VIDEO_PATHS"));
        MergeVideoActivity merge = Robolectric.buildActivity(MergeVideoActivity.class, start).setup().get();

        File out = merged(merge);
        // 6 s + 4 s gives 10 s, within 0.3 s.
        assertEquals(10.0, Double.parseDouble(TestMedia.probe(out, null, "format=duration")), 0.3);
        // The merged file's first frame must match the first pick's first frame (difference under
        // 3), showing that the first video comes first.
        assertTrue(TestMedia.difference(TestMedia.grayFrame(out, 0), TestMedia.grayFrame(first, 0)) < 3);
        out.delete();
    }

    @Test
    public void aSinglePickOrACancelledPickerStartsNoMerge() {
        File one = TestMedia.video(tmp.getRoot(), "one.mp4", 6, 320, 240);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = home(main);

        // A single pick is refused with a toast and starts no screen.
        home.onActivityResult(HomeFragment.EDIT_VIDEO_MERGE, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(List.of(picked(one, 6000)))));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("请至少选择两个视频", ShadowToast.getTextOfLatestToast());

        // A cancelled picker delivers a null intent. Home must take it without starting anything.
        home.onActivityResult(HomeFragment.EDIT_VIDEO_MERGE, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theTempOutputIsRenamedToMp4() {
        File a = TestMedia.video(tmp.getRoot(), "a.mp4", 1, 320, 240);
        File b = TestMedia.video(tmp.getRoot(), "b.mp4", 1, 320, 240);
        // The output path ends in .temp. The activity is expected to write there and then rename
        // the file.
        File temp = new File(tmp.getRoot(), "joined.temp");
        // the extras MergeVideoActivity.start puts
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MergeVideoActivity.class)
                .putStringArrayListExtra("VIDEO_PATHS", new ArrayList<>(Arrays.asList(a.getPath(), b.getPath())))
                .putExtra("OUTPUT_PATH", temp.getPath()).putExtra(MergeVideoActivity.DURATION, 2000L);
        MergeVideoActivity merge = Robolectric.buildActivity(MergeVideoActivity.class, start).setup().get();

        File out = merged(merge);
        // The renamed file stays in the same folder with the same base name, and only the
        // extension changes: joined.temp becomes joined.mp4.
        assertEquals(new File(tmp.getRoot(), "joined.mp4"), out);
        assertTrue(out.exists());
        // After the rename the .temp file no longer exists.
        assertFalse(temp.exists());
    }

    @Test
    public void theDialogShowsAnHourLongTotalWithItsHours() {
        File a = TestMedia.video(tmp.getRoot(), "a.mp4", 1, 320, 240);
        File b = TestMedia.video(tmp.getRoot(), "b.mp4", 1, 320, 240);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MergeVideoActivity.class)
                .putStringArrayListExtra("VIDEO_PATHS", new ArrayList<>(Arrays.asList(a.getPath(), b.getPath())))
                .putExtra("OUTPUT_PATH", new File(tmp.getRoot(), "joined.temp").getPath())
                .putExtra(MergeVideoActivity.DURATION, 3723000L);
        MergeVideoActivity merge = Robolectric.buildActivity(MergeVideoActivity.class, start).setup().get();
        // The dialog is already showing right after setup, before the merge ends.
        TextView shown = ShadowDialog.getLatestDialog()
                .findViewById(R.id.merge_dialog_tv_duration);
        assertEquals("视频总时长 1:02:03", shown.getText().toString());
        // Waits for the merge to reach the result screen before the test ends.
        merged(merge);
    }
}
