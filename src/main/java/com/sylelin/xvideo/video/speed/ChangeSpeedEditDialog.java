/*
 * Lets the user pick a playback speed and a start and end time for a stretch of video, then posts
 * the result on the default EventBus. The constructor stores the speed, the chosen range and its
 * allowed bounds, all in milliseconds. onCreate then runs initView and initData. initView splits
 * each time into hour, minute, second and tenth-of-second parts and sets up eight wheel pickers
 * that narrow one another's ranges. initData puts the current values on the wheels and tightens
 * their upper bounds. On confirm the parts are joined back together and must span at least one
 * second.
 */
package com.sylelin.xvideo.video.speed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.bean.SpeedEditedEvent;
import com.sylelin.xvideo.ui.settings.ShakeSensitivitySeekbar;
import com.sylelin.xvideo.utils.FontUtil;
import com.sylelin.xvideo.utils.ToastUtils;
import com.sylelin.xvideo.widget.numberpicker.CustomNumberPicker;
import com.zentetec.common.utils.DeviceUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频变速编辑
 */
public class ChangeSpeedEditDialog extends AlertDialog {

    /**
     * Not read inside this dialog; it is only passed on unchanged in the posted SpeedEditedEvent.
     */
    private boolean mEditedBefore = false;
    /**
     * Speed multiplier. The constructor argument replaces the 1.0 default, and the seek bar
     * listener overwrites it while the user drags.
     */
    private float mSpeed = 1.0f;
    /**
     * Both times are in milliseconds. They are read only when initView splits them into parts;
     * after that, the part fields below hold the user's choice.
     */
    private long mStartTime;
    private long mEndTime;
    /**
     * Allowed bounds, in milliseconds, shared by the start pickers and the end pickers alike.
     */
    private long mMinStartTime;
    private long mMaxEndTime;

    /**
     * Parts of mMinStartTime, filled in initView. They are compared against the working parts to
     * decide when a finer wheel needs a raised lower bound.
     */
    private int mMinStartHour;
    private int mMinStartMinute;
    private int mMinStartSecond;
    private int mMinStartSecondDecimal;

    /**
     * Parts of mMaxEndTime, used in the same way to cap the finer wheels from above.
     */
    private int mMaxEndHour;
    private int mMaxEndMinute;
    private int mMaxEndSecond;
    private int mMaxEndSecondDecimal;

    /**
     * Working parts, changed by the picker listeners and read on confirm. The decimal part holds
     * tenths of a second (0 to 9), so anything under 100 ms is dropped: 1250 ms becomes second 1,
     * decimal 2.
     */
    private int mStartHour;
    private int mStartMinute;
    private int mStartSecond;
    private int mStartSecondDecimal;
    private int mEndHour;
    private int mEndMinute;
    private int mEndSecond;
    private int mEndSecondDecimal;

    @BindView(R.id.tv_title)
    TextView mTitleTextView;

    @BindView(R.id.tv_speed)
    TextView mSpeedTextView;
    @BindView(R.id.seekbar)
    ShakeSensitivitySeekbar mSeekBar;

    @BindView(R.id.tv_start_time)
    TextView mStartTimeTextView;
    @BindView(R.id.number_start_hour)
    CustomNumberPicker mStartHourPicker;
    @BindView(R.id.number_start_minute)
    CustomNumberPicker mStartMinutePicker;
    @BindView(R.id.number_start_second)
    CustomNumberPicker mStartSecondPicker;
    @BindView(R.id.number_start_second_decimal)
    CustomNumberPicker mStartSecondDecimalPicker;

    @BindView(R.id.tv_end_time)
    TextView mEndTimeTextView;
    @BindView(R.id.number_end_hour)
    CustomNumberPicker mEndHourPicker;
    @BindView(R.id.number_end_minute)
    CustomNumberPicker mEndMinutePicker;
    @BindView(R.id.number_end_second)
    CustomNumberPicker mEndSecondPicker;
    @BindView(R.id.number_end_second_decimal)
    CustomNumberPicker mEndSecondDecimalPicker;

    /**
     * Only stores its arguments; all view work waits for onCreate, because the bound views do not
     * exist yet.
     */
    protected ChangeSpeedEditDialog(Context context, boolean editedBefore, float speed, long startTime, long endTime,
                                    long minStartTime, long maxEndTime) {
        super(context);
        this.mEditedBefore = editedBefore;
        this.mSpeed = speed;
        this.mStartTime = startTime;
        this.mEndTime = endTime;
        this.mMinStartTime = minStartTime;
        this.mMaxEndTime = maxEndTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, or the @BindView fields would have
        // nothing to bind to.
        setContentView(R.layout.dialog_edit_video_speed);
        ButterKnife.bind(this);
        // Passing 0 clears the window animation style, so the dialog appears and disappears
        // without animation.
        getWindow().setWindowAnimations(0);
        // initView must run first, because it sets the picker ranges and listeners that the values
        // placed by initData rely on.
        initView();
        initData();

        // Runs after bind, once the three title views are present.
        FontUtil.setCustomFont(mTitleTextView, mStartTimeTextView, mEndTimeTextView);
    }

    private void initView() {
        setCanceledOnTouchOutside(false);
        mSeekBar.setCanDrag(true);
        // Starts at the neutral middle; initData later moves the bar to match mSpeed.
        mSeekBar.setProgress(50f);
        mSeekBar.setOnSeekbarValueChangeListener(new ShakeSensitivitySeekbar.OnSeekbarValueChangeListener() {
            @Override
            public void onSeekbarValueChange(float value) {
                // Piecewise map from bar value to speed, with 50 as 1x. Above 50 the speed is
                // value times 0.02, so 75 gives 1.5x and 100 gives 2x. Below 50 it is value times
                // 0.015 plus 0.25, so 0 gives 0.25x and 20 gives 0.55x.
                if (value > 50) {//加速 1~2
                    mSpeed = (float) (value * 0.02);
                } else if (value < 50) {//减速 0.25~1
                    mSpeed = (float) (value * 0.015 + 0.25);
                } else {//不变速
                    mSpeed = 1f;
                }
                // The float is rounded to two places with HALF_UP and then padded by the format: a
                // speed of 1.4 is shown as "1.40x" and 0.25 as "0.25x".
                double speed = new BigDecimal(mSpeed).setScale(2, RoundingMode.HALF_UP)
                        .doubleValue();
                DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                mSpeedTextView.setText(decimalFormat.format(speed) + "x");
            }

            // Nothing is done on release, because mSpeed is already updated during the drag.
            @Override
            public void onSeekbarActionUp(float value) {

            }
        });

        //时间
        mStartHour = (int) (mStartTime / 3600000);
        // Splits milliseconds into parts. For example, 3725400 ms gives hour 1, minute 2 (125400 /
        // 60000), second 5 (5400 / 1000) and decimal 4 (400 / 100).
        mStartMinute = (int) (mStartTime % 3600000 / (60 * 1000));
        mStartSecond = (int) (mStartTime % (60 * 1000) / 1000);
        mStartSecondDecimal = (int) (mStartTime % 1000 / 100);

        mEndHour = (int) (mEndTime / 3600000);
        mEndMinute = (int) (mEndTime % 3600000 / (60 * 1000));
        mEndSecond = (int) (mEndTime % (60 * 1000) / 1000);
        mEndSecondDecimal = (int) (mEndTime % 1000 / 100);

        // The bounds use the same split, so their parts can be compared field by field with the
        // working parts.
        mMinStartHour = (int) (mMinStartTime / 3600000);
        mMinStartMinute = (int) (mMinStartTime % 3600000 / (60 * 1000));
        mMinStartSecond = (int) (mMinStartTime % (60 * 1000) / 1000);
        mMinStartSecondDecimal = (int) (mMinStartTime % 1000 / 100);

        mMaxEndHour = (int) (mMaxEndTime / 3600000);
        mMaxEndMinute = (int) (mMaxEndTime % 3600000 / (60 * 1000));
        mMaxEndSecond = (int) (mMaxEndTime % (60 * 1000) / 1000);
        mMaxEndSecondDecimal = (int) (mMaxEndTime % 1000 / 100);

        mStartHourPicker.setFontColor(-51108);
        mStartHourPicker.setFontTypeFace(FontUtil.CUSTOM_FONT_BOLD);
        // The hour wheel runs from the minimum start hour to the maximum end hour; the finer
        // wheels are narrowed by the listeners as the hour changes.
        mStartHourPicker.setMinValue(mMinStartHour);
        mStartHourPicker.setMaxValue(mMaxEndHour);
        mStartHourPicker.refreshWheelCount(3);
        mStartHourPicker.setFontSize(DeviceUtils.dip2px(16f));
        mStartHourPicker.setmScaleFontSize(false);
        mStartHourPicker.setOnValueChangedListener(new CustomNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {
                // Records the hour, then adjusts the minute wheel only in the direction of the
                // move. Moving down opens the top to 59 and, on reaching the minimum hour, raises
                // the floor, pulling the minute up if it is below it. Moving up opens the floor to
                // 0 and, on reaching the maximum hour, caps the top, pulling the minute down if it
                // is above it.
                mStartHour = newVal;
                //向左滑， 当前是最小时间，这分钟数不能小于最小开始分钟
                if (oldVal > newVal) {
                    mStartMinutePicker.setMaxValue(59);

                    if (newVal == mMinStartHour) {
                        mStartMinutePicker.setMinValue(mMinStartMinute);
                        if (mStartMinutePicker.getValue() < mMinStartMinute) {
                            mStartMinutePicker.setValue(mMinStartMinute);
                        }
                    }
                } else if (oldVal < newVal) {//向右滑 ，当前是最大时间，这分钟数不能大于最大结束分钟
                    mStartMinutePicker.setMinValue(0);
                    if (newVal == mMaxEndHour) {
                        mStartMinutePicker.setMaxValue(mMaxEndMinute);
                        if (mStartMinutePicker.getValue() > mMaxEndMinute) {
                            mStartMinutePicker.setValue(mMaxEndMinute);
                        }
                    }
                }
            }
        });

        mStartMinutePicker.setFontColor(-51108);
        mStartMinutePicker.setFontTypeFace(FontUtil.CUSTOM_FONT_BOLD);
        // The minute floor applies only when the start hour is the minimum hour. The top is 59
        // unless the maximum end is under an hour: for a 45-minute maximum, hour 0 gives a top of
        // 45.
        mStartMinutePicker.setMinValue(mStartHour == mMinStartHour ? mMinStartMinute : 0);
        mStartMinutePicker.setMaxValue(mMaxEndHour > 0 ? 59 : mMaxEndMinute);
        mStartMinutePicker.refreshWheelCount(3);
        mStartMinutePicker.setFontSize(DeviceUtils.dip2px(16f));
        mStartMinutePicker.setmScaleFontSize(false);
        mStartMinutePicker.setOnValueChangedListener(new CustomNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {
                // Same scheme one level down. The seconds floor or cap applies only when both the
                // hour and the minute sit on the matching bound.
                mStartMinute = newVal;
                if (oldVal > newVal) {
                    //当前是最小时间，这秒数不能小于最小开始秒数
                    mStartSecondPicker.setMaxValue(59);

                    if (mStartHour == mMinStartHour && newVal == mMinStartMinute) {
                        mStartSecondPicker.setMinValue(mMinStartSecond);
                        if (mStartSecondPicker.getValue() < mMinStartSecond) {
                            mStartSecondPicker.setValue(mMinStartSecond);
                        }
                    }
                } else if (oldVal < newVal) {
                    //当前是最大时间，这秒数不能大于最大结束秒数
                    mStartSecondPicker.setMinValue(0);
                    if (mStartHour == mMaxEndHour && newVal == mMaxEndMinute) {
                        mStartSecondPicker.setMaxValue(mMaxEndSecond);
                        if (mStartSecondPicker.getValue() > mMaxEndSecond) {
                            mStartSecondPicker.setValue(mMaxEndSecond);
                        }
                    }
                }
            }
        });

        mStartSecondPicker.setFontColor(-51108);
        mStartSecondPicker.setFontTypeFace(FontUtil.CUSTOM_FONT_BOLD);
        // The initial seconds floor needs the hour and minute both equal to the minimum's;
        // otherwise the seconds start from 0.
        mStartSecondPicker.setMinValue(mStartHour == mMinStartHour && mStartMinute == mMinStartMinute
                ? mMinStartSecond : 0);
        // This follows the same pattern one level down. The seconds wheel is capped at the maximum
        // end second only when the maximum is under one minute.
        mStartSecondPicker.setMaxValue(mMaxEndTime >= 60000 ? 59 : mMaxEndSecond);
        mStartSecondPicker.refreshWheelCount(3);
        mStartSecondPicker.setFontSize(DeviceUtils.dip2px(16f));
        mStartSecondPicker.setmScaleFontSize(false);
        mStartSecondPicker.setOnValueChangedListener(new CustomNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {
                // Same scheme for the tenths wheel. A bound applies only when the hour, minute and
                // second all match the bound's parts.
                mStartSecond = newVal;
                if (oldVal > newVal) {
                    //当前是最小时间，这毫秒数不能小于最小开始毫秒数
                    mStartSecondDecimalPicker.setMaxValue(9);

                    if (mStartHour == mMinStartHour && mStartMinute == mMinStartMinute &&
                            newVal == mMinStartSecond) {
                        mStartSecondDecimalPicker.setMinValue(mMinStartSecondDecimal);
                        if (mStartSecondDecimalPicker.getValue() < mMinStartSecondDecimal) {
                            mStartSecondDecimalPicker.setValue(mMinStartSecondDecimal);
                        }
                    }
                } else if (oldVal < newVal) {
                    //当前是最大时间，这毫秒数不能大于最大结束毫秒数
                    mStartSecondDecimalPicker.setMinValue(0);

                    if (mStartHour == mMaxEndHour && mStartMinute == mMaxEndMinute &&
                            newVal == mMaxEndSecond) {
                        mStartSecondDecimalPicker.setMaxValue(mMaxEndSecondDecimal);
                        if (mStartSecondDecimalPicker.getValue() > mMaxEndSecondDecimal) {
                            mStartSecondDecimalPicker.setValue(mMaxEndSecondDecimal);
                        }
                    }
                }
            }
        });

        mStartSecondDecimalPicker.setFontColor(-51108);
        mStartSecondDecimalPicker.setFontTypeFace(FontUtil.CUSTOM_FONT_BOLD);
        // The tenths floor is raised only when the start equals the minimum down to the second.
        mStartSecondDecimalPicker.setMinValue(mStartHour == mMinStartHour && mStartMinute == mMinStartMinute
                && mStartSecond == mMinStartSecond ? mMinStartSecondDecimal : 0);
        // The top is 9 unless the maximum end's second part is zero, in which case it is the
        // maximum's tenths. For a maximum of 2 min 0.5 s, the top is 5.
        mStartSecondDecimalPicker.setMaxValue(mMaxEndSecond > 0 ? 9 : mMaxEndSecondDecimal);
        mStartSecondDecimalPicker.refreshWheelCount(3);
        mStartSecondDecimalPicker.setFontSize(DeviceUtils.dip2px(16f));
        mStartSecondDecimalPicker.setmScaleFontSize(false);
        mStartSecondDecimalPicker.setOnValueChangedListener(new CustomNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {
                // The finest wheel has nothing below it to adjust, so the listener only records
                // the value.
                mStartSecondDecimal = newVal;
            }
        });

        mEndHourPicker.setFontColor(-51108);
        mEndHourPicker.setFontTypeFace(FontUtil.CUSTOM_FONT_BOLD);
        // The end wheels use the same overall bounds as the start wheels. They are not limited by
        // the chosen start; the order of the two times is checked only on confirm.
        mEndHourPicker.setMinValue(mMinStartHour);
        mEndHourPicker.setMaxValue(mMaxEndHour);
        mEndHourPicker.refreshWheelCount(3);
        mEndHourPicker.setFontSize(DeviceUtils.dip2px(16f));
        mEndHourPicker.setmScaleFontSize(false);

        mEndHourPicker.setOnValueChangedListener(new CustomNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {

                // Mirrors the start hour listener: it records the end hour and narrows the end
                // minute wheel at the minimum or maximum hour.
                mEndHour = newVal;
                //向左滑，当前时最小开始时间，这里分钟不能小于最小开始分钟
                if (oldVal > newVal) {
                    mEndMinutePicker.setMaxValue(59);
                    if (newVal == mMinStartHour) {
                        mEndMinutePicker.setMinValue(mMinStartMinute);
                        if (mEndMinutePicker.getValue() < mMinStartMinute) {
                            mEndMinutePicker.setValue(mMinStartMinute);
                        }
                    }
                } else if (oldVal < newVal) {//向右滑动，当前是最大结束时间 ，这里分钟不能大于最大结束的分钟
                    mEndMinutePicker.setMinValue(0);
                    if (newVal == mMaxEndHour) {
                        mEndMinutePicker.setMaxValue(mMaxEndMinute);
                        if (mEndMinutePicker.getValue() > mMaxEndMinute) {
                            mEndMinutePicker.setValue(mMaxEndMinute);
                        }
                    }
                }
            }
        });

        mEndMinutePicker.setFontColor(-51108);
        mEndMinutePicker.setFontTypeFace(FontUtil.CUSTOM_FONT_BOLD);
        mEndMinutePicker.setMinValue(mEndHour == mMinStartHour ? mMinStartMinute : 0);
        mEndMinutePicker.setMaxValue(mMaxEndHour > 0 ? 59 : mMaxEndMinute);
        mEndMinutePicker.refreshWheelCount(3);
        mEndMinutePicker.setFontSize(DeviceUtils.dip2px(16f));
        mEndMinutePicker.setmScaleFontSize(false);
        mEndMinutePicker.setOnValueChangedListener(new CustomNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {
                // Records the end minute and adjusts the end seconds wheel whenever the hour and
                // minute together reach a bound.
                mEndMinute = newVal;
                //滑动最小值，这里秒数不能小于最小开始的秒数
                if (oldVal > newVal) {
                    mEndSecondPicker.setMaxValue(59);
                    if (mEndHour == mMinStartHour && newVal == mMinStartMinute) {
                        mEndSecondPicker.setMinValue(mMinStartSecond);
                        if (mEndSecondPicker.getValue() < mMinStartSecond) {
                            mEndSecondPicker.setValue(mMinStartSecond);
                        }
                    }
                } else if (oldVal < newVal) {//滑到最大值，这里秒数不能大于最大的结束秒数
                    mEndSecondPicker.setMinValue(0);
                    if (mEndHour == mMaxEndHour && newVal == mMaxEndMinute) {
                        mEndSecondPicker.setMaxValue(mMaxEndSecond);
                        if (mEndSecondPicker.getValue() > mMaxEndSecond) {
                            mEndSecondPicker.setValue(mMaxEndSecond);
                        }
                    }
                }
            }
        });

        mEndSecondPicker.setFontColor(-51108);
        mEndSecondPicker.setFontTypeFace(FontUtil.CUSTOM_FONT_BOLD);
        // As for the start seconds, the floor applies only when the end sits on the minimum hour
        // and minute.
        mEndSecondPicker.setMinValue(mEndHour == mMinStartHour && mEndMinute == mMinStartMinute
                ? mMinStartSecond : 0);
        mEndSecondPicker.setMaxValue(mMaxEndTime >= 60000 ? 59 : mMaxEndSecond);
        mEndSecondPicker.refreshWheelCount(3);
        mEndSecondPicker.setFontSize(DeviceUtils.dip2px(16f));
        mEndSecondPicker.setmScaleFontSize(false);
        mEndSecondPicker.setOnValueChangedListener(new CustomNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {
                // Records the end second and adjusts the end tenths wheel when the hour, minute
                // and second all match a bound.
                mEndSecond = newVal;
                //滑动最小值，这里毫秒不能小于起始的毫秒数
                if (oldVal > newVal) {
                    mEndSecondDecimalPicker.setMaxValue(9);
                    if (mEndHour == mMinStartHour && mEndMinute == mMinStartMinute &&
                            newVal == mMinStartSecond) {
                        mEndSecondDecimalPicker.setMinValue(mMinStartSecondDecimal);
                        if (mEndSecondDecimalPicker.getValue() < mMinStartSecondDecimal) {
                            mEndSecondDecimalPicker.setValue(mMinStartSecondDecimal);
                        }
                    }
                } else if (oldVal < newVal) {//滑到最大值，这里毫秒 不能大于最大的结束毫秒数
                    mEndSecondDecimalPicker.setMinValue(0);
                    if (mEndHour == mMaxEndHour && mEndMinute == mMaxEndMinute &&
                            newVal == mMaxEndSecond) {
                        mEndSecondDecimalPicker.setMaxValue(mMaxEndSecondDecimal);
                        if (mEndSecondDecimalPicker.getValue() > mMaxEndSecondDecimal) {
                            mEndSecondDecimalPicker.setValue(mMaxEndSecondDecimal);
                        }
                    }
                }
            }
        });

        mEndSecondDecimalPicker.setFontColor(-51108);
        mEndSecondDecimalPicker.setFontTypeFace(FontUtil.CUSTOM_FONT_BOLD);
        // Same floor and cap rule as the start tenths wheel, applied to the end parts.
        mEndSecondDecimalPicker.setMinValue(mEndHour == mMinStartHour && mEndMinute == mMinStartMinute
                && mEndSecond == mMinStartSecond ? mMinStartSecondDecimal : 0);
        mEndSecondDecimalPicker.setMaxValue(mMaxEndSecond > 0 ? 9 : mMaxEndSecondDecimal);
        mEndSecondDecimalPicker.refreshWheelCount(3);
        mEndSecondDecimalPicker.setFontSize(DeviceUtils.dip2px(16f));
        mEndSecondDecimalPicker.setmScaleFontSize(false);
        mEndSecondDecimalPicker.setOnValueChangedListener(new CustomNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {
                // Only records the value, since there is no finer wheel to adjust.
                mEndSecondDecimal = newVal;
            }
        });
    }

    private void initData() {
        //拖动条
        if (mSpeed > 1) {
            mSeekBar.setProgress((int) (mSpeed / 0.02));
        } else if (mSpeed < 1) {
            mSeekBar.setProgress((int) ((mSpeed - 0.25) / 0.015));
        } else {
            mSeekBar.setProgress(50f);
        }
        // Same rounding and format as the seek bar listener, so the label is right before any
        // drag.
        double speed = new BigDecimal(mSpeed).setScale(2, RoundingMode.HALF_UP)
                .doubleValue();
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        mSpeedTextView.setText(decimalFormat.format(speed) + "x");
        //时间
        mStartHourPicker.setValue(mStartHour);
        mStartMinutePicker.setValue(mStartMinute);
        mStartSecondPicker.setValue(mStartSecond);
        mStartSecondDecimalPicker.setValue(mStartSecondDecimal);

        mEndHourPicker.setValue(mEndHour);
        mEndMinutePicker.setValue(mEndMinute);
        mEndSecondPicker.setValue(mEndSecond);
        mEndSecondDecimalPicker.setValue(mEndSecondDecimal);

        //当开始或结束的value等于最大的结束时间，需要对picker进行重新设置
        if (mStartHour == mMaxEndHour) {
            mStartMinutePicker.setMaxValue(mMaxEndMinute);
        }

        if (mStartHour == mMaxEndHour && mStartMinute == mMaxEndMinute) {
            mStartSecondPicker.setMaxValue(mMaxEndSecond);
        }

        if (mStartHour == mMaxEndHour && mStartMinute == mMaxEndMinute && mStartSecond == mMaxEndSecond) {
            mStartSecondDecimalPicker.setMaxValue(mMaxEndSecondDecimal);
        }

        // The same caps for the end wheels, checked one level deeper at each step.
        if (mEndHour == mMaxEndHour) {
            mEndMinutePicker.setMaxValue(mMaxEndMinute);
        }

        if (mEndHour == mMaxEndHour && mEndMinute == mMaxEndMinute) {
            mEndSecondPicker.setMaxValue(mMaxEndSecond);
        }

        if (mEndHour == mMaxEndHour && mEndMinute == mMaxEndMinute && mEndSecond == mMaxEndSecond) {
            mEndSecondDecimalPicker.setMaxValue(mMaxEndSecondDecimal);
        }
    }

    /**
     * Bound to the cancel text, the confirm text and the close icon; any other id does nothing.
     */
    @OnClick({R.id.tv_cancel, R.id.tv_confirm, R.id.img_close})
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_confirm) {
            // Joins the parts back into milliseconds using long factors. Hour 1, minute 2, second
            // 5, decimal 4 gives 3725400.
            long adjustedStartTime = mStartHour * 3600000L + mStartMinute * 60000L + mStartSecond * 1000L + mStartSecondDecimal * 100;
            long adjustedEndTime = mEndHour * 3600000L + mEndMinute * 60000L + mEndSecond * 1000L + mEndSecondDecimal * 100;
            // The range must cover at least 1000 ms. Only then is the event posted and the dialog
            // closed; otherwise it stays open.
            if (adjustedEndTime - adjustedStartTime >= 1000) {
                EventBus.getDefault().post(new SpeedEditedEvent(adjustedStartTime, adjustedEndTime, mSpeed, mEditedBefore));
                dismiss();
            } else {
                // A reversed range and a range that is too short show different messages. For
                // example, a start of 1.2 s and an end of 2.1 s differ by 900 ms and get the
                // one-second message.
                if (adjustedEndTime < adjustedStartTime) {
                    ToastUtils.showShort(getContext().getString(R.string.change_speed_tips));
                } else {
                    ToastUtils.showShort(getContext().getString(R.string.at_least_one_second_of_video));
                }
            }
        } else if ((id == R.id.tv_cancel || id == R.id.img_close)) {
            // Cancel and close both dismiss without posting, so the caller's values stay as they
            // were.
            dismiss();
        }
    }
}
