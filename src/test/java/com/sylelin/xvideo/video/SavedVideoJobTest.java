/*
 * Each test makes a 6-second clip in the app's edited-video folder with savedVideo and hands it to
 * the media scanner. It then drives VideoEditSuccessActivity, VideoPreviewActivity or
 * DeleteDialogActivity by replaying the intents each screen starts. The preview tests build
 * VideoPreviewActivity through an ActivityController so they can step its lifecycle. They locate
 * its VideoPreviewPlayer among the children of fl_parent, and player returns null while no player
 * has been added.
 */
package com.sylelin.xvideo.video;

import static com.sylelin.xvideo.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.TestMedia;
import com.sylelin.xvideo.record.GlobalConfig;
import com.sylelin.xvideo.ui.dialog.DeleteDialogActivity;
import com.sylelin.xvideo.utils.FolderHelper;
import com.sylelin.xvideo.video.player.VideoPreviewPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

/**
 * What a user does with a saved video: rename it on the result screen, then share or delete it
 * from the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedVideoJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File savedVideo() {
        // The clip is placed in the edited-video folder, not the temporary folder, so it outlives
        // the test unless it is deleted.
        File video = TestMedia.video(new File(GlobalConfig.getEditedVideoDirectory()), "20260102_030405_edited.mp4", 6, 320, 240);
        // as the save pipeline hands every saved file to the media scanner
        FolderHelper.broadcastVideoFile(RuntimeEnvironment.getApplication(), video, null, (path, uri, count) -> { });
        return video;
    }

    @Test
    public void renameOnTheResultScreen() throws Exception {
        File saved = savedVideo();
        File renamed = new File(saved.getParentFile(), "trip.mp4");
        // Removes a trip.mp4 left over from an earlier run, since this folder is not cleaned
        // between runs.
        renamed.delete();
        Intent start = new Intent().putExtra("VIDEO_PATH", saved.getPath());
        VideoEditSuccessActivity screen = Robolectric.buildActivity(VideoEditSuccessActivity.class, start).setup().get();
        EditText name = screen.findViewById(R.id.edit_name);
        // The name field starts with the file name minus its .mp4 extension.
        assertEquals("20260102_030405_edited", name.getText().toString());
        // The duration text is filled in from the video and is not empty.
        assertFalse(((TextView) screen.findViewById(R.id.video_duration)).getText().toString().isEmpty());

        name.setText("trip");
        // Continue applies the new name, renaming the file in place to trip.mp4.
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
        // Tapping the card starts the preview. Its intent is replayed to build the real preview
        // activity.
        Intent previewStart = shadowOf(screen).getNextStartedActivity();
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, previewStart).setup().get();
        // The preview's views are ready only after setup, so the test waits for the delete button.
        waitFor(() -> preview.findViewById(R.id.btn_delete));

        preview.findViewById(R.id.fl_share_more).performClick();
        // Sharing goes through a chooser that wraps an ACTION_SEND intent. Its stream URI ends
        // with the saved file's name.
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(saved.getName()));

        preview.findViewById(R.id.btn_delete).performClick();
        // Delete starts a confirmation activity instead of deleting at once.
        Intent deleteStart = shadowOf(preview).getNextStartedActivity();
        DeleteDialogActivity dialog = Robolectric.buildActivity(DeleteDialogActivity.class, deleteStart).setup().get();
        dialog.findViewById(R.id.tv_confirm).performClick();

        // Confirming deletes the file and closes the dialog. The preview closes later, so the test
        // waits for it.
        assertFalse(saved.exists());
        assertTrue(dialog.isFinishing());
        waitFor(preview::isFinishing);
    }

    private static ActivityController<VideoPreviewActivity> preview(File video) {
        Intent start = new Intent().putExtra("extra_video_path", video.getPath());
        return Robolectric.buildActivity(VideoPreviewActivity.class, start).setup();
    }

    private static VideoPreviewPlayer player(VideoPreviewActivity preview) {
        FrameLayout parent = preview.findViewById(R.id.fl_parent);
        // Returns the first VideoPreviewPlayer child, or null if there is none. This lets waitFor
        // keep trying, and lets the last test assert that the player is absent.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof VideoPreviewPlayer) {
                return (VideoPreviewPlayer) parent.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void afterACancelledDeleteLeavingThePreviewPausesIt() {
        ActivityController<VideoPreviewActivity> controller = preview(savedVideo());
        VideoPreviewPlayer player = waitFor(() -> player(controller.get()));
        // Playback starts on its own once the player exists.
        waitFor(player::isPlaying);

        controller.get().findViewById(R.id.btn_delete).performClick();
        // the delete dialog covers the preview, and the user cancels it
        controller.pause().resume();
        // Resume must restart playback.
        waitFor(player::isPlaying);
        // A pause after the cancelled delete must stop playback again.
        controller.pause();

        assertFalse(player.isPlaying());
    }

    @Test
    public void backBeforeAWideVideosPlayerIsBuiltBuildsNone() {
        ActivityController<VideoPreviewActivity> controller = preview(savedVideo());

        // The screen is torn down straight after setup, before a player has been built.
        controller.pause().stop().destroy();
        // Runs the main-looper tasks due within the next second, so any delayed player creation
        // would already have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // No player was added after destroy.
        assertNull(player(controller.get()));
    }
}
