/*
 * Builds ffmpeg and ffprobe command lines as argument arrays for audio, video and image jobs; none
 * starts a process, they only return the words for a caller to run. Most methods fill a format
 * string and split it on single spaces, so each substituted value must itself contain no space or
 * it turns into several arguments. A few go through splitWithPaths instead, which splits a
 * template holding literal %s words first and then drops the paths into fixed slots. The class
 * keeps no state, so calls are independent and need no order.
 */
package com.sylelin.xvideo.utils;

import com.sylelin.xvideo.model.RemoveMarkRect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FFmpegUtil {

    public static String[] transformAudio(String inputPath, String outputPath) {
        String cmd = String.format("ffmpeg -i %s %s", inputPath, outputPath);
        return cmd.split(" ");
    }

    /**
     * The format argument goes to -acodec as an encoder name, and the output is forced to two
     * channels at 44100 Hz.
     */
    public static String[] transformAudio(String inputPath, String format, String outputPath) {
        String cmd = String.format("ffmpeg -i %s -acodec %s -ac 2 -ar 44100 %s", inputPath, format, outputPath);
        return cmd.split(" ");
    }

    public static String[] cutAudio(String inputPath, int start, int duration, String outputPath) {
        // -ss and -t follow the input, in whole seconds; -acodec copy with -vn copies the audio
        // stream without re-encoding and drops video.
        String cmd = String.format("ffmpeg -i %s -acodec copy -vn -ss %d -t %d %s", inputPath, start, duration, outputPath);
        return cmd.split(" ");
    }

    public static String[] concatAudio(List<String> inputFileList, String outputPath) {
        // Returns null instead of an array for a null or empty list, so callers must check before
        // running it.
        if (inputFileList == null || inputFileList.size() == 0) {
            return null;
        }
        StringBuilder inputBuilder = new StringBuilder();
        inputBuilder.append("concat:");
        for (String s : inputFileList) {
            inputBuilder.append(s).append("|");
        }
        // Drops the trailing pipe added by the loop; for [a.mp3, b.mp3] the input becomes
        // concat:a.mp3|b.mp3, read through ffmpeg's concat protocol.
        String input = inputBuilder.substring(0, inputBuilder.length() - 1);
        String cmd = String.format("ffmpeg -i %s -acodec copy %s", input, outputPath);
        return cmd.split(" ");
    }

    public static String[] mixAudio(String inputPath1, String inputPath2, String outputPath) {
        // amix with duration=first makes the output as long as the first input; -strict -2 permits
        // experimental encoders.
        String cmd = String.format("ffmpeg -i %s -i %s -filter_complex amix=inputs=2:duration=first -strict -2 %s"
                , inputPath1, inputPath2, outputPath);
        return cmd.split(" ");
    }

    public static String[] mediaMux(String videoPath, String audioPath, int duration, String outputPath) {
        // -t cuts the muxed result to duration seconds.
        String cmd = String.format("ffmpeg -i %s -i %s -t %d %s"
                , videoPath, audioPath, duration, outputPath);
        return cmd.split(" ");
    }

    public static String[] extractAudio(String inputPath, String outputPath) {
        String cmd = String.format("ffmpeg -i %s -acodec copy -vn %s", inputPath, outputPath);
        return cmd.split(" ");
    }

    public static String[] extractVideo(String inputPath, String outputPath) {
        String cmd = String.format("ffmpeg -i %s -vcodec copy -an %s", inputPath, outputPath);
        return cmd.split(" ");
    }

    public static String[] transformVideo(String inputPath, String outputPath) {
        String cmd = String.format("ffmpeg -i %s -vcodec libx264 -acodec libmp3lame %s", inputPath, outputPath);
        return cmd.split(" ");
    }

    public static String[] transformVideoWithEncode(String inputPath, String outputPath) {
        // Zero width and height select the branch that adds no scale filter.
        return transformVideoWithEncode(inputPath, 0, 0, outputPath);
    }

    public static String[] transformVideoWithEncode(String inputPath, int width, int height, String outputPath) {
        String cmd;
        // Scaling is added only when both sizes are positive; 640 and 360 give -vf scale=640:360,
        // while any zero or negative size keeps the source size.
        if (width > 0 && height > 0) {
            String scale = "-vf scale=" + width + ":" + height;
            cmd = "ffmpeg -i %s -vcodec libx264 -acodec aac " + scale + " %s";
        } else {
            cmd = "ffmpeg -i %s -vcodec libx264 -acodec aac %s";
        }
        return splitWithPaths(cmd, inputPath, outputPath);
    }

    /**
     * Splits a command whose input (the third word) and output (the last word) are placeholders,
     * then puts the paths in, so that a space in a path stays inside its argument.
     */
    private static String[] splitWithPaths(String cmd, String inputPath, String outputPath) {
        String[] args = cmd.split(" ");
        // Slot 2 is the word after the first -i and the last slot is the output, which holds for
        // each template passed in here; a template whose input is not the third word would get its
        // paths in the wrong places.
        args[2] = inputPath;
        args[args.length - 1] = outputPath;
        return args;
    }

    public static String[] jointVideo(String meteDataPath, String outputPath) {
        // The input is a concat demuxer list file rather than media; -safe 0 lets it name absolute
        // paths, and -c copy joins streams without re-encoding, so the parts need matching codecs.
        String cmd = String.format("ffmpeg -f concat -safe 0 -i %s -c copy %s", meteDataPath, outputPath);
        return cmd.split(" ");
    }

    public static String[] cutVideo(String inputPath, int height, int start, int duration, String outputPath) {
        // start and duration arrive in milliseconds and are truncated to whole seconds, so 1500
        // becomes 1 and anything under 1000 becomes 0.
        start = start / 1000;
        duration = duration / 1000;
        String cmd;
        // Sources taller than 720 pixels get scale=720:-1, which sets width to 720 and derives
        // height from the aspect ratio; both branches re-encode with libx264 and AAC at 98k.
        if (height > 720) {
            cmd = String.format("ffmpeg -ss %d -t %d -i %s -c:v libx264 -strict -2 -vf scale=720:-1 -preset veryfast -c:a aac -strict experimental -b:a 98k %s"
                    , start, duration, inputPath, outputPath);
        } else {
            cmd = String.format("ffmpeg -ss %d -t %d -i %s -c:v libx264 -strict -2 -preset veryfast -c:a aac -strict experimental -b:a 98k %s"
                    , start, duration, inputPath, outputPath);
        }
        return cmd.split(" ");
    }

    public static String[] resizeVideo(String inputPath, int cropW, int cropH, int cropX, int crpoY, String outputPath) {
        // The doubled %% survives formatting as literal %s words so splitWithPaths can place the
        // paths; crop takes width, height, then the x and y of the top-left corner.
        String cmd = String.format("ffmpeg -i %%s -vf crop=%d:%d:%d:%d -threads 5 -preset ultrafast -strict -2 %%s"
                , cropW, cropH, cropX, crpoY);
        return splitWithPaths(cmd, inputPath, outputPath);
    }

    public static String[] removeMark(String inputPath, int height, ArrayList<RemoveMarkRect> delogoList, String outputPath) {
        StringBuilder builder = new StringBuilder();
        // Each rectangle becomes one delogo filter followed by a comma, so several rectangles
        // chain into a single filter graph.
        for (RemoveMarkRect removeMarkRect : delogoList) {
            builder.append(String.format("delogo=x=%d:y=%d:w=%d:h=%d:show=0,"
                    , removeMarkRect.x, removeMarkRect.y, removeMarkRect.width, removeMarkRect.height));
        }
        // Strips the last comma; an empty list leaves the builder empty and this delete throws
        // StringIndexOutOfBoundsException.
        builder.delete(builder.length() - 1, builder.length());
        // The filter chain holds no spaces, so it stays one argument; audio is copied while video
        // is re-encoded.
        String[] cmd = splitWithPaths(String.format("ffmpeg -i %%s -vf %s -preset veryfast -c:a copy %%s"
                , builder.toString()), inputPath, outputPath);
        LogUtil.i("FFmpeg Util cmd = " + Arrays.toString(cmd));
        return cmd;
    }

    public static String[] muteVideo(String inputPath, int height, String outputPath) {
        String cmd;
        // -an drops the audio stream and video is re-encoded, scaled to width 720 for sources
        // taller than 720 pixels.
        if (height > 720) {
            cmd = String.format("ffmpeg -i %s -an -strict -2 -vf scale=720:-1 -c:a copy %s"
                    , inputPath, outputPath);
        } else {
            cmd = String.format("ffmpeg -i %s -an -strict -2 -c:a copy %s"
                    , inputPath, outputPath);
        }
        return cmd.split(" ");
    }

    public static String[] modMd5(String inputPath, int height, String outputPath) {
        String cmd;
        // Re-encodes video with -i_qoffset 0.1 and copies audio, so the output bytes differ from
        // the input; sources taller than 1080 pixels are scaled to width 1080.
        if (height > 1080) {
            cmd = String.format("ffmpeg -i %s -i_qoffset 0.1 -strict -2 -vf scale=1080:-1 -c:a copy %s"
                    , inputPath, outputPath);
        } else {
            cmd = String.format("ffmpeg -i %s -i_qoffset 0.1 -strict -2 -c:a copy %s"
                    , inputPath, outputPath);
        }
        return cmd.split(" ");
    }

    public static String[] screenShot(String inputPath, int timesInterval, String outputPath) {
        String cmd;
        // -ss after the input seeks by decoding to timesInterval seconds, and -vframes 1 with
        // image2 writes a single image.
        cmd = String.format(Locale.getDefault(), "ffmpeg -i %s -f image2 -ss %d -vframes 1 -an %s"
                , inputPath, timesInterval, outputPath);
        return cmd.split(" ");
    }

    public static String[] addWaterMarkImg(String inputPath, String waterMarkPath
            , int position, int bitrate, int margin, String outputPath) {
        String bitrateStr = bitrate + "k";
        // margin is run through ScreenUtil.dp2px before it becomes the offset inside the overlay
        // expression.
        margin = ScreenUtil.dp2px(margin);
        String overLay;
        // Position 1 is top-left, 2 top-right, 3 bottom-left, 4 bottom-right, and any other value
        // falls back to top-right; margin 20 with position 4 gives
        // overlay='(main_w-overlay_w)-20:(main_h-overlay_h)-20'.
        if (position == 1) {
            overLay = "overlay='" + margin + ":" + margin + "'";
        } else if (position == 2) {
            overLay = "overlay='(main_w-overlay_w)-" + margin + ":" + margin + "'";
        } else if (position == 3) {
            overLay = "overlay='" + margin + ":(main_h-overlay_h)-" + margin + "'";
        } else if (position == 4) {
            overLay = "overlay='(main_w-overlay_w)-" + margin + ":(main_h-overlay_h)-" + margin + "'";
        } else {
            overLay = "overlay='(main_w-overlay_w)-" + margin + ":" + margin + "'";
        }
        String[] cmd = splitWithPaths(String.format("ffmpeg -i %%s -i %%s -b:v %s -filter_complex %s -preset:v superfast %%s", bitrateStr, overLay), inputPath, outputPath);
        // Slot 4 is the second -i placeholder, which splitWithPaths leaves as %s, so the watermark
        // path is set here.
        cmd[4] = waterMarkPath;
        return cmd;
    }

    public static String[] addWaterMarkGif(String inputPath, String waterMarkPath
            , int position, int bitrate, int margin, String outputPath) {
        String bitrateStr = bitrate + "k";
        margin = ScreenUtil.dp2px(margin);
        String overLay;
        // Same position mapping as addWaterMarkImg, each with shortest=1 so the output ends when
        // the shorter input ends.
        if (position == 1) {
            overLay = "overlay='" + margin + ":" + margin + ":shortest=1'";
        } else if (position == 2) {
            overLay = "overlay='(main_w-overlay_w)-" + margin + ":" + margin + ":shortest=1'";
        } else if (position == 3) {
            overLay = "overlay='" + margin + ":(main_h-overlay_h)-" + margin + ":shortest=1'";
        } else if (position == 4) {
            overLay = "overlay='(main_w-overlay_w)-" + margin + ":(main_h-overlay_h)-" + margin + ":shortest=1'";
        } else {
            overLay = "overlay='(main_w-overlay_w)-" + margin + ":" + margin + ":shortest=1'";
        }
        // -ignore_loop 0 before the second input lets the GIF keep looping rather than stopping
        // after one pass.
        String cmd = String.format("ffmpeg -i %s -ignore_loop 0 -i %s -b:v %s -filter_complex %s -preset:v superfast %s", inputPath, waterMarkPath, bitrateStr, overLay, outputPath);
        return cmd.split(" ");
    }

    public static String[] generateGif(String inputPath, int start, int duration, String resolution, int fps, String outputPath) {
        // resolution goes to -s as a WIDTHxHEIGHT string and fps to -r.
        String cmd = String.format("ffmpeg -i %s -ss %d -t %d -s %s -r %d -f gif %s", inputPath, start, duration, resolution, fps, outputPath);
        return cmd.split(" ");
    }

    public static String[] screenRecord(String resolution, int duration, String outputPath) {
        String cmd = String.format("ffmpeg -vcodec mpeg4 -b 1000 -r 10 -g 300 -vd x11:0,0 -s %s -t %d %s", resolution, duration, outputPath);
        return cmd.split(" ");
    }

    public static String[] pictureToVideo(String inputDir, int fps, String outputPath) {
        String cmd = String.format("ffmpeg -f image2 -r %d -i %simg#d.jpg -vcodec mpeg4 %s", fps, inputDir, outputPath);
        // The image pattern is written with # because a literal % would be read by String.format;
        // the replace turns img#d.jpg into img%d.jpg, matching img1.jpg, img2.jpg and so on, and
        // inputDir must end with a separator since it is joined directly.
        return cmd.replace("#", "%").split(" ");
    }

    public static String[] convertResolution(String inputPath, String resolution, String outputPath) {
        String cmd = String.format("ffmpeg -i %s -s %s -pix_fmt yuv420p %s", inputPath, resolution, outputPath);
        return cmd.split(" ");
    }

    public static String[] encodeAudio(String inputPath, String outputPath, int samplerate, int bit) {
        // Input is headerless raw signed 16-bit little-endian PCM, so sample rate and channel
        // count must come before -i; bit is what fills -ac.
        String cmd = String.format("ffmpeg -f s16le -ar %d -ac %d -i %s %s", samplerate, bit, inputPath, outputPath);
        return cmd.split(" ");
    }

    public static String[] reverseVideo(String inputPath, String outputPath) {
        return splitWithPaths("ffmpeg -i %s -vf reverse -an %s", inputPath, outputPath);
    }

    public static String[] denoiseVideo(String inputPath, String outputPath) {
        String cmd = String.format("ffmpeg -i %s -nr 500 %s", inputPath, outputPath);
        return cmd.split(" ");
    }

    public static String[] videoToImage(String inputPath, int start, int duration, int fps, String outputPath) {
        // %3d.jpg is appended after formatting so String.format never reads it; outputPath acts as
        // a name prefix that ffmpeg numbers frames into.
        String cmd = String.format(Locale.CHINESE, "ffmpeg -i %s -ss %s -t %s -r %s %s", inputPath, start, duration, fps, outputPath) + "%3d.jpg";
        return cmd.split(" ");
    }

    public static String[] picInPicVideo(String bigVideoPath, String smallVideoPath, int x, int y, String outputPath) {
        // Places the second input over the first with its top-left corner at x,y pixels.
        String cmd = String.format("ffmpeg -i %s -i %s -filter_complex overlay=%d:%d %s", bigVideoPath, smallVideoPath, x, y, outputPath);
        return cmd.split(" ");
    }

    public static String[] moveMoovAhead(String inputPath, String outputPath) {
        // faststart moves the moov index to the front of the file, with both streams copied
        // without re-encoding.
        String cmd = String.format(Locale.getDefault(), "ffmpeg -i %s -movflags faststart -acodec copy -vcodec copy %s", inputPath, outputPath);
        return cmd.split(" ");
    }

    public static String[] probeFormat(String inputPath) {
        // Returns an ffprobe command whose JSON output lists each stream and the container format.
        String cmd = String.format(Locale.getDefault(), "ffprobe -i %s -show_streams -show_format -print_format json", inputPath);
        return cmd.split(" ");
    }

    public static String[] changeSpeed(String inputPath, String outputPath, float speed, boolean avoidEffect) {
        // With avoidEffect only video is kept and speed may be 0.25 to 4; otherwise audio is
        // retimed with atempo too and speed is limited to 0.5 to 2, and out-of-range values throw.
        if (avoidEffect) {
            if (speed > 4 || speed < 0.25) {
                throw new IllegalArgumentException("speed range is 0.25--4");
            }
        } else {
            if (speed > 2 || speed < 0.5) {
                throw new IllegalArgumentException("speed range is 0.5--2");
            }
        }
        // setpts scales timestamps by the reciprocal: speed 2 gives 0.50*PTS, playing twice as
        // fast, and speed 0.5 gives 2.00*PTS.
        float f = 1 / speed;
        String cmd;
        if (avoidEffect) {
            // Locale.US keeps a dot as the decimal mark; %.2f rounds, so speed 3 writes 0.33.
            cmd = String.format(Locale.US, "ffmpeg -i %s -filter_complex [0:v]setpts=%.2f*PTS[v] -map [v] %s"
                    , inputPath, f, outputPath);
        } else {
            // The graph has no spaces, so it stays one argument; only the labelled [v] and [a]
            // outputs are mapped.
            cmd = String.format(Locale.US, "ffmpeg -i %s -filter_complex [0:v]setpts=%.2f*PTS[v];[0:a]atempo=%.2f[a] -map [v] -map [a] %s"
                    , inputPath, f, speed, outputPath);
        }
        return cmd.split(" ");
    }
}
