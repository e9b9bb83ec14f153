package com.sylelin.xvideo.video;

import static com.sylelin.xvideo.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.TestMedia;
import com.sylelin.xvideo.record.GlobalConfig;
import com.sylelin.xvideo.ui.dialog.DeleteDialogActivity;
import com.sylelin.xvideo.utils.FolderHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * What a user does with a saved video: rename it on the result screen, then share or delete it
 * from the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedVideoJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File savedVideo() {
        File video = TestMedia.video(new File(GlobalConfig.getEditedVideoDirectory()), "20260102_030405_edited.mp4", 6, 320, 240);
        // as the save pipeline hands every saved file to the media scanner
        FolderHelper.broadcastVideoFile(RuntimeEnvironment.getApplication(), video, null, (path, uri, count) -> { });
        return video;
    }

    @Test
    public void renameOnTheResultScreen() throws Exception {
        File saved = savedVideo();
        File renamed = new File(saved.getParentFile(), "trip.mp4");
        renamed.delete();
        Intent start = new Intent().putExtra("VIDEO_PATH", saved.getPath());
        VideoEditSuccessActivity screen = Robolectric.buildActivity(VideoEditSuccessActivity.class, start).setup().get();
        EditText name = screen.findViewById(R.id.edit_name);
        assertEquals("20260102_030405_edited", name.getText().toString());
        assertFalse(((TextView) screen.findViewById(R.id.video_duration)).getText().toString().isEmpty());

        name.setText("trip");
        screen.findViewById(R.id.btn_continue).performClick();

        assertTrue(renamed.exists());
        assertFalse(saved.exists());
        renamed.delete();
    }

    @Test
    public void shareAndDeleteFromThePreview() throws Exception {
        File saved = savedVideo();
        Intent start = new Intent().putExtra("VIDEO_PATH", saved.getPath());
        VideoEditSuccessActivity screen = Robolectric.buildActivity(VideoEditSuccessActivity.class, start).setup().get();
        screen.findViewById(R.id.video_card).performClick();
        Intent previewStart = shadowOf(screen).getNextStartedActivity();
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, previewStart).setup().get();
        waitFor(() -> preview.findViewById(R.id.btn_delete));

        preview.findViewById(R.id.fl_share_more).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(saved.getName()));

        preview.findViewById(R.id.btn_delete).performClick();
        Intent deleteStart = shadowOf(preview).getNextStartedActivity();
        DeleteDialogActivity dialog = Robolectric.buildActivity(DeleteDialogActivity.class, deleteStart).setup().get();
        dialog.findViewById(R.id.tv_confirm).performClick();

        assertFalse(saved.exists());
        assertTrue(dialog.isFinishing());
        waitFor(preview::isFinishing);
    }
}
