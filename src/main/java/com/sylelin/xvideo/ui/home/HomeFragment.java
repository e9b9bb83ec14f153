/*
 * Home screen that turns taps on a grid of tool buttons into editing jobs and shows a banner ad
 * when the ad switch allows it. Most buttons request storage permission, open the PictureSelector
 * gallery with a request code, and wait for the pick to come back in onActivityResult. The code
 * then travels from choosePic through forResult into onActivityResult, which picks the editor.
 * Merge jobs go straight to the merge screen with every picked path and their summed duration. Any
 * other job first loads the single picked file with Glide, and its editor opens only once that
 * load succeeds. Touches on the title image go to a gesture detector.
 */
package com.sylelin.xvideo.ui.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ft.ads.TTBannerAd;
import com.ft.ads.listeners.TTAdListener;
import com.ft.ads.utils.AdUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.adapter.GlideEngine;
import com.sylelin.xvideo.base.BaseAdActivity;
import com.sylelin.xvideo.pic.ui.PicEditActivity;
import com.sylelin.xvideo.record.GlobalConfig;
import com.sylelin.xvideo.subtitle.AddSubtitleActivity;
import com.sylelin.xvideo.ui.removeonline.WaterMarkOnlineActivity;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfoHelper;
import com.sylelin.xvideo.ui.video.RemoveMarkHandActivity;
import com.sylelin.xvideo.utils.MyGestureDetector;
import com.sylelin.xvideo.utils.ScreenUtil;
import com.sylelin.xvideo.utils.StatAgent;
import com.sylelin.xvideo.utils.ToastUtils;
import com.sylelin.xvideo.utils.UIUtils;
import com.sylelin.xvideo.video.AddFilterActivity;
import com.sylelin.xvideo.video.MergeVideoActivity;
import com.sylelin.xvideo.video.ReverseVideoActivity;
import com.sylelin.xvideo.video.crop.VideoCropActivity;
import com.sylelin.xvideo.video.music.AddBGMusicActivity;
import com.sylelin.xvideo.video.rotate.RotateVideoActivity;
import com.sylelin.xvideo.video.speed.SpeedConfig;
import com.sylelin.xvideo.video.speed.ChangeSpeedActivity;
import com.sylelin.xvideo.video.trim.TrimType;
import com.sylelin.xvideo.video.trim.TrimVideoActivity;
import com.zentetec.common.ComponentContext;
import com.sylelin.xvideo.base.BaseFragment;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomeFragment extends BaseFragment {
    //删除水印
    public static final int REQUEST_REMOVE_MARK = 1;
    //视频尺寸裁剪
    public static final int REQUEST_EDIT_VIDEO_RESIZE = 2;
    //静音
    public static final int REQUEST_MUTE = 3;
    //md5
    public static final int REQUEST_MD5 = 4;
    // 视频裁剪
    public static final int REQUEST_EDIT_VIDEO_CUTTIME = 5;
    //删除中间时间视频
    public static final int EDIT_VIDEO_REMOVE_MIDDLE = 6;
    //合并视频
    public static final int EDIT_VIDEO_MERGE = 7;
    // 添加bgm
    public static final int EDIT_VIDEO_ADD_BGM = 9;
    //改变视频速度
    public static final int EDIT_VIDEO_SPEED = 10;
    //添加字幕
    public static final int EDIT_VIDEO_ADD_SUBTITLE = 11;
    // 旋转视频
    public static final int EDIT_VIDEO_ROTATE = 12;
    // 编辑图片
    public static final int EDIT_PHOTO = 13;
    // 反转视频播放
    public static final int EDIT_VIDEO_REVERSE = 14;
    // 给视频添加滤镜
    public static final int VIDEO_ADD_FILTER = 15;
    //去除视频两边
    public static final int EDIT_VIDEO_REMOVE_SIDE = 16;

    /**
     * Builds the merge output name from a timestamp laid out as date digits, an underscore, then
     * time digits down to the second, so two merges started in the same second get the same name.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);

    /**
     * Filled by bindViews from the layout. Each cast must match the widget type in fragment_home,
     * whatever the field's prefix, or the cast throws ClassCastException.
     */
    private ImageView ivVideoRemoveOnline, ivVideoRemove;
    private ImageView ivEditPic;
    private ImageView tvRemoveMiddle, tvRemoveSide;
    private TextView tvAddBgm;
    private ImageView tvAddSubtitle;
    private TextView tvMergeVideo;
    private TextView tvSpeedVideo;
    private TextView tvRotateVideo;
    private ImageView tvCropVideo;
    private TextView tvReverseVideo;
    private ImageView tvAddFilter;
    private FrameLayout adLayout;
    private ImageView homeIvTitle;

    private GestureDetector mGestureDetector;

    /**
     * Holds the subscription from the latest permission request; each selectFile or
     * selectMultiFile call overwrites it.
     */
    private Disposable permissionSubscribe;

    /**
     * The arguments Bundle is empty; this only gives the fragment an arguments object.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes attachToRoot false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Must run before bindClickListener, which sets listeners on the fields this fills;
        // reversing the order fails on null views.
        bindViews(rootView);
        bindClickListener();
        return rootView;
    }

    private void bindViews(View rootView) {
        ivVideoRemoveOnline = (ImageView) rootView.findViewById(R.id.main_iv_video_remove_online);
        ivVideoRemove = (ImageView) rootView.findViewById(R.id.main_iv_video_remove);
        ivEditPic = (ImageView) rootView.findViewById(R.id.main_iv_edit_pic);
        tvRemoveMiddle = (ImageView) rootView.findViewById(R.id.main_iv_video_remove_middle);
        tvRemoveSide = (ImageView) rootView.findViewById(R.id.main_iv_video_remove_side);
        tvAddBgm = (TextView) rootView.findViewById(R.id.main_iv_video_add_bgm);
        tvAddSubtitle = (ImageView) rootView.findViewById(R.id.main_iv_video_add_subtitle);
        tvMergeVideo = (TextView) rootView.findViewById(R.id.main_iv_video_merge_video);
        tvReverseVideo = (TextView) rootView.findViewById(R.id.main_iv_video_reverse);
        tvSpeedVideo = (TextView) rootView.findViewById(R.id.main_iv_video_speed);
        tvRotateVideo = (TextView) rootView.findViewById(R.id.main_iv_video_rotate);
        tvAddFilter = (ImageView) rootView.findViewById(R.id.main_iv_video_filter);
        adLayout = rootView.findViewById(R.id.layout_banner);
        homeIvTitle=rootView.findViewById(R.id.home_iv_title);
        tvCropVideo=rootView.findViewById(R.id.main_iv_video_crop_video);
        // Pushes the title bar down by the status bar height so it sits below the status bar. The
        // cast assumes the title's parent is a ConstraintLayout.
        RelativeLayout homeLayoutTitle = rootView.findViewById(R.id.home_layout_title);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) homeLayoutTitle.getLayoutParams();
        layoutParams.topMargin = (int) UIUtils.getStatusBarHeight(requireContext());
        homeLayoutTitle.requestLayout();
        // Runs on every view creation, so a recreated view requests a fresh banner.
        showAd();
    }

    private void showAd() {
        // When ads are off, nothing is loaded and adLayout keeps whatever visibility the layout
        // gives it.
        if (AdUtils.isShowAd()) {
            // The banner is as wide as the screen.
            TTBannerAd bannerAd = new TTBannerAd(requireActivity(), ScreenUtil.getScreenWidth(requireContext()), 0F);
            bannerAd.load(AdUtils.getBannerId(), new TTAdListener() {
                @Override
                public void loadError(int code, String msg) {
                    // On a failed load the slot is hidden so it takes no space.
                    adLayout.setVisibility(View.GONE);
                    Log.i("ad_load_error", "banner广告加载失败------" + msg);
                }

                @Override
                public void loadSuccess() {
                    adLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void close() {
                    // Clearing the children as well as hiding lets a later render start from an
                    // empty slot.
                    adLayout.removeAllViews();
                    adLayout.setVisibility(View.GONE);
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    super.onRenderSuccess(view, width, height);
                    adLayout.setVisibility(View.VISIBLE);
                    // Removes any earlier banner before adding the new one, so the slot never
                    // holds two ad views.
                    adLayout.removeAllViews();
                    adLayout.addView(view);
                }

                @Override
                public void onAdShow(View view, int type) {
                    super.onAdShow(view, type);
                    // Records one show event per displayed banner, tagged as the bottom banner of
                    // the home screen.
                    StatAgent.onEvent(requireContext(), "adshow", "ad_type", "banner广告", "ad_scene", "首页底部广告");
                }

                @Override
                public void onAdClicked(View view, int type) {
                    super.onAdClicked(view, type);
                    StatAgent.onEvent(requireContext(), "adclick", "ad_type", "banner广告", "ad_scene", "首页底部广告");
                }
            });
        }
    }

    private void bindClickListener() {
        // The online watermark tool skips the gallery. It opens its screen directly and then asks
        // the host for an interstitial ad.
        ivVideoRemoveOnline.setOnClickListener(view -> {
            // The instanceof check also fails when getActivity() is null, so a tap on a detached
            // fragment or a non-ad host does nothing.
            if (getActivity() instanceof BaseAdActivity) {
                startActivity(new Intent(requireActivity(), WaterMarkOnlineActivity.class));
                StatAgent.onEvent(requireContext(), "function_click", "function_type", "链接去水印");
                ((BaseAdActivity) getActivity()).loadInterstitial(null);
            }
        });

        ivVideoRemove.setOnClickListener(view -> {
            if (getActivity() instanceof BaseAdActivity) {
                // The request code passed here comes back in onActivityResult and picks the editor
                // to open.
                selectFile(REQUEST_REMOVE_MARK);
                StatAgent.onEvent(requireContext(), "function_click", "function_type", "手动去水印");
            }
        });

        tvRemoveMiddle.setOnClickListener(view -> {
            if (getActivity() instanceof BaseAdActivity) {
                selectFile(EDIT_VIDEO_REMOVE_MIDDLE);
            }
        });
        tvRemoveSide.setOnClickListener(view -> {
            if (getActivity() instanceof BaseAdActivity) {
                selectFile(EDIT_VIDEO_REMOVE_SIDE);
                StatAgent.onEvent(requireContext(), "function_click", "function_type", "视频时长剪辑");
            }
        });
        tvAddBgm.setOnClickListener(view -> {
            if (getActivity() instanceof BaseAdActivity) {
                selectFile(EDIT_VIDEO_ADD_BGM);
            }
        });
        tvAddSubtitle.setOnClickListener(view -> {
            if (getActivity() instanceof BaseAdActivity) {
                selectFile(EDIT_VIDEO_ADD_SUBTITLE);
                StatAgent.onEvent(requireContext(), "function_click", "function_type", "视频加水印");
            }
        });
        tvMergeVideo.setOnClickListener(view -> {
            if (getActivity() instanceof BaseAdActivity) {
                // Merge is the only tool that allows several picks.
                selectMultiFile(EDIT_VIDEO_MERGE);
            }
        });
        tvSpeedVideo.setOnClickListener(view -> {
            if (getActivity() instanceof BaseAdActivity) {
                selectFile(EDIT_VIDEO_SPEED);
            }
        });

        tvRotateVideo.setOnClickListener(view -> {

            if (getActivity() instanceof BaseAdActivity) {
                selectFile(EDIT_VIDEO_ROTATE);
            }
        });
        tvCropVideo.setOnClickListener(view -> {
            if (getActivity() instanceof BaseAdActivity) {
                // Despite its name, this code routes to VideoCropActivity for width and height
                // cropping.
                selectFile(REQUEST_EDIT_VIDEO_RESIZE);
                StatAgent.onEvent(requireContext(), "function_click", "function_type", "视频尺寸剪辑");
            }
        });
        ivEditPic.setOnClickListener(view -> {
            if (getActivity() instanceof BaseAdActivity) {
                // EDIT_PHOTO is the one code for which selectFile opens the gallery in image mode.
                selectFile(EDIT_PHOTO);
                StatAgent.onEvent(requireContext(), "function_click", "function_type", "图片加水印");
            }
        });
        tvReverseVideo.setOnClickListener(view -> {
            if (getActivity() instanceof BaseAdActivity) {
                selectFile(EDIT_VIDEO_REVERSE);
            }
        });
        tvAddFilter.setOnClickListener(view -> {
            if (getActivity() instanceof BaseAdActivity) {
                selectFile(VIDEO_ADD_FILTER);
                StatAgent.onEvent(requireContext(), "function_click", "function_type", "视频添加滤镜");
            }
        });

        // Made clickable so the view receives the full touch sequence the gesture detector needs.
        homeIvTitle.setClickable(true);
        mGestureDetector = new GestureDetector(requireContext(), new MyGestureDetector());

        homeIvTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the view's own click and long-click
                // handling never runs; only MyGestureDetector reacts.
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * RxPermissions emits one Boolean for the pair, true only when both storage permissions are
     * granted. On denial a toast explains the feature cannot run and no gallery opens.
     */
    private void selectFile(int from) {
        permissionSubscribe = new RxPermissions(HomeFragment.this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            // Only photo editing picks images; every other single-file tool picks
                            // a video.
                            if (from == EDIT_PHOTO) {
                                choosePic(from, false, true);
                            } else {
                                choosePic(from, false, false);
                            }
                        } else {
                            // Oups permission denied
                            ToastUtils.showShort("没有存储权限，无法使用功能");
                        }
                    }
                });
    }

    /**
     * Same permission flow as selectFile, but always video mode with multiple selection enabled.
     */
    private void selectMultiFile(int from) {
        permissionSubscribe = new RxPermissions(HomeFragment.this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            choosePic(from, true, false);
                        } else {
                            // Oups permission denied
                            ToastUtils.showShort("没有存储权限，无法使用功能");
                        }
                    }
                });
    }


    /**
     * @param from        请求的action
     * @param multiple    是否是多选
     * @param isPicChoose 是否是选择图片
     */
    private void choosePic(int from, boolean multiple, boolean isPicChoose) {
        /**
         * 最大图片选择数量
         */
        int maxSelectNum = 1;
        /**
         * 图片选择模式
         */
        int selectMode = PictureMimeType.ofVideo();
        // Multiple selection raises the cap from 1 to 10 files; single-file tools stay capped at
        // 1.
        if (multiple) {
            maxSelectNum = 10;
        }
        // Image mode replaces the default video mode only for the photo tool.
        if (isPicChoose) {
            selectMode = PictureMimeType.ofImage();
        }
        // The gallery passes `from` through as the request code. The 5-second minimum filters the
        // gallery list and is checked again on return. Crop is turned on only for video picks, and
        // the Android Q transform makes the copied paths that onActivityResult reads on Q and
        // later. The selection mode is MULTIPLE even for single-file tools; maxSelectNum of 1 is
        // what limits them.
        PictureSelector.create(this)
                .openGallery(selectMode)
                .imageEngine(GlideEngine.createGlideEngine())
                .isAndroidQTransform(true)
                .imageSpanCount(4)
                .maxSelectNum(maxSelectNum)
                .withAspectRatio(1, 1)
                .selectionMode(PictureConfig.MULTIPLE)
                .isSingleDirectReturn(true)
                .isPreviewImage(true)
                .isZoomAnim(true)
                .isEnableCrop(!isPicChoose)
                .isCompress(true)
                .freeStyleCropEnabled(false)
                .showCropGrid(true)
                .videoQuality(0)
                .videoMinSecond(5)
                .forResult(from);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed gallery returns here with nothing done.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Defaults stay in place when the result has no data or an empty list. In that case
        // filePath stays "" and media is an empty LocalMedia rather than null.
        String filePath = "";
        List<LocalMedia> selectList;
        ArrayList<String> selectFileList = new ArrayList<>();
        long duration = 0L;
        // Starts non-null so finalMedia is always set for the listener below.
        LocalMedia media = new LocalMedia();
        if (data != null) {

            // Returns every picked item in selection order.
            selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList.size() == 1) {
                media = selectList.get(0);
                // Durations are in milliseconds. A 4200 ms clip fails the 5000 check and shows a
                // toast. Photo picks skip the check because images carry no video length.
                if (media.getDuration() < 5000 && requestCode != EDIT_PHOTO) {
                    ToastUtils.showShort("视频不能少于5秒");
                    return;
                }
                // On Android Q and later the app reads the copied path made by the Q transform;
                // older versions read the media path directly.
                filePath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? media.getAndroidQToPath() : media.getPath();
            } else if (selectList.size() > 1) {
                // Only multi-picks fill selectFileList and the duration total. For example, clips
                // of 6000 ms and 9000 ms give a duration of 15000 passed to the merge screen.
                for (LocalMedia localMedia : selectList) {
                    selectFileList.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? localMedia.getAndroidQToPath() : localMedia.getPath());
                    duration = duration + localMedia.getDuration();
                }
            }
            // Merge is handled before the Glide step and opens no interstitial here.
            if (requestCode == EDIT_VIDEO_MERGE) {
                // A single pick leaves the list empty: nothing to merge.
                if (selectFileList.size() < 2) {
                    ToastUtils.showShort("请至少选择两个视频");
                    return;
                }
                // 多个视频文件选择后跳转去合并
                MergeVideoActivity.start(requireContext(), selectFileList, GlobalConfig.getEditedVideoDirectory() + format.format(new Date()) + "_edited.mp4", duration);
            } else {
                // filePath and media are reassigned above, so they are copied into effectively
                // final locals that the anonymous listener can capture.
                String path = filePath;
                LocalMedia finalMedia = media;
                // The editor opens only from onResourceReady, so the Glide load of the picked file
                // gates the whole job. It runs with the application-wide context from
                // ComponentContext and has no view target; submit() just starts it.
                Glide.with(ComponentContext.getContext())
                        .load(Uri.fromFile(new File(filePath)))
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false lets Glide handle the failure. No editor opens
                                // and the user gets no message.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Runs after the asynchronous load. A fragment left meanwhile
                                // opens nothing, since `requireActivity` and `requireContext`
                                // throw once it is detached. Each job starts from a clear edit
                                // state, as VideoEditActivity leaves it on destroy.
                                if (!isAdded()) {
                                    return true;
                                }
                                // Resets shared player info and speed settings left by an earlier
                                // edit before the next editor starts.
                                VideoEditPlayerInfoHelper.destroy();
                                SpeedConfig.getInstance().clear();
                                switch (requestCode) {
                                    // The switch keys on the request code the gallery returned,
                                    // that is, the tool the user tapped.
                                    case REQUEST_EDIT_VIDEO_RESIZE:
                                        // 视频宽高裁剪
                                        VideoCropActivity.start(requireActivity(), path, true);
                                        break;
                                    case EDIT_VIDEO_ADD_SUBTITLE:// 视频加水印
                                        AddSubtitleActivity.startActivity(requireActivity(), path);
                                        break;
                                    case REQUEST_REMOVE_MARK:
                                        // This editor also needs the clip length, taken from the
                                        // single picked item in milliseconds.
                                        RemoveMarkHandActivity.start(requireContext(), path, finalMedia.getDuration());
                                        break;
                                    case EDIT_VIDEO_REMOVE_MIDDLE: // 删除视频中间部分
                                        // Middle removal and side removal share TrimVideoActivity.
                                        // CUT_CENTER here and RETAIN_CENTER below set which part
                                        // of the clip each keeps.
                                        TrimVideoActivity.start(requireContext(), path, TrimType.CUT_CENTER, true);
                                        break;
                                    case EDIT_PHOTO:
                                        PicEditActivity.start(requireContext(), path);
                                        break;
                                    case EDIT_VIDEO_REMOVE_SIDE:
                                        TrimVideoActivity.start(requireContext(), path,TrimType.RETAIN_CENTER, true);
                                        break;
                                    case EDIT_VIDEO_ROTATE:
                                        RotateVideoActivity.start(requireContext(), path);
                                        break;
                                    case EDIT_VIDEO_REVERSE:
                                        // The local format, in Locale.US, shadows the field of the
                                        // same pattern. The reverse job gets its output name here,
                                        // as merge does, while other editors choose their own.
                                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                                        String filename = GlobalConfig.getEditedVideoDirectory() + format.format(new Date()) + "_edited.mp4";
                                        ReverseVideoActivity.start(requireActivity(), path, filename);
                                        break;
                                    case EDIT_VIDEO_ADD_BGM:
                                        AddBGMusicActivity.start(requireContext(), path, true);
                                        break;
                                    case EDIT_VIDEO_SPEED:
                                        ChangeSpeedActivity.start(requireContext(), path, false);
                                        break;
                                    case VIDEO_ADD_FILTER:
                                        AddFilterActivity.start(requireActivity(), path);
                                        break;
                                    // An unknown code opens no editor but still reaches the
                                    // interstitial request below.
                                    default:
                                        // 不做操作
                                        break;
                                }
                                ((BaseAdActivity) getActivity()).loadInterstitial(null);
                                // Returning true tells Glide the result was handled, so it does
                                // not pass the drawable on to the target.
                                return true;
                            }
                        }).submit();

            }
        }

    }

}
