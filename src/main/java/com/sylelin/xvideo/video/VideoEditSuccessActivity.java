/*
 * Result screen shown after an edited video is saved: it shows the thumbnail, duration and file
 * name of the video at the path passed in the intent, and lets the user rename the file before
 * going back to MainActivity. The start overloads put the path into the intent, plus an optional
 * back target or merge duration, and initIntent reads them in onCreate before initView uses the
 * path. The back target only picks which save_success stat event is logged, while a supplied
 * duration sends Back through the rename flow. A rename moves the file on disk, notifies the media
 * helpers, and updates mVideoPath and mOriginName.
 */
package com.sylelin.xvideo.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.base.BaseAdActivity;
import com.sylelin.xvideo.bean.EmptyBean;
import com.sylelin.xvideo.ui.MainActivity;
import com.sylelin.xvideo.utils.EditextFilterUtil;
import com.sylelin.xvideo.utils.FolderHelper;
import com.sylelin.xvideo.utils.KeyBoardHelper;
import com.sylelin.xvideo.utils.ShareUtils;
import com.sylelin.xvideo.utils.StatAgent;
import com.sylelin.xvideo.utils.ToastUtils;
import com.sylelin.xvideo.utils.VideoUtils;
import com.zentetec.common.ComponentContext;
import com.zentetec.common.ui.widget.ripple.RippleImageView;
import com.zentetec.common.utils.DeviceUtils;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoEditSuccessActivity extends BaseAdActivity implements View.OnClickListener {

    /**
     * All views below are injected by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.tv_save)
    RippleImageView tvSave;
    @BindView(R.id.share_app1)
    LinearLayout mShareApp1;
    @BindView(R.id.iv_back)
    RippleImageView ivBack;
    @BindView(R.id.tv_length)
    TextView mLengthText;
    @BindView(R.id.edit_name)
    EditText mNameEdit;
    @BindView(R.id.video_thumb_view)
    ImageView mVideoThumbView;
    @BindView(R.id.video_duration)
    TextView mVideoDuration;
    @BindView(R.id.share)
    RippleImageView share;
    @BindView(R.id.video_card)
    FrameLayout videoCard;
    @BindView(R.id.share_app1_icon)
    ImageView mShareAppIcon1;
    @BindView(R.id.share_app2_icon)
    ImageView mShareAppIcon2;
    @BindView(R.id.share_app3_icon)
    ImageView mShareAppIcon3;
    @BindView(R.id.share_app2)
    LinearLayout mShareApp2;
    @BindView(R.id.lly_share)
    LinearLayout mShareLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.share_app3)
    LinearLayout mShareApp3;
    @BindView(R.id.btn_continue)
    Button mBtnContinue;
    @BindView(R.id.share_app_more)
    ImageView shareAppMore;
    @BindView(R.id.tv_title)
    TextView mTitleName;
    @BindView(R.id.cancel)
    RippleImageView cancel;
    @BindView(R.id.delete)
    RippleImageView delete;
    @BindView(R.id.checked_top_panel)
    LinearLayout checkedTopPanel;
    @BindView(R.id.title_bar)
    FrameLayout titleBar;
    @BindView(R.id.play_btn)
    ImageView playBtn;
    @BindView(R.id.superscript)
    ImageView superscript;
    @BindView(R.id.tv_share_title)
    TextView mTvShareTitle;
    @BindView(R.id.iv_save)
    RippleImageView ivSave;
    @BindView(R.id.num_layout)
    RelativeLayout numLayout;
    @BindView(R.id.num)
    TextView num;
    private String mVideoPath;
    private boolean mAnimDone = false;
    private ValueAnimator mValueAnimator;
    /**
     * Starting downward shift of the share row used by startAnim, 120 dp converted to pixels.
     */
    private int mOffset = DeviceUtils.dip2px(120f);
    /**
     * Filled by ShareUtils.getSendVideoShareList in initShare; the first three icons feed the
     * share slots.
     */
    private ArrayList<Drawable> mShareAppIconList = new ArrayList<>();
    private ArrayList<String> mSharePackageNameList = new ArrayList<>();
    /**
     * File name including its extension, such as clip.mp4; it is compared with the edited name
     * plus .mp4 to detect a rename.
     */
    private String mOriginName;
    private BackTarget mBackTarget;
    /**
     * Merge duration from the intent, or -1 when the extra is absent.
     */
    private long mDuration;
    public static boolean SHARE_RATE_SWITCH;

    /**
     * Plain launch with no back target (it becomes BACK_NONE) and no duration, so Back goes
     * straight to MainActivity.
     */
    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, VideoEditSuccessActivity.class);
        intent.putExtra("VIDEO_PATH", videoPath);
        context.startActivity(intent);
    }

    public static void start(Context context, String videoPath, boolean showInAppAd) {
        Intent intent = new Intent(context, VideoEditSuccessActivity.class);
        intent.putExtra("VIDEO_PATH", videoPath);
        intent.putExtra("SHOW_INAPP_AD", showInAppAd);
        context.startActivity(intent);
    }

    /**
     * The enum travels as a Serializable extra and is read back in initIntent.
     */
    public static void start(Context context, String videoPath, BackTarget backTarget) {
        Intent intent = new Intent(context, VideoEditSuccessActivity.class);
        intent.putExtra("VIDEO_PATH", videoPath);
        intent.putExtra("BACK_TARGET", backTarget);
        context.startActivity(intent);
    }

    /**
     * This is the only overload that sets the duration extra and starts for a result, which makes
     * isFromFFmpegMerge true so that Back runs the continue flow first.
     */
    public static void start(Activity activity, String videoPath, long duration, int code) {
        Intent intent = new Intent(activity, VideoEditSuccessActivity.class);
        intent.putExtra("VIDEO_PATH", videoPath);
        intent.putExtra(MergeVideoActivity.DURATION, duration);
        activity.startActivityForResult(intent, code);
    }

    private void initIntent() {
        Intent intent = getIntent();
        mVideoPath = intent.getStringExtra("VIDEO_PATH");
        mBackTarget = (BackTarget) intent.getSerializableExtra("BACK_TARGET");
        // A missing extra is mapped to BACK_NONE so the switch in onCreate never receives null,
        // since switching on a null enum throws.
        if (mBackTarget == null) {
            mBackTarget = BackTarget.BACK_NONE;
        }
        mDuration = intent.getLongExtra(MergeVideoActivity.DURATION, -1);
    }

    /**
     * Any duration except -1 counts, so a merge caller that passes -1 is treated as a normal save.
     */
    private boolean isFromFFmpegMerge() {
        return mDuration != -1L;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_edit_result);
        // Binding must come before initView, which touches the bound views, and initIntent must
        // run before initView because initView reads mVideoPath.
        ButterKnife.bind(this);
        initIntent();
        initView();
        // Only the trim, crop and subtitle targets log a save_success event with a function_type
        // label; every other target logs nothing here.
        switch (mBackTarget) {
            case BACK_TO_TRIM:
                StatAgent.onEvent(
                        this,
                        "save_success",
                        "function_type",
                        "视频时间剪辑");
                break;
            case BACK_TO_CROP:
                StatAgent.onEvent(
                        this,
                        "save_success",
                        "function_type",
                        "视频尺寸剪辑");
                break;
            case BACK_TO_ADD_SUBTITLE:
                StatAgent.onEvent(
                        this,
                        "save_success",
                        "function_type",
                        "视频添加水印");
                break;
            default:
                break;
        }


    }

    private void initView() {
        mTitleName.setText(R.string.video_saved);
        String duration = VideoUtils.retainSensondFormat(VideoUtils.getDuration(mVideoPath));
        mVideoDuration.setText(duration);
        mVideoThumbView.setImageBitmap(VideoUtils.createVideoThumbnail(mVideoPath));
        mOriginName = VideoUtils.getFileName(mVideoPath);
        if (!TextUtils.isEmpty(mOriginName)) {
            // The field shows the name without .mp4 and puts the cursor at the end: clip.mp4
            // becomes clip and the counter reads 4/100.
            mNameEdit.setText(mOriginName.replace(".mp4", ""));
            mLengthText.setText(mNameEdit.length() + "/100");
            mNameEdit.setSelection(mNameEdit.length());
        }
        findViewById(R.id.tv_save).setVisibility(View.GONE);
        EditextFilterUtil.setEtFilter(mNameEdit);
        // Keeps the length counter in step with every edit; only afterTextChanged does any work.
        mNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = mNameEdit.length();
                mLengthText.setText(length + "/100");
            }
        });
        videoCard.setOnClickListener(this);
        mBtnContinue.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    private void initShare() {
        // Fills up to three share slots from the returned icons; with two apps, slots 1 and 2 get
        // icons and become clickable while slot 3 stays disabled.
        ShareUtils.getSendVideoShareList(this, mShareAppIconList, mSharePackageNameList);
        int count = mShareAppIconList.size();
        mShareApp1.setClickable(false);
        mShareApp2.setClickable(false);
        mShareApp3.setClickable(false);
        if (count > 0) {
            mShareAppIcon1.setImageDrawable(mShareAppIconList.get(0));
            mShareApp1.setClickable(true);
        }
        if (count > 1) {
            mShareAppIcon2.setImageDrawable(mShareAppIconList.get(1));
            mShareApp2.setClickable(true);
        }
        if (count > 2) {
            mShareAppIcon3.setImageDrawable(mShareAppIconList.get(2));
            mShareApp3.setClickable(true);
        }
    }

    @Override
    public void onBackPressed() {
        if (isFromFFmpegMerge()) {
            onContinueClick();
        } else {
            backToMain();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Launches MainActivity; this activity is not finished here.
     */
    public void backToMain() {
        startActivity(new Intent(this, MainActivity.class));
    }

    public void onContinueClick() {

        // An empty name skips the rename entirely, and only the keyboard step at the end runs.
        if (mNameEdit.length() > 0) {
            String name = mNameEdit.getText().toString();
            // For example, an original name of clip.mp4 with the field still reading clip matches,
            // so no file work is done.
            if (TextUtils.equals(mOriginName, name + ".mp4")) {
                // 未修改名字，直接返回
                backToMain();
            } else if (!TextUtils.isEmpty(name)) {

                // 重命名
                File videoFile = new File(mVideoPath);
                // Keeps the directory part of the path and swaps the file name, so
                // /sdcard/DCIM/clip.mp4 renamed to trip gives /sdcard/DCIM/trip.mp4. lastIndexOf
                // picks the final occurrence, which is the file name at the end of the path.
                String targetName = mVideoPath.substring(0, mVideoPath.lastIndexOf(mOriginName)) + name
                        + ".mp4";
                File targetFile = new File(targetName);

                // An existing target is never overwritten; the user gets a toast and stays on this
                // screen. If the source file is gone or renameTo fails, nothing happens and the
                // screen also stays.
                if (targetFile.exists()) {
                    ToastUtils.showShort(ComponentContext.getContext().getString(R.string.video_already_exists));
                } else if (videoFile.exists()) {
                    if (videoFile.renameTo(targetFile)) {
                    // 广播文件改名
                    FolderHelper.broadcastVideoFile(ComponentContext.getContext(),
                            new File(mVideoPath), null, new FolderHelper.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri, int type) {
                                }
                            });
                    VideoInfoManager.getInstance(ComponentContext.getContext())
                            .refreshSystemMediaFromEdit(targetName, true);
                    // Updating both fields means a second Continue compares against the new name
                    // and takes the unchanged branch.
                    mVideoPath = targetName;
                    mOriginName = name + ".mp4";
                    backToMain();
                    }
                }
            }
        }

        // 收起软键盘
        InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // This step runs for every outcome, including after backToMain, an empty name or a failed
        // rename; toggleSoftInput is followed by an explicit hide for mNameEdit.
        m.toggleSoftInput(0,
                InputMethodManager.SHOW_FORCED);
        KeyBoardHelper.hideKeyBoard(VideoEditSuccessActivity.this, mNameEdit);
    }

    public void onBackClick() {
        // Same branching as onBackPressed, used for the toolbar back button.
        if (isFromFFmpegMerge()) {
            onContinueClick();
            return;
        }
        backToMain();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Slides the share row from mOffset below its place up to rest over 400 ms;
     * OvershootInterpolator takes it slightly above rest before it settles. mAnimDone becomes true
     * only when the animation ends.
     */
    private void startAnim() {
        mValueAnimator = ValueAnimator.ofFloat(1, 0);
        mValueAnimator.setInterpolator(new OvershootInterpolator());
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mShareLayout.setTranslationY(value * mOffset);
            }
        });

        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimDone = true;
            }
        });
        mValueAnimator.setDuration(400);
        mValueAnimator.start();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void empty(EmptyBean emptyBean) {
    }

    @Override
    public void onClick(View v) {
        // Handles the three views given this listener in initView; the video card opens
        // VideoPreviewActivity on the current path, which may already be renamed.
        switch (v.getId()) {
            case R.id.btn_continue:
                // 文件重命名
                onContinueClick();
                break;
            case R.id.iv_back:
                onBackClick();
                break;
            case R.id.video_card:
                VideoPreviewActivity.startActivity(this, mVideoPath);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Passed as a Serializable extra, with BACK_NONE as the fallback when none is given. In this
     * class only BACK_TO_TRIM, BACK_TO_CROP and BACK_TO_ADD_SUBTITLE change behavior, by choosing
     * a stat label.
     */
    public enum BackTarget {
        BACK_NONE,
        BACK_TO_TRIM,
        BACK_TO_REMOVE,
        BACK_TO_ADD_MUSIC,
        BACK_TO_VIDEO_EDIT,
        BACK_TO_MAGIC_GIF,
        BACK_TO_SPEED,
        BACK_TO_FILTER,
        BACK_TO_CROP,
        BACK_TO_ADD_SUBTITLE,
    }
}
