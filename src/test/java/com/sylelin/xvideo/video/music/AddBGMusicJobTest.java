/*
 * Tests adding background music to a video. setUp starts a local OnlineMusicServer on a free port
 * and routes plain HTTP through it with the JVM proxy properties, so the music list fetches its
 * tracks from this server. tearDown stops the server and clears those properties and the edit
 * state. The first test walks the editor, MusicListActivity, download and pick, the volume dialog
 * and save, then checks the output's frames and audio with FFmpeg. The second test picks a file
 * with no audio track. open and row are helpers for starting the screen and reaching list rows.
 */
package com.sylelin.xvideo.video.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.TestMedia;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfoHelper;
import com.sylelin.xvideo.utils.FileUtils;
import com.sylelin.xvideo.video.VideoEditSuccessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import example.api.OnlineMusicServer;

@RunWith(RobolectricTestRunner.class)
public class AddBGMusicJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port. Tracks are served from a fresh folder.
        server = OnlineMusicServer.start(0, tmp.newFolder("tracks"));
        // With http.proxyHost and http.proxyPort set to the server, the app's HTTP requests go to
        // it whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @After
    public void tearDown() {
        // The server stops at once, with no delay.
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        VideoEditPlayerInfoHelper.destroy(); // as HomeFragment does before a new edit; the next case reads it
    }

    @Test
    public void addsAnOnlineTrackUnderTheVideo() throws Exception {
        // The input is a 6-second 320x240 test pattern at 25 fps, giving 150 frames and no audio.
        File video = TestMedia.make(tmp.newFile("in.mp4"), "-f", "lavfi", "-i",
                "testsrc=duration=6:size=320x240:rate=25", "-c:v", "libx264", "-pix_fmt", "yuv420p");
        AddBGMusicActivity editor = open(video);

        editor.findViewById(R.id.add_music_btn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        // The music button opens the list for a result with request code 67.
        assertEquals(67, picker.requestCode);
        // The same start is also queued as a plain started activity. It is removed here so the
        // later wait sees only the result screen.
        shadowOf(editor).getNextStartedActivity();
        assertEquals(MusicListActivity.class.getName(), picker.intent.getComponent().getClassName());

        MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class, picker.intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView_online_music);
        // Waits until the list shows every track the server offers.
        TestMedia.waitFor(() -> rows.getAdapter().getItemCount() == OnlineMusicServer.TRACKS.length);
        RecyclerView tabs = list.findViewById(R.id.recyclerView_label);
        // The label tabs filter the rows, narrowing the full list to the two and then the one
        // track under those labels.
        row(tabs, 5).performClick();
        assertEquals(2, rows.getAdapter().getItemCount()); // Bright
        row(tabs, 1).performClick();
        assertEquals(1, rows.getAdapter().getItemCount()); // Happy

        // The first tap on the row's control downloads the track. The test then waits until a
        // track by that name is on disk.
        row(rows, 0).findViewById(R.id.mtc_view).performClick();
        TestMedia.waitFor(() -> FileUtils.isOnlineMusicExistsByName("Happy Sine"));
        // A second tap on the downloaded track picks it and finishes the list with RESULT_OK.
        row(rows, 0).findViewById(R.id.mtc_view).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent chosen = shadowOf(list).getResultIntent();
        MusicBean bean = (MusicBean) chosen.getSerializableExtra("KEY_SELECT_ITEM_INFO");
        assertEquals("Happy Sine", bean.getName());
        // The chosen bean points at the downloaded, non-empty file.
        assertTrue(new File(bean.getPath()).length() > 0);

        // The list's result is delivered to the editor as if it were returning from the picker.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, chosen);
        Dialog volume = ShadowDialog.getLatestDialog();
        // Picking a track opens a volume dialog, and its positive button confirms the choice.
        assertTrue(volume instanceof BGMVolumeDialog);
        volume.findViewById(R.id.pos_btn).performClick();
        View save = editor.findViewById(R.id.iv_save);
        save.performClick();

        TestMedia.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(VideoEditSuccessActivity.class.getName(), result.getComponent().getClassName());
        String out = result.getStringExtra("VIDEO_PATH");
        assertNotNull(out);

        // The video frames are those of the input (all 150, re-encoded at most), and the audio is the
        // 440 Hz track, looped to 6 s.
        String[] psnr = new String(TestMedia.ffmpeg("-i", out, "-i", video.getPath(),
                "-lavfi", "[0:v][1:v]psnr=stats_file=-", "-f", "null", "-")).trim().split("\n");
        // stats_file=- prints one line per compared frame, so 150 lines means every input frame is
        // present.
        assertEquals(150, psnr.length);
        for (String frame : psnr) {
            // Extracts the psnr_avg value. inf means the frames are identical, and over 30 dB
            // allows for loss from re-encoding.
            String value = frame.replaceAll(".*psnr_avg:(\\S+).*", "$1");
            assertTrue(frame, value.equals("inf") || Double.parseDouble(value) > 30);
        }
        // The audio stream's own length is measured and must be within 0.2 s of 6 s.
        String duration = TestMedia.probe(new File(out), "a", "stream=duration");
        assertEquals(6.0, Double.parseDouble(duration), 0.2);
        for (String at : new String[]{"0.5", "5.0"}) {
            // Takes half a second near the start and near the end, decoded to mono 16-bit PCM at 8
            // kHz.
            byte[] pcm = TestMedia.ffmpeg("-ss", at, "-t", "0.5", "-i", out,
                    "-map", "0:a", "-ac", "1", "-ar", "8000", "-f", "s16le", "-");
            double tone = TestMedia.power(pcm, 8000, 440);
            // Power at 440 Hz must exceed 20 times the power at both 330 Hz and 550 Hz, so the
            // tone really is the track's.
            assertTrue("440 Hz at " + at, tone > 20 * TestMedia.power(pcm, 8000, 330)
                    && tone > 20 * TestMedia.power(pcm, 8000, 550));
        }
    }

    @Test
    public void musicWithoutAnAudioTrackLeavesTheVideoAsItIs() throws Exception {
        File video = TestMedia.make(tmp.newFile("in.mp4"), "-f", "lavfi", "-i",
                "testsrc=duration=4:size=320x240:rate=25", "-c:v", "libx264", "-pix_fmt", "yuv420p");
        // The music pick is a 3-second file with video only.
        File silent = TestMedia.make(tmp.newFile("silent.mp4"), "-f", "lavfi", "-i",
                "testsrc=duration=3:size=320x240:rate=25", "-c:v", "libx264", "-pix_fmt", "yuv420p");
        AddBGMusicActivity editor = open(video);

        editor.findViewById(R.id.add_music_btn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("KEY_SELECT_ITEM_INFO", new MusicBean(silent.getPath(), "Silent", "")));
        ShadowDialog.getLatestDialog().findViewById(R.id.pos_btn).performClick();
        // Saving happens only after the volume dialog's dismissal has been handled.
        TestMedia.waitFor(() -> true); // the dismiss listener runs
        editor.findViewById(R.id.iv_save).performClick();

        TestMedia.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(VideoEditSuccessActivity.class.getName(), result.getComponent().getClassName());
        String duration = TestMedia.probe(new File(result.getStringExtra("VIDEO_PATH")), null, "format=duration");
        // The saved video keeps the input's 4-second length.
        assertEquals(4.0, Double.parseDouble(duration), 0.2);
    }

    /** Opens the music screen as Home does, past its one-time guidance. */
    private static AddBGMusicActivity open(File video) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddBGMusicActivity.class)
                .putExtra("extra_video_path", video.getPath()).putExtra("extra_need_to_save_here", true);
        AddBGMusicActivity editor = Robolectric.buildActivity(AddBGMusicActivity.class, start).setup().get();
        // Lets pending main-thread work run, so the guidance dialog, if there is one, is showing.
        TestMedia.waitFor(() -> true);
        Dialog guidance = ShadowDialog.getLatestDialog();
        // The latest dialog may be missing or already closed, so skip is pressed only when it is
        // showing.
        if (guidance != null && guidance.isShowing()) {
            guidance.findViewById(R.id.tv_skip).performClick();
        }
        return editor;
    }

    private static View row(RecyclerView list, int position) {
        // Holders exist only after layout, so waitFor keeps asking until the row at that position
        // is bound.
        return TestMedia.waitFor(() -> list.findViewHolderForAdapterPosition(position)).itemView;
    }
}
