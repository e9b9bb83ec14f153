/*
 * Builds a PCM output file for a music clip. It decodes a time range of the source audio to an
 * intermediate file and writes zero bytes as leading silence. It then copies decoded bytes,
 * restarting from the top of that file as often as needed, until a count derived from the file's
 * length is reached.
 */
package com.sylelin.xvideo.utils.audio;

import com.sylelin.xvideo.video.VideoEditActivity;
import com.zentetec.common.log.DLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MusicCutter {

    private String mCutOutputPath;
    private String mDecoderFilePath;
    private String mRawFilePath;
    /**
     * Sample rate and channel count only size the leading silence.
     */
    private int mSampleRate;
    private int mChannelCount;

    public MusicCutter(String cutOutputPath, String decoderFilePath, String rawFilePath,
                       int sampleRate, int channelCount) {
        mCutOutputPath = cutOutputPath;
        mDecoderFilePath = decoderFilePath;
        mRawFilePath = rawFilePath;
        mSampleRate = sampleRate;
        mChannelCount = channelCount;
    }

    /**
     * Returns false on a missing decoded file, cancellation or a caught IOException; emptyLength
     * is seconds of silence.
     */
    public boolean cut(float emptyLength, float startProgress, long startDuration, long endDuration) throws IOException {
        FileInputStream fileInputStream = null;
        try {
            FileOutputStream outputStream;
            byte[] buffer;
            int currentCount;
            int byteLengthAll;
            long byteLengthOffset;

            new AndroidAudioDecoder(mRawFilePath).decodeToFile(mDecoderFilePath, startDuration * 1000, endDuration * 1000);

            File outputFile = new File(mCutOutputPath);
            if (!outputFile.getParentFile().exists()) {
                outputFile.getParentFile().mkdirs();
            }
            outputStream = new FileOutputStream(outputFile);

            // Two bytes per sample per channel: 44100 Hz, 0.5 s and 2 channels give 22050 * 2 * 2
            // = 88200 bytes, written as eight 10240-byte chunks and one of 6280.
            if (emptyLength > 0) {
                //静音长度
                byteLengthAll = (int) (mSampleRate * emptyLength) * 2 * mChannelCount;
                currentCount = 0;
                buffer = new byte[1024 * 10];
                while (currentCount < byteLengthAll) {
                    if (currentCount + buffer.length > byteLengthAll) {
                        // The last chunk is shrunk so the silence is exact, and that smaller array
                        // is reused as the read buffer below.
                        buffer = new byte[byteLengthAll - currentCount];
                    }
                    outputStream.write(buffer);
                    currentCount += buffer.length;
                }
            } else {
                buffer = null;
            }

            File rawFile = new File(mDecoderFilePath);
            if (!rawFile.exists()) {
                outputStream.close();
                return false;
            }
            long rawLength = rawFile.length();
            // This is the total number of decoded bytes to copy: 1,000,000 bytes at startProgress
            // 2.5 give 2,500,000, so the file is read twice and then half again; 0 copies nothing.
            byteLengthOffset = (long) (rawLength * (double) startProgress);

            fileInputStream = new FileInputStream(rawFile);
            if (buffer == null) {
                buffer = new byte[1024 * 10];
            }

            // Each read is written whole, so the final chunk may carry the output past the target.
            while (byteLengthOffset > 0) {
                if (!VideoEditActivity.mIsSaving) {
                    DLog.e("save", "saveCanceled");
                    outputStream.close();
                    return false;
                }

                int read = fileInputStream.read(buffer);
                if (read == -1) {
                    // Start over from the beginning of the decoded file until enough bytes are written
                    fileInputStream.close();
                    fileInputStream = new FileInputStream(rawFile);
                    continue;
                }

                outputStream.write(buffer, 0, read);
                byteLengthOffset -= read;
            }

            outputStream.flush();
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return true;
            }
            outputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the input whenever it was opened, including on the cancel return.
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
        return false;
    }
}
