/*
 * Exercises the photo editor on a generated picture: opens PicEditActivity as its start intent
 * would, adds text, doodle strokes, mosaic and stickers through clicks and synthetic touch
 * strokes, then saves and checks pixels of the written JPEG. Before each test makePicture writes a
 * fresh PNG to the cache dir, which open passes to the editor. Every helper that clicks or touches
 * then runs the main looper's queued tasks, so later steps see the results. Colour checks use a
 * per-channel tolerance because the saved file is a lossy JPEG.
 */
package com.sylelin.xvideo.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.TestMedia;
import com.sylelin.xvideo.pic.ui.PicEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The photo watermark job on a 400x300 picture: blue, with red/white 2px stripes in the lower
 * left 100x100 corner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class PicEditActivityTest {

    private static final int BLUE = Color.rgb(0, 0, 255);

    private File picture;
    private PicEditActivity activity;

    @Before
    public void makePicture() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(BLUE);
        Paint paint = new Paint();
        // Stripes are 2 px wide over rows 200 to 299: x 0 and 1 red, 2 and 3 white, and so on up
        // to x 99. That is why (0, 250) is red and (3, 250) is white in the saved picture.
        for (int x = 0; x < 100; x += 2) {
            paint.setColor((x / 2) % 2 == 0 ? Color.RED : Color.WHITE);
            canvas.drawRect(x, 200, x + 2, 300, paint);
        }
        picture = new File(context.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void textDoodleUndoMosaicThenSave() {
        open();

        // text "HELLO"
        click(R.id.tv_add_text);
        ((EditText) activity.findViewById(R.id.et_text)).setText("HELLO");
        click(R.id.riv_text_finish);
        activity.keyBoardHide(0); // the keyboard closing ends the edit
        // Advances the looper clock by 500 ms so delayed tasks from closing the text editor run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // doodle: two red strokes, the second one undone
        click(R.id.iv_graffiti);
        GraffitoView graffito = activity.findViewById(R.id.graffito_view);
        // Two horizontal strokes from x 250 to 350, at y 50 and y 100. Undo removes the second
        // one, so (300, 50) shows the brush colour and (300, 100) stays blue.
        stroke(graffito, 250, 50, 350, 50);
        stroke(graffito, 250, 100, 350, 100);
        assertTrue(activity.findViewById(R.id.graffito_btn_undo).isEnabled());
        click(R.id.graffito_btn_undo);

        // mosaic with the widest brush across the stripes
        click(R.id.graffito_btn_brush);
        RadioGroup colors = activity.findViewById(R.id.graffito_popup_brushes_colors_gp);
        colors.getChildAt(0).performClick();
        RadioGroup widths = activity.findViewById(R.id.graffito_popup_brushes_width_gp);
        widths.getChildAt(4).performClick();
        // Runs along y 252 from x 5 to 95, inside the striped corner, so the mosaic covers
        // stripes.
        stroke(graffito, 5, 252, 95, 252);

        click(R.id.tv_next_step);

        Bitmap saved = savedJpeg();
        assertEquals(400, saved.getWidth());
        assertEquals(300, saved.getHeight());
        assertNear(BLUE, saved.getPixel(20, 20));
        assertNear(0xFFF44336, saved.getPixel(300, 50)); // the red brush, checked at start
        assertNear(BLUE, saved.getPixel(300, 100));
        // Counts near-white pixels in a 100 x 40 window around the picture centre (200, 150),
        // where the text is expected.
        int white = 0;
        for (int x = 150; x < 250; x++) {
            for (int y = 130; y < 170; y++) {
                if (near(Color.WHITE, saved.getPixel(x, y))) white++;
            }
        }
        assertTrue("HELLO shows at the middle: " + white, white > 30);
        // stripes stay outside the stroke, blocks of one colour inside it
        assertTrue(greenRange(saved, 10, 60, 290) > 150);
        // Within each 10 px block of row 254, sampling from block + 2 to block + 8 keeps away from
        // the block edges; a green range under 40 means the block is one colour.
        for (int block = 10; block < 90; block += 10) {
            assertTrue("block at " + block, greenRange(saved, block + 2, block + 8, 254) < 40);
        }
        // A successful save shows this toast text and finishes the editor.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resetClearsEveryStroke() {
        open();
        click(R.id.iv_graffiti);
        GraffitoView graffito = activity.findViewById(R.id.graffito_view);
        stroke(graffito, 250, 50, 350, 50);
        stroke(graffito, 250, 100, 350, 100);
        assertFalse(graffito.isEmpty());

        click(R.id.graffito_btn_reset);

        // Reset must clear the stroke list, the drawn content and the undo button, and leave the
        // layer transparent where a stroke was.
        assertTrue(graffito.isEmpty());
        assertFalse(graffito.hasDrawContent());
        assertFalse(activity.findViewById(R.id.graffito_btn_undo).isEnabled());
        assertEquals(0, Color.alpha(graffito.getBitmap().getPixel(300, 50)));
    }

    @Test
    public void savingUntouchedPictureWritesItUnderTimeName() {
        open();
        click(R.id.tv_next_step);

        File[] files = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, files.length);
        // The name must be 8 digits, an underscore, 6 digits, one or more further digits and .jpg.
        assertTrue(files[0].getName(), files[0].getName().matches("\\d{8}_\\d{6}\\d+\\.jpg"));
        // With no edits the saved picture keeps the source: blue at the centre, red at (0, 250)
        // and white at (3, 250).
        Bitmap saved = decode(files[0]);
        assertNear(BLUE, saved.getPixel(200, 150));
        assertNear(Color.RED, saved.getPixel(0, 250));
        assertNear(Color.WHITE, saved.getPixel(3, 250));
    }

    @Test
    public void aCancelledSecondStickerPickAddsNothing() throws Exception {
        // Grants the storage permissions so tapping add picture starts the picker instead of
        // stopping.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        // The arguments describe a single 64 x 64 red frame written as red.png next to the test
        // picture.
        File red = TestMedia.make(new File(picture.getParentFile(), "red.png"),
                "-f", "lavfi", "-i", "color=c=red:size=64x64", "-frames:v", "1");
        open();
        click(R.id.tv_add_pic);
        LocalMedia media = new LocalMedia();
        media.setPath(red.getPath());
        media.setAndroidQToPath(red.getPath());
        // Answers the picker intent the activity just started, with a result list holding the one
        // red picture under both paths.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // the sticker, shown at the middle, is dragged 130 px to the right
        stroke(activity.findViewById(R.id.container_subtitle), 240, 396, 370, 396);
        Thread.sleep(1000); // PictureSelector ignores a second open within a moment of wall time

        click(R.id.tv_add_pic);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        click(R.id.tv_next_step);

        Bitmap saved = savedJpeg();
        assertNear(Color.RED, saved.getPixel(330, 150));
        assertNear(BLUE, saved.getPixel(200, 150));
    }

    private void open() {
        // as HomeFragment opens the editor on the picked picture
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PicEditActivity.start(home, picture.getPath());
        Intent intent = shadowOf(home).getNextStartedActivity();
        // setup runs the activity through create, start, resume and becoming visible.
        activity = Robolectric.buildActivity(PicEditActivity.class, intent).setup().get();
        ImageView base = activity.findViewById(R.id.base_img);
        // Glide decodes on its own threads
        for (int i = 0; i < 100 && (base.getDrawable() == null || base.getWidth() == 0); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(base.getDrawable());
        // The source view is 400 px wide, the picture's own width, so the x coordinates the tests
        // touch match picture pixels.
        assertEquals(400, activity.findViewById(R.id.iv_src).getWidth());
    }

    private void click(int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        // Runs the looper's queued tasks after the click so the next step sees its effects.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a down, ten moves at even steps 10 ms apart and an up at 120 ms, all with the same
     * down time. For 250 to 350 each move advances 10 px.
     */
    private void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap savedJpeg() {
        File[] files = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file must have been written, so the picture checked is the one this save
        // produced.
        assertEquals(1, files.length);
        return decode(files[0]);
    }

    private static Bitmap decode(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the spread of green values along part of a row: about 255 where red and white mix,
     * near 0 over one colour. Green is used because red and white differ most in that channel.
     */
    private static int greenRange(Bitmap bitmap, int fromX, int toX, int y) {
        int min = 255, max = 0;
        for (int x = fromX; x < toX; x++) {
            int green = Color.green(bitmap.getPixel(x, y));
            min = Math.min(min, green);
            max = Math.max(max, green);
        }
        return max - min;
    }

    /**
     * A colour counts as near when every channel is within 47 of the expected value, which leaves
     * room for JPEG loss.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 48
                && Math.abs(Color.green(expected) - Color.green(actual)) < 48
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 48;
    }

    private static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual) + " should be near " + Integer.toHexString(expected),
                near(expected, actual));
    }
}
