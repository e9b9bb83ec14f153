/*
 * Checks the online music list in two cases: when the API answers, and when nothing listens. Each
 * test points the JVM's HTTP proxy properties at a local port, then opens the list screen and
 * waits until its refresh spinner stops. The first test loads the list from a local server, stops
 * the server, and opens the screen again to show that the cached list is used. The second test
 * points at a port with no listener, so the adapter holds no data and shows only its retry row.
 */
package com.sylelin.xvideo.video.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.TestMedia;
import com.sylelin.xvideo.utils.FileUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;

import example.api.OnlineMusicServer;

@RunWith(RobolectricTestRunner.class)
public class MusicListActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // The proxy properties are JVM-wide. Clearing them after each test keeps later tests from
        // sending HTTP to a port that is now closed.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void useServerPort(int port) {
        // Every plain HTTP request, whatever host it names, goes to this local port. The local
        // server therefore answers in place of the API host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private static RecyclerView openList() {
        // setup() takes the activity through create, start and resume, which starts the list load.
        MusicListActivity activity = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView_online_music);
        // When the spinner stops, the load has ended, whether it succeeded or failed. Only after
        // that is the adapter's item count final.
        TestMedia.waitFor(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout)
                activity.findViewById(R.id.swipeRefreshLayout_online_music)).isRefreshing());
        return list;
    }

    /** The list is kept under its cache key, so a second visit within 8 h lists it without the server. */
    @Test
    public void listIsServedFromCacheWhenServerIsGone() throws Exception {
        // Port 0 lets the system pick a free port, and the server reads its track files from a
        // fresh temporary folder.
        HttpServer server = OnlineMusicServer.start(0, tmp.newFolder("tracks"));
        useServerPort(server.getAddress().getPort());
        assertEquals(OnlineMusicServer.TRACKS.length, openList().getAdapter().getItemCount());
        // stop(0) closes the server at once. The second open can then succeed only from what the
        // first visit cached.
        server.stop(0);

        assertEquals(OnlineMusicServer.TRACKS.length, openList().getAdapter().getItemCount());
        // The cache file name comes from the URL's last path segment with %20 decoded to a space,
        // placed under the online music cache directory.
        assertEquals(new File(FileUtils.getOnlineMusicCacheDir(), "Happy Day.m4a").getPath(),
                FileUtils.getCacheMusicPath("http://api.example/onlineservice/music/Happy%20Day.m4a"));
    }

    /** With nothing listening and nothing cached, the list is empty and shows the retry text. */
    @Test
    public void serverDownShowsRetryState() throws Exception {
        int port;
        // Binding port 0 and closing the socket again yields a port that had no listener a moment
        // ago, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        useServerPort(port);
        RecyclerView list = openList();

        // The one item is the adapter's empty view, not a track; the empty data list is checked at
        // the end.
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        // Measuring and laying out the RecyclerView at a phone-sized 1080 by 1920 makes it create
        // its child view, so getChildAt(0) is not null.
        list.layout(0, 0, 1080, 1920);
        TextView text = list.getChildAt(0).findViewById(R.id.tv_empty_view);
        assertEquals(list.getContext().getString(R.string.fail_connect_click_retry), text.getText().toString());
        assertTrue(((com.chad.library.adapter.base.BaseQuickAdapter) list.getAdapter()).getData().isEmpty());
    }
}
