// Stand-in for the media framework's MediaMetadataRetriever under Robolectric (whose own shadow
// knows only what a test registers): the file is probed with the machine's ffprobe for its metadata
// (duration, size, rotation, bitrate, frame count, location, tracks) and frames are decoded with
// ffmpeg, turned by the rotation and scaled like the framework does. Paths are read in place; a file
// descriptor (Glide's way in, through Context/Uri or AssetFileDescriptor) or a MediaDataSource is
// copied to a temporary file first. Registered in src/test/resources/robolectric.properties (tests and the start command).
package com.sylelin.xvideo.shadows;

import android.graphics.Bitmap;
import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers MediaMetadataRetriever calls under Robolectric from a real media file. Each
 * setDataSource form ends in probe, which runs ffprobe once, keeps width, height, rotation and
 * duration in fields, and fills the map by metadata key that nativeExtractMetadata reads. Frame
 * requests then run ffmpeg on the probed path. Descriptor and MediaDataSource input is first
 * copied to one temporary file, which release and the next copy delete. Only the keys probe sets
 * are answered; the rest give null, including the MIME type the framework reports.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowFfmpegMediaMetadataRetriever {

    private String mPath;
    private File mTempCopy;
    private final Map<Integer, String> mMetadata = new HashMap<>();
    private int mWidth;
    private int mHeight;
    private int mRotation;
    private long mDurationUs;

    @Implementation
    protected void setDataSource(String path) throws IllegalArgumentException {
        if (path == null) {
            throw new IllegalArgumentException("null path");
        }
        Uri uri = Uri.parse(path);
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        }
        if (!new File(path).isFile()) {
            throw new IllegalArgumentException(path + " does not exist");
        }
        probe(path);
    }

    @Implementation
    protected void _setDataSource(FileDescriptor fd, long offset, long length) throws IllegalArgumentException {
        try {
            // The stream is not closed: that would close the caller's descriptor.
            FileChannel channel = new FileInputStream(fd).getChannel();
            File copy = newTempCopy();
            try (FileOutputStream out = new FileOutputStream(copy)) {
                long size = Math.min(length, channel.size() - offset);
                for (long done = 0; done < size; ) {
                    done += channel.transferTo(offset + done, size - done, out.getChannel());
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        probe(mTempCopy.getPath());
    }

    @Implementation
    protected void _setDataSource(MediaDataSource dataSource) throws IllegalArgumentException {
        try {
            File copy = newTempCopy();
            try (FileOutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[64 * 1024];
                long position = 0;
                int read;
                while ((read = dataSource.readAt(position, buffer, 0, buffer.length)) > 0) {
                    out.write(buffer, 0, read);
                    position += read;
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        probe(mTempCopy.getPath());
    }

    @Implementation
    protected String nativeExtractMetadata(int keyCode) {
        return mMetadata.get(keyCode);
    }

    /** Behind every getFrameAtTime/getScaledFrameAtTime; dstWidth/dstHeight are -1 when unscaled. */
    @Implementation
    protected Bitmap _getFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
                                     MediaMetadataRetriever.BitmapParams params) {
        if (mPath == null || mWidth <= 0 || mHeight <= 0) {
            return null;
        }
        // ffmpeg turns the picture by the rotation, as the framework does.
        int width = mRotation % 180 == 0 ? mWidth : mHeight;
        int height = mRotation % 180 == 0 ? mHeight : mWidth;
        if (dstWidth > 0 && dstHeight > 0) {
            float scale = Math.min(dstWidth / (float) width, dstHeight / (float) height);
            width = Math.max(1, Math.round(width * scale));
            height = Math.max(1, Math.round(height * scale));
        }
        // A negative time asks for any representative frame; past the end gives the last one.
        long time = Math.max(0, timeUs);
        if (mDurationUs > 0 && time >= mDurationUs) {
            time = Math.max(0, mDurationUs - 100000);
        }
        List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-v", "error"));
        // Every option except OPTION_CLOSEST seeks the same way here, while the framework treats
        // OPTION_PREVIOUS_SYNC, OPTION_NEXT_SYNC and OPTION_CLOSEST_SYNC differently.
        if (option != MediaMetadataRetriever.OPTION_CLOSEST) {
            args.add("-noaccurate_seek");
        }
        args.addAll(Arrays.asList("-ss", String.format(Locale.US, "%.6f", time / 1e6), "-i", mPath,
                "-frames:v", "1", "-vf", "scale=" + width + ":" + height,
                "-f", "rawvideo", "-pix_fmt", "bgra", "pipe:1"));
        byte[] bytes = run(args);
        if (bytes == null || bytes.length < width * height * 4) {
            return null;
        }
        int[] colors = new int[width * height];
        // bgra bytes read little-endian are ARGB ints.
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(colors);
        // The params argument is ignored, so the bitmap is always ARGB_8888, unlike the framework,
        // which uses a preferred config set in BitmapParams.
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    @Implementation
    protected void release() {
        if (mTempCopy != null) {
            mTempCopy.delete();
            mTempCopy = null;
        }
    }

    private File newTempCopy() throws IOException {
        release();
        mTempCopy = File.createTempFile("mmr", ".media");
        mTempCopy.deleteOnExit();
        return mTempCopy;
    }

    private void probe(String path) {
        mPath = null;
        mMetadata.clear();
        byte[] out = run(Arrays.asList("ffprobe", "-v", "error", "-print_format", "json",
                "-show_format", "-show_streams", path));
        try {
            JSONObject json = new JSONObject(new String(out == null ? new byte[0] : out, "UTF-8"));
            JSONObject format = json.getJSONObject("format");
            String formatName = format.optString("format_name");
            // Still pictures open in ffprobe too, but the framework refuses them.
            if (formatName.equals("image2") || formatName.endsWith("_pipe")) {
                throw new JSONException(formatName);
            }
            JSONArray streams = json.optJSONArray("streams");
            boolean hasMedia = false;
            for (int i = 0; streams != null && i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                String type = stream.optString("codec_type");
                if ("audio".equals(type) && !mMetadata.containsKey(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)) {
                    mMetadata.put(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
                    hasMedia = true;
                } else if ("video".equals(type) && !mMetadata.containsKey(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO)) {
                    mMetadata.put(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
                    hasMedia = true;
                    mWidth = stream.optInt("width");
                    mHeight = stream.optInt("height");
                    // ffprobe gives the display matrix counter-clockwise, the framework clockwise.
                    mRotation = 0;
                    JSONArray sideData = stream.optJSONArray("side_data_list");
                    for (int j = 0; sideData != null && j < sideData.length(); j++) {
                        if (sideData.getJSONObject(j).has("rotation")) {
                            mRotation = ((-sideData.getJSONObject(j).getInt("rotation")) % 360 + 360) % 360;
                        }
                    }
                    mMetadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(mWidth));
                    mMetadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(mHeight));
                    mMetadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(mRotation));
                    if (stream.has("nb_frames")) {
                        mMetadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, stream.getString("nb_frames"));
                    }
                }
            }
            if (!hasMedia) {
                throw new JSONException("no audio or video stream");
            }
            mDurationUs = (long) (format.optDouble("duration", 0) * 1e6);
            mMetadata.put(MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf((mDurationUs + 500) / 1000));
            if (format.has("bit_rate")) {
                mMetadata.put(MediaMetadataRetriever.METADATA_KEY_BITRATE, format.getString("bit_rate"));
            }
            JSONObject tags = format.optJSONObject("tags");
            if (tags != null && tags.has("location")) {
                mMetadata.put(MediaMetadataRetriever.METADATA_KEY_LOCATION, tags.getString("location"));
            }
        } catch (JSONException | IOException e) {
            mMetadata.clear();
            throw new RuntimeException("setDataSource failed: status = 0x80000000");
        }
        mPath = path;
    }

    /** Runs a command and returns its standard output, or null if it fails (the other shadows use it too). */
    static byte[] run(List<String> command) {
        try {
            Process process = new ProcessBuilder(command)
                    .redirectInput(new File("/dev/null"))
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return process.waitFor() == 0 ? out.toByteArray() : null;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }
}
