/*
 * Holds a list of speed segments and maps original frame timestamps onto a sped-up or slowed
 * timeline, for video frames and for audio frames. setDatas stores the segments and builds a
 * running total of their time deltas. calSpeededTimestamp and doWithAudioFrame then walk the
 * segments in order, rescale a timestamp inside a segment by its speed, and shift it back by the
 * total delta of the segments before it. The audio path keeps counters across calls to decide
 * whether each frame is dropped or written one or more times, so audio frames must arrive in
 * timestamp order.
 */
package com.sylelin.xvideo.video.speed;

import com.sylelin.xvideo.bean.SpeedBean;
import com.zentetec.common.log.DLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制倍速配置
 * 用于快慢放算法
 */
public class SpeedConfig {
    private static SpeedConfig mInstance;

    /**
     * Created on the first call and then shared, so every caller sees the same segments and audio
     * counters.
     */
    public static SpeedConfig getInstance() {
        if (mInstance == null) {
            mInstance = new SpeedConfig();
        }
        return mInstance;
    }

    /**
     * Read by index in step with mTimeDeltas, whose entry i is the sum of timeDelta over segments
     * 0 to i.
     */
    private final List<SpeedBean> mSpeedInfos = new ArrayList<>();
    private final List<Long> mTimeDeltas = new ArrayList<>();
    /**
     * These record which segment the audio counters were last set up for; clearing segmentChanged
     * forces the next in-segment frame to reset them.
     */
    private boolean segmentChanged = false;
    private int frameCountFlag = 0;
    private int frameCounter = 0;
    private int frameSegmentIndex = -1;

    public void addData(SpeedBean speedBean) {
        if (speedBean != null) {
            mSpeedInfos.add(speedBean);
        }
    }

    public void setDatas(List<SpeedBean> speedInfos) {
        // A null or empty list leaves the previous segments and deltas in place rather than
        // clearing them.
        if (speedInfos == null || speedInfos.isEmpty()) {
            return;
        }
        printBeanList("SpeedConfigLog", speedInfos);
        mSpeedInfos.clear();
        mSpeedInfos.addAll(speedInfos);
        mTimeDeltas.clear();
        segmentChanged = false;

        final int size = mSpeedInfos.size();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                // 第一个增加 delta 直接取 timeDelta 值
                mTimeDeltas.add(mSpeedInfos.get(i).getTimeDelta());
            } else {
                // Running sum, so timeDeltas of 1, 2 and 3 become 1, 3 and 6.
                long deltaSum = 0;
                if (i - 1 >= 0) deltaSum += mTimeDeltas.get(i - 1);
                deltaSum += mSpeedInfos.get(i).getTimeDelta();
                mTimeDeltas.add(deltaSum);
            }
        }

        printDeltaList("SpeedConfigLog", mTimeDeltas);
    }

    private void printBeanList(final String TAG, final List<SpeedBean> list) {
        for (SpeedBean info : list) {
            DLog.d(TAG, " " + info);
        }
    }

    private void printDeltaList(final String TAG, final List<Long> list) {
        for (Long delta : list) {
            DLog.d(TAG, " " + delta);
        }
    }

    /**
     * Returns the live internal list; beans added through it get no running delta entry.
     */
    public List<SpeedBean> getDatas() {
        return mSpeedInfos;
    }

    public SpeedBean getDataAtIndex(int index) {
        // Gives null for an index at or past the end of the list.
        return index < mSpeedInfos.size() ? mSpeedInfos.get(index) : null;
    }

    public long getDeltaTime() {
        if (mTimeDeltas.isEmpty()) {
            return 0;
        }
        // The last running sum is the total shift of all segments, and 0 when there are no
        // segments.
        return mTimeDeltas.get(mTimeDeltas.size() - 1);
    }

    public void clear() {
        mSpeedInfos.clear();
        mTimeDeltas.clear();
        segmentChanged = false;
    }

    public long calSpeededTimestamp(final long videoFrameTimestamp) {
        if (mSpeedInfos.isEmpty()) {
            return videoFrameTimestamp;
        }

        final int size = mSpeedInfos.size();
        for (int i = 0; i < size; i++) {
            final SpeedBean bean = mSpeedInfos.get(i);
            // Segment bounds, and the deltas below, are multiplied by 1000 to match the units of
            // the frame timestamps.
            long startTime = bean.getStartTime() * 1000L;
            if (isInRange(videoFrameTimestamp, startTime, bean.getEndTime() * 1000L)) {
                // With a segment from 2000 to 4000 at speed 2, a frame at 3000 maps to 2000 + 1000
                // / 2 = 2500, then moves back by the earlier segments' deltas.
                long newTimestamp = (long) (startTime + (videoFrameTimestamp - startTime) / bean.getSpeed());
                // 计算之后的delta减去对应的 delta 值
                if (i - 1 >= 0) newTimestamp -= mTimeDeltas.get(i - 1) * 1000;
                return newTimestamp;
            } else if (videoFrameTimestamp < startTime) {
                long newTimestamp = videoFrameTimestamp;
                if (i - 1 >= 0) newTimestamp -= (mTimeDeltas.get(i - 1) * 1000);
                return newTimestamp;
            }
        }

        // 都不满足。移动距离 = detal
        return videoFrameTimestamp - (mTimeDeltas.get(size - 1) * 1000);
    }

    public AudioFrameResult doWithAudioFrame(long originTimestamp) {
        AudioFrameResult result = new AudioFrameResult();
        final int size = mSpeedInfos.size();
        for (int i = 0; i < size; i++) {
            final SpeedBean bean = mSpeedInfos.get(i);
            long startTime = bean.getStartTime() * 1000L;
            if (isInRange(originTimestamp, startTime, bean.getEndTime() * 1000L)) {
                // 新的音频倍速段开始，重置计数
                if (!segmentChanged || frameSegmentIndex != i) {
                    segmentChanged = true;
                    frameSegmentIndex = i;
                    if (bean.getSpeed() > 1) {
                        // Speed 2 gives 1 and speed 1.5 gives 2. Successive states then run 1, 1,
                        // 0 for a flag of 2, dropping one frame out of every flag + 1.
                        frameCountFlag = Math.max(1, (int) (1 / (bean.getSpeed() - 1)));
                    } else if (bean.getSpeed() < 1) {
                        // Speed 0.5 gives 1 and speed 0.25 gives 3, so each frame is written flag
                        // + 1 times: twice and four times.
                        frameCountFlag = (int) ((1 - bean.getSpeed()) / bean.getSpeed());
                    } else if (bean.getSpeed() == 1) {
                        frameCountFlag = 1;
                    }
                    frameCounter = frameCountFlag;
                    DLog.d("SpeedCounter", "count " + frameCounter);
                }

                // 时间戳
                long timestamp = (long) (startTime + (originTimestamp - startTime) / bean.getSpeed());
                if (i - 1 >= 0) timestamp -= (mTimeDeltas.get(i - 1) * 1000);
                result.timestamp = timestamp;
                if (bean.getSpeed() > 1) {
                    // The counter runs down to -1 before it reloads, which makes each cycle flag +
                    // 1 frames long.
                    if (frameCounter < 0) {
                        frameCounter = frameCountFlag;
                    }
                    result.state = frameCounter > 0 ? 1 : 0;
                    frameCounter--;
                    return result;
                } else if (bean.getSpeed() == 1) {
                    result.state = 1;
                    return result;
                } else if (bean.getSpeed() < 1) {
                    result.state = frameCounter + 1;
                    return result;
                }
            } else if (originTimestamp < startTime) {
                // A frame outside every segment clears segmentChanged, so re-entering even the
                // same segment restarts its counters.
                segmentChanged = false;
                long timestamp = originTimestamp;
                if (i - 1 >= 0) timestamp -= mTimeDeltas.get(i - 1) * 1000;
                result.timestamp = timestamp;
                result.state = 1;
                return result;
            }
        }
        segmentChanged = false;
        // 都不满足。移动距离 = detal
        result.timestamp = size > 0 ? originTimestamp - (mTimeDeltas.get(size - 1) * 1000) : originTimestamp;
        result.state = 1;
        return result;
    }

    private boolean isInRange(long currentTime, long startTime, long endTime) {
        // Both ends are inclusive, so a frame on a boundary shared by two segments belongs to the
        // earlier one.
        return (currentTime >= startTime && currentTime <= endTime);
    }

    public static class AudioFrameResult {
        /**
         * Already shifted onto the output timeline, computed the same way as in
         * calSpeededTimestamp.
         */
        public long timestamp;
        public int state; // 0-无操作，>=1-输出次数
    }
}
