/*
 * Lets the user draw up to four rectangles over a video, maps them from screen space to video
 * pixels, and runs an FFmpeg command to remove those areas before opening a result screen.
 * onCreate wires the views, and setVideoView loads one bitmap of the video to learn its pixel
 * size, blur it as a background, size the player, start playback and add a first rectangle.
 * prepareVideo fills a thumbnail strip with one frame per second; progressRunnable scrolls that
 * strip during playback, and the strip's listener seeks the player when the user drags it. The
 * OnStatusChangedListener callbacks show processing progress and, on completion, go to the result
 * screen either directly or after a reward ad. If processing finishes while the screen is not
 * resumed, onResume finishes the job through the handler's handleComplete flag.
 */
package com.sylelin.xvideo.ui.video

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle

import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.bytedance.msdk.api.AdError
import com.ft.ads.utils.AdUtils
import com.sylelin.xvideo.App
import com.sylelin.xvideo.R
import com.sylelin.xvideo.base.BaseHandleFFmepgActivity
import com.sylelin.xvideo.dialog.CustomDialog
import com.sylelin.xvideo.handler.FFmpegHandler2
import com.sylelin.xvideo.handler.OnStatusChangedListener
import com.sylelin.xvideo.listener.OnRewardAdListener
import com.sylelin.xvideo.model.RemoveMarkRect
import com.sylelin.xvideo.utils.BitmapUtil
import com.sylelin.xvideo.utils.FFmpegUtil
import com.sylelin.xvideo.utils.FileUtil
import com.sylelin.xvideo.utils.LogUtil
import com.sylelin.xvideo.utils.ScreenUtil
import com.sylelin.xvideo.utils.StatAgent
import com.sylelin.xvideo.utils.StatusBarUtils
import com.sylelin.xvideo.utils.ToastUtils
import com.sylelin.xvideo.utils.UIUtils
import com.sylelin.xvideo.widget.MarkRectLayout
import com.sylelin.xvideo.widget.MarkRectView
import com.sylelin.xvideo.widget.MyVideo
import com.sylelin.xvideo.widget.ProgressHorizontalScrollView

import java.io.File
import java.text.SimpleDateFormat
import java.util.LinkedList
import java.util.Locale
import java.util.TimeZone

import jonathanfinerty.once.Once

/**
 * 手动框选区域去除视频水印
 */
class RemoveMarkHandActivity : BaseHandleFFmepgActivity(), OnStatusChangedListener {
    private lateinit var videoView: MyVideo
    private lateinit var svFrames: ProgressHorizontalScrollView
    private lateinit var srcFile: String
    private lateinit var targetFile: String
    private var duration: Long = 0
    private lateinit var ffmpegHandler: FFmpegHandler2
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * True while playback is wanted; progressRunnable keeps reposting itself only while this is
     * set.
     */
    private var playing = false
    /**
     * Set when the video reaches its end, so the next play tap seeks to 0 and lets the
     * seek-complete listener restart playback.
     */
    private var playComplete = false
    /**
     * Number of thumbnails in the strip, one per whole second of duration; scroll offsets and
     * positions convert through frameSize * maxFrames.
     */
    private var maxFrames = 10
    /**
     * Thumbnail edge length in pixels (60dp).
     */
    private var frameSize = 0
    /**
     * The UTC zone makes a millisecond position format as elapsed time with no local offset, e.g.
     * 65300 ms gives 01:05.3.
     */
    private val simpleDateFormat = SimpleDateFormat("mm:ss.S", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * Removed from saved and restored state so the framework does not bring back saved fragment
     * state for this screen.
     */
    private val BUNDLE_FRAGMENTS_KEY = "android:support:fragments"

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Strips saved fragment state before super.onCreate, which is where it would be restored.
        savedInstanceState?.remove(BUNDLE_FRAGMENTS_KEY)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remove_mark)
        StatusBarUtils.setTransparentStatusBar(this)
        val statusBarHeight = UIUtils.getStatusBarHeight(this)
        val params =
            findViewById<RelativeLayout>(R.id.remove_mark_layout_title).layoutParams as ConstraintLayout.LayoutParams
        // Pushes the title bar below the now transparent status bar.
        params.topMargin = statusBarHeight.toInt()
        findViewById<View>(R.id.remove_mark_layout_title).requestLayout()
        // Handler is created before bindViews, because bindViews can start work that later reaches
        // it.
        ffmpegHandler = FFmpegHandler2(this)
        bindViews()
        checkGuide()
    }

    private fun checkGuide() {
        val markGuideKey = "MARK_GUIDE"
        // The guide overlay shows on each launch until it is tapped once on this install; markDone
        // records the tap so later launches skip it.
        if (!Once.beenDone(Once.THIS_APP_INSTALL, markGuideKey)) {
            findViewById<View>(R.id.remove_mark_layout_guide).visibility = View.VISIBLE
            findViewById<View>(R.id.remove_mark_layout_guide)
                .setOnClickListener {
                    findViewById<View>(R.id.remove_mark_layout_guide).visibility = View.GONE
                    Once.markDone(markGuideKey)
                }
        }
    }

    private fun bindViews() {
        videoView = findViewById(R.id.remove_mark_video_view)
        svFrames = findViewById(R.id.remove_mark_sv_progress)
        // A tap on the mark layout adds a rectangle at the touched point, subject to the
        // four-rectangle limit in addMarkRect.
        findViewById<MarkRectLayout>(R.id.remove_mark_layout_marks).setOnPointListener(object : MarkRectLayout.OnPointListener {
            override fun onPoint(x: Float, y: Float) {
                addMarkRect(x, y)
            }
        })
        // Duration in milliseconds from the launching intent; prepareVideo derives the thumbnail
        // count from it.
        duration = intent.getLongExtra(DURATION, 0)
        val path = intent.getStringExtra(SRC_PATH)
        // Without a source path nothing is loaded, and srcFile stays uninitialized.
        path?.let {
            srcFile = it
            setVideoView()
        }
        findViewById<CheckBox>(R.id.remove_mark_cb_play).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                playing = true
                // After the video has ended, play restarts from 0; the seek-complete listener then
                // starts playback because playing is already true.
                if (playComplete) {
                    videoView.seekTo(0)
                } else {
                    videoView.start()
                    videoView.post(progressRunnable)
                }
            } else {
                // Clearing playing also stops progressRunnable from reposting itself.
                videoView.pause()
                playing = false
            }
        }

        findViewById<TextView>(R.id.mark_hand_tv_ok).setOnClickListener {
            // Processing needs at least one rectangle.
            if (markRectViews.size == 0) {
                ToastUtils.showShort("请先添加水印区域")
                return@setOnClickListener
            }
            execute { removeMarks() }
        }

        findViewById<TextView>(R.id.mark_hand_tv_cancel).setOnClickListener { backEnsure() }
        findViewById<ImageView>(R.id.title_bar_iv_back).setOnClickListener { backEnsure() }
    }

    private fun addMarkRect(x: Float, y: Float) {
        // At most four rectangles; a fifth tap only shows a toast.
        if (markRectViews.size == 4) {
            ToastUtils.showShort("最多选择4个区域")
            return
        }
        val markRectView = MarkRectView(this@RemoveMarkHandActivity, x, y)
        // Each rectangle view fills the whole mark layout, and the MarkRectView itself places the
        // box inside it.
        markRectView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        markRectView.setListener(object : MarkRectView.OnCloseListener {
            override fun onClose() {
                // Removed from both the layout and markRectViews so the count used by the limit
                // and the OK check stays in step with what is on screen.
                findViewById<MarkRectLayout>(R.id.remove_mark_layout_marks).removeView(markRectView)
                markRectViews.remove(markRectView)
                findViewById<View>(R.id.remove_mark_layout_marks).requestLayout()
            }
        })
        findViewById<MarkRectLayout>(R.id.remove_mark_layout_marks).addView(markRectView)
        markRectViews.add(markRectView)
    }

    /**
     * On-screen rectangles in the order they were added; removeMarks converts each one into video
     * coordinates.
     */
    internal val markRectViews = ArrayList<MarkRectView>()
    /**
     * Needs videoWidth and videoHeight, which are set only when the Glide load in setVideoView
     * succeeds.
     */
    internal fun removeMarks() {
        StatAgent.onEvent(this, "save_click", "function_type", "手动去水印")
        val markRects = ArrayList<RemoveMarkRect>()
        for (view in markRectViews) {
            // Scale between the rectangle view's width and the video's pixel width; rect values
            // are divided by it to get video pixels.
            val ratio = view.mWidth / videoWidth
            val rect = view.currentRect
            val markRect = RemoveMarkRect()
            var x = (rect.left / ratio).toInt()
            // Clamps x to 1..videoWidth-1; a result of 0 becomes 1.
            x = if (x == 0) 1 else if (x >= videoWidth) videoWidth - 1 else x
            markRect.x = x
            var y = (rect.top / ratio).toInt()
            y = if (y == 0) 1 else if (y >= videoHeight) videoHeight - 1 else y
            markRect.y = y
            var width = (rect.width() / ratio).toInt()
            width = if (width >= videoWidth) videoWidth else width
            // Keeps the box inside the frame, e.g. videoWidth 1080, x 1000, width 200: 1200 >=
            // 1080, so width becomes 1080 - 1000 - 1 = 79.
            width = if (width + x >= videoWidth) videoWidth - x - 1 else width
            markRect.width = width
            var height = (rect.height() / ratio).toInt()
            height = if (height >= videoHeight) videoHeight else height
            // Same bound as for width, against videoHeight and y.
            height = if (height + y >= videoHeight) videoHeight - y - 1 else height
            markRect.height = height
            markRects.add(markRect)
        }
        // The output keeps the source file's suffix.
        targetFile = getDefaultOutputFile(FileUtil.getFileSuffix(srcFile))
        val cmd = FFmpegUtil.removeMark(
            srcFile,
            videoWidth,
            markRects,
            targetFile
        )
        ffmpegHandler.executeFFmpegCmd(cmd)
    }

    private fun setVideoView() {
        val uri = Uri.parse(srcFile)
        showLoadingDialog()
        prepareVideo(uri)

        // Loads a bitmap from the video file; its size becomes the video's pixel size, which the
        // aspect ratio and removeMarks depend on.
        Glide.with(this).asBitmap()
            .load(Uri.fromFile(File(srcFile)))
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    videoWidth = resource.width
                    videoHeight = resource.height
                    // 在原图上直接模糊，作为背景
                    BitmapUtil.doBlur(resource, 25, true)
                    findViewById<ImageView>(R.id.remove_mark_iv_bg).setImageBitmap(resource)
                    val ratioParams =
                        findViewById<MyVideo>(R.id.remove_mark_video_view).layoutParams as ConstraintLayout.LayoutParams
                    // Makes the player's aspect ratio match the video, e.g. "1920:1080", so
                    // rectangles drawn over it line up with video pixels.
                    ratioParams.dimensionRatio = "$videoWidth:$videoHeight"
                    findViewById<MyVideo>(R.id.remove_mark_video_view).requestLayout()
                    videoView.setVideoURI(uri)
                    closeProgressDialog()
                    startVideo()

                    // Starts the user off with one rectangle at the top-left corner.
                    addMarkRect(0f, 0f)
                    closeProgressDialog()

                }
            })
    }

    private fun startVideo() {
        videoView.start()
        playing = true
        playComplete = false
        // Playback and progress polling start again once the player reports it is prepared.
        videoView.setOnPreparedListener {
            videoView.start()
            playing = true
            videoView.post(progressRunnable)
        }
        videoView.setOnCompletionListener {
            playComplete = true
            // Unchecking the box on completion triggers the checkbox listener, which pauses
            // playback and clears playing.
            videoView.start()
            findViewById<CheckBox>(R.id.remove_mark_cb_play).isChecked = false
        }
        videoView.setSeekCompleteListener {
            if (playing) {
                videoView.start()
                videoView.post(progressRunnable)
                playComplete = false
            }
        }

        svFrames.setListener(object : ProgressHorizontalScrollView.OnProgressChangeListener {
            override fun onProgressChange(scrollX: Int) {
                // Converts a scroll offset to a position in ms, e.g. frameSize 180, maxFrames 10,
                // duration 10000: scrollX 900 gives 900 / 1800 * 10000 = 5000.
                val currentPosition = (scrollX.toFloat() / (frameSize * maxFrames) * videoView.duration).toInt()
                // Only a drag by the user pauses and seeks; scrolls from progressRunnable just
                // update the time label.
                if (svFrames.isUserTouching) {
                    findViewById<CheckBox>(R.id.remove_mark_cb_play).isChecked = false
                    videoView.seekTo(currentPosition)
                }
                val point =
                    (if (currentPosition < videoView.duration) currentPosition else videoView.duration)
                // From one hour of duration the pattern gains an hour field, and it keeps that
                // pattern from then on.
                if (videoView.duration >= 3600000) simpleDateFormat.applyPattern("H:mm:ss.S")
                val textPoint = String.format(
                    "%s/%s",
                    simpleDateFormat.format(point),
                    simpleDateFormat.format(videoView.duration)
                )

                findViewById<TextView>(R.id.mark_hand_tv_point).text = textPoint
            }
        })
    }

    private fun prepareVideo(uri: Uri) {
        frameSize = SizeUtils.dp2px(60f)
        try {
            LogUtil.i("duration = $duration")
            // One thumbnail per whole second, e.g. 10500 ms gives 10 thumbnails 1050 ms apart;
            // under one second gives 0, and the loop adds none.
            maxFrames = (duration / 1000).toInt()
            val frameInterval = (duration.toFloat() / maxFrames).toInt()
            findViewById<LinearLayout>(R.id.remove_mark_frame).removeAllViews()
            val blankView = View(this)
            val blankView2 = View(this)
            val screenWidth = ScreenUtil.getScreenWidth(this)
            frameSize = SizeUtils.dp2px(60f)
            // Blank views half a screen wide pad both ends of the strip, so scroll offsets map
            // straight onto the thumbnail run.
            val params = ViewGroup.LayoutParams(screenWidth / 2, frameSize)
            findViewById<LinearLayout>(R.id.remove_mark_frame).addView(blankView, params)
            for (i in 1..maxFrames) {
                // Glide's frame option takes microseconds, hence the ms interval times 1000; i = 1
                // with a 1050 ms interval gives 1050000.
                val frameTimeStamp = i.toLong() * frameInterval * 1000
                LogUtil.i("frameTimeStamp = $frameTimeStamp")
                val imageFrame = ImageView(this)
                val paramsFrame = LinearLayout.LayoutParams(frameSize, frameSize)
                imageFrame.scaleType = ImageView.ScaleType.CENTER_CROP
                imageFrame.layoutParams = paramsFrame
                imageFrame.setBackgroundColor(Color.BLACK)
                findViewById<LinearLayout>(R.id.remove_mark_frame).addView(imageFrame)
                loadVideoFrame(frameTimeStamp, imageFrame)
            }
            findViewById<LinearLayout>(R.id.remove_mark_frame).addView(blankView2, params)
        } catch (e: Exception) {
            e.printStackTrace()
            // Before the toast, a Looper is prepared if this thread has none, and the screen is
            // finished.
            val noLooper = Looper.myLooper() == null
            if (noLooper) Looper.prepare()
            ToastUtils.showShort(getString(R.string.video_error))
            finish()
            if (noLooper) Looper.loop()
        }
    }

    private val progressRunnable = object : Runnable {
        override fun run() {
            val currentPosition = videoView.currentPosition
            if (!svFrames.isUserTouching) {
                // Inverse of onProgressChange, e.g. position 5000 of 10000 with frameSize 180 and
                // 10 frames scrolls to 900; skipped while the user is dragging.
                val progress = (frameSize * maxFrames * (currentPosition.toFloat() / videoView.duration)).toInt()
                svFrames.smoothScrollTo(progress, 0)
            }
            if (playing) {
                // Polls every 40 ms while playing; once playing is cleared the chain ends after
                // the current run.
                videoView.postDelayed(this, 40)
            }
        }
    }

    private fun loadVideoFrame(frameTimeStamp: Long, imageView: ImageView) {
        // Asks Glide for the video frame at the given time in microseconds, cropped to fill the
        // square thumbnail.
        val options = RequestOptions()
            .frame(frameTimeStamp)
        Glide.with(this)
            .asBitmap()
            .centerCrop()
            .load(srcFile)
            .apply(options)
            .into(imageView)
    }

    /**
     * Returns a new bitmap scaled to exactly newWidth x newHeight, with scales worked out per
     * axis, e.g. 200x100 to 100x100 gives 0.5 and 1.0, so the aspect can change.
     */
    fun zoomImage(
        bgimage: Bitmap,
        newWidth: Int,
        newHeight: Int
    ): Bitmap {
        // 获取这个图片的宽和高
        val width = bgimage.width.toFloat()
        val height = bgimage.height.toFloat()
        // 创建操作图片用的matrix对象
        val matrix = Matrix()
        // 计算宽高缩放率
        val scaleWidth: Float = newWidth / width
        val scaleHeight: Float = newHeight / height
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight)
        val bitmap = Bitmap.createBitmap(
            bgimage, 0, 0, width.toInt(),
            height.toInt(), matrix, true
        )
        return bitmap
    }

    private fun addVideoFrame(videoFrames: LinkedList<Bitmap>) {
        findViewById<LinearLayout>(R.id.remove_mark_frame).removeAllViews()
        val context: Context = this
        val blankView = View(context)
        val blankView2 = View(context)
        val screenWidth = ScreenUtil.getScreenWidth(context)
        frameSize = SizeUtils.dp2px(60f)
        val params = ViewGroup.LayoutParams(screenWidth / 2, frameSize)
        findViewById<LinearLayout>(R.id.remove_mark_frame).addView(blankView, params)
        for (bitmap in videoFrames) {
            val imageFrame = ImageView(context)
            val paramsFrame = LinearLayout.LayoutParams(frameSize, frameSize)
            imageFrame.scaleType = ImageView.ScaleType.CENTER_CROP
            val placeHolder: Drawable = BitmapDrawable(resources, bitmap)
            val options = RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(placeHolder)
                .placeholder(placeHolder)
            Glide.with(App.mContext)
                .setDefaultRequestOptions(options)
                .load("https://" + System.currentTimeMillis())
                .into(imageFrame)
            imageFrame.layoutParams = paramsFrame
            findViewById<LinearLayout>(R.id.remove_mark_frame).addView(imageFrame)
        }
        findViewById<LinearLayout>(R.id.remove_mark_frame).addView(blankView2, params)
    }

    /**
     * The ad or result screen is shown only when the screen is resumed; otherwise onResume opens
     * the result screen from handleComplete.
     */
    override fun onComplete() {
        StatAgent.onEvent(this, "save_success", "function_type", "手动去水印")
        closeProgressDialog()
        if (lifecycle.currentState === Lifecycle.State.RESUMED) {
            if (AdUtils.isShowAd()) {
                showRewardAd("手动去水印", object : OnRewardAdListener {
                    // Whether the ad fails or is closed, the result screen still opens; a closed
                    // ad also starts loading the next one.
                    override fun adFail(adError: AdError) {
                        removeComplete()
                    }

                    override fun onRewardedAdClosed(token: String) {
                        removeComplete()
                        loadRewardAd(null)
                    }
                })
            } else {
                removeComplete()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Covers the case where processing finished while this screen was not resumed. The flag
        // is cleared so coming back from the result screen does not open it again.
        if (ffmpegHandler.handleComplete) {
            ffmpegHandler.handleComplete = false
            closeProgressDialog()
            EditFinishActivity.start(this, targetFile)
        }
    }

    override fun onBegin() {
        showProgressDialog()
    }

    override fun onProgress(progress: Int, duration: Long) {
        // Values of zero or below are passed to the dialog as 0.
        if (progress > 0) {
            updateProgress(progress)
        } else {
            updateProgress(0)
        }
    }

    /**
     * The rectangles are kept, so the user can adjust them and try again.
     */
    override fun onError(errMsg: String) {
        StatAgent.onEvent(this, "save_fail", "function_type", "手动去水印")
        ToastUtils.showShort("视频文件已损坏，请尝试更换其他视频！")
        closeProgressDialog()
    }

    override fun onContinue() {

    }

    private fun backEnsure() {
        val dialog = CustomDialog(this)
        dialog.setListener(object : CustomDialog.OkClickListener {
            override fun ok() {
                finish()
            }
        })
        dialog.show()
        dialog.setMessage("确认放弃当前编辑的视频吗？")
        dialog.setOk("确认")
    }

    /**
     * Clears the rects and the done flag so neither comes back when returning to this screen.
     */
    private fun removeComplete() {
        ffmpegHandler.handleComplete = false
        findViewById<MarkRectLayout>(R.id.remove_mark_layout_marks).removeAllViews()
        markRectViews.clear()
        EditFinishActivity.start(this, targetFile)
    }

    override fun onBackPressed() {
        backEnsure()
    }

    /**
     * Pausing also clears playing, which stops the progress polling.
     */
    override fun onPause() {
        super.onPause()
        videoView.pause()
        playing = false
    }

    override fun onDestroy() {
        // Drops any pending progress callback so it does not run against a destroyed view.
        videoView.removeCallbacks(progressRunnable)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Removed after super has written it, so saved fragment state never reaches the restored
        // bundle.
        outState.remove(BUNDLE_FRAGMENTS_KEY)
    }

    companion object {
        private const val SRC_PATH = "SRC_PATH"
        private const val DURATION = "DURATION"

        /**
         * Starts this screen for a video file path and its duration in milliseconds.
         */
        @JvmStatic
        fun start(
            context: Context,
            srcPath: String,
            duration: Long
        ) {
            val intent = Intent(context, RemoveMarkHandActivity::class.java)
            intent.putExtra(SRC_PATH, srcPath)
            intent.putExtra(DURATION, duration)
            context.startActivity(intent)
        }
    }
}
