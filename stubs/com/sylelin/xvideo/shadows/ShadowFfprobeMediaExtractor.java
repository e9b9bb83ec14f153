// Stand-in for the media framework's MediaExtractor under Robolectric (whose own shadow knows only
// tracks a test registers): a file path is probed with the machine's ffprobe and each stream is
// registered as a track with its MIME type, sample rate and channel count or size, and duration.
// Formats only: there are no samples to read. Registered in src/test/resources/robolectric.properties (tests and the start command).
package com.sylelin.xvideo.shadows;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Before Robolectric's own setDataSource runs, registers one track for each audio or video stream
 * that ffprobe finds in an existing file, replacing any tracks already registered for that path.
 * mime turns ffprobe codec names into MIME types, and toFormat reads the rate and channels or the
 * size, plus the duration.
 */
@Implements(MediaExtractor.class)
public class ShadowFfprobeMediaExtractor extends ShadowMediaExtractor {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        if (new File(path).isFile()) {
            DataSource dataSource = DataSource.toDataSource(path);
            Map<DataSource, ?> tracks = ReflectionHelpers.getStaticField(ShadowMediaExtractor.class, "tracksMap");
            tracks.remove(dataSource);
            for (Map<String, String> stream : probe(path)) {
                MediaFormat format = toFormat(stream);
                if (format != null) {
                    // Each track gets no sample bytes, so reading samples finds none, unlike the
                    // framework, which reads the file's real samples.
                    addTrack(dataSource, format, new byte[0]);
                }
            }
        }
        super.setDataSource(path);
    }

    /** One map per stream; none when ffprobe fails. */
    private static List<Map<String, String>> probe(String path) {
        byte[] out = ShadowFfmpegMediaMetadataRetriever.run(Arrays.asList("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,codec_name,sample_rate,channels,width,height,duration",
                "-of", "compact=p=0", path));
        List<Map<String, String>> streams = new ArrayList<>();
        if (out == null) {
            return streams;
        }
        for (String line : new String(out, StandardCharsets.UTF_8).split("\n")) {
            Map<String, String> stream = new HashMap<>();
            for (String pair : line.split("\\|")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    stream.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            streams.add(stream);
        }
        return streams;
    }

    private static MediaFormat toFormat(Map<String, String> stream) {
        String type = stream.get("codec_type");
        String codec = stream.get("codec_name");
        MediaFormat format;
        if ("audio".equals(type)) {
            format = MediaFormat.createAudioFormat(mime(type, codec),
                    toInt(stream.get("sample_rate")), toInt(stream.get("channels")));
        } else if ("video".equals(type)) {
            format = MediaFormat.createVideoFormat(mime(type, codec),
                    toInt(stream.get("width")), toInt(stream.get("height")));
        } else {
            return null;
        }
        try {
            format.setLong(MediaFormat.KEY_DURATION, (long) (Double.parseDouble(stream.get("duration")) * 1000000));
        } catch (RuntimeException ignored) {
            // a stream without a duration
        }
        return format;
    }

    private static String mime(String type, String codec) {
        switch (codec) {
            case "h264": return MediaFormat.MIMETYPE_VIDEO_AVC;
            case "hevc": return MediaFormat.MIMETYPE_VIDEO_HEVC;
            case "mpeg4": return MediaFormat.MIMETYPE_VIDEO_MPEG4;
            case "aac": return MediaFormat.MIMETYPE_AUDIO_AAC;
            case "mp3": return MediaFormat.MIMETYPE_AUDIO_MPEG;
            case "opus": return MediaFormat.MIMETYPE_AUDIO_OPUS;
            case "vorbis": return MediaFormat.MIMETYPE_AUDIO_VORBIS;
            case "flac": return MediaFormat.MIMETYPE_AUDIO_FLAC;
            default: return codec.startsWith("pcm_") ? MediaFormat.MIMETYPE_AUDIO_RAW : type + "/" + codec;
        }
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
