package com.sylelin.xvideo.video.music;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.sylelin.xvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import example.api.OnlineMusicServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TmpShotF {
    @Test
    public void shot() throws Exception {
        HttpServer server = OnlineMusicServer.start(0, new File("/tmp/om"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        MusicListActivity a = Robolectric.buildActivity(MusicListActivity.class).setup().visible().get();
        RecyclerView rows = a.findViewById(R.id.recyclerView_online_music);
        MusicTestSupport.waitFor("list", () -> rows.getAdapter().getItemCount() == 6);
        MusicTestSupport.waitFor("row", () -> rows.findViewHolderForAdapterPosition(1) != null);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mtc_view).performClick();
        MusicTestSupport.waitFor("dl", () -> com.sylelin.xvideo.utils.FileUtils.isOnlineMusicExistsByName("Sad Sine"));
        rows.getAdapter().notifyDataSetChanged();
        MusicTestSupport.waitFor("x", () -> true);
        save(a.getWindow().getDecorView(), "/tmp/f_list.png");
        server.stop(0);
        System.setProperty("http.proxyPort", "1");
        com.lzy.okgo.db.CacheManager.getInstance().clear();
        MusicListActivity b = Robolectric.buildActivity(MusicListActivity.class).setup().visible().get();
        MusicTestSupport.waitFor("x", () -> true);
        Thread.sleep(500);
        MusicTestSupport.waitFor("x", () -> true);
        save(b.getWindow().getDecorView(), "/tmp/f_empty.png");
    }

    static void save(View root, String path) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream fos = new FileOutputStream(path)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }
}
