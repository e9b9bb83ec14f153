/*
 * Lets the user drag a crop rectangle over a playing video and then runs an FFmpeg command that
 * crops the source file to it. onCreate pushes the title bar below the status bar and binds the
 * views. It then loads a bitmap from the source file to learn the video's pixel size, sizes the
 * player to that ratio and starts playback. Three checkboxes act as a radio group that swaps in a
 * free, 1:1 or 9:16 crop overlay through setCropRect. Next maps the overlay rectangle back to
 * video pixels in resizeVideo and hands the command to FFmpegHandler2. The OnStatusChangedListener
 * callbacks then drive the progress dialog and open the result screen.
 */
package com.sylelin.xvideo.video.crop

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.sylelin.xvideo.R
import com.sylelin.xvideo.base.BaseHandleFFmepgActivity
import com.sylelin.xvideo.dialog.CustomDialog
import com.sylelin.xvideo.handler.FFmpegHandler2
import com.sylelin.xvideo.handler.OnStatusChangedListener
import com.sylelin.xvideo.model.RemoveMarkRect
import com.sylelin.xvideo.ui.video.EditFinishActivity
import com.sylelin.xvideo.utils.BitmapUtil
import com.sylelin.xvideo.utils.FFmpegUtil
import com.sylelin.xvideo.utils.FileUtil
import com.sylelin.xvideo.utils.ScreenUtil
import com.sylelin.xvideo.utils.StatusBarUtils
import com.sylelin.xvideo.utils.ToastUtils
import com.sylelin.xvideo.utils.UIUtils
import com.sylelin.xvideo.widget.BaseMediaController2
import com.sylelin.xvideo.widget.CropRect11View
import com.sylelin.xvideo.widget.CropRect916View
import com.sylelin.xvideo.widget.CropRectView
import com.sylelin.xvideo.widget.MyVideo
import com.sylelin.xvideo.widget.ResizeCropRect
import com.xqb.user.util.UserSharePref

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator

import java.io.File

import jonathanfinerty.once.Once

import kotlinx.android.synthetic.main.activity_video_resize.*

class VideoResizeActivity : BaseHandleFFmepgActivity(), OnStatusChangedListener {

    internal lateinit var videoView: MyVideo
    private lateinit var cropView: ResizeCropRect
    // Gate for playRunnable: while true the runnable re-posts itself, so clearing it stops the
    // seek bar updates after one more run.
    internal var isPlaying = false
    internal lateinit var mVideoEditMediaController: BaseMediaController2
    // Runs the command built in resizeVideo; its handleComplete flag is read again in onResume.
    private lateinit var ffmpegHandler: FFmpegHandler2
    // Set only when the intent carries SRC_PATH; if the extra is absent it stays uninitialized and
    // the first read in setVideoView throws.
    private lateinit var srcFile: String
    // Assigned in resizeVideo before the command starts, so onComplete and onResume can pass it to
    // the result screen.
    private lateinit var targetFile: String
    // Both sizes stay 0 until the bitmap loaded in setVideoView supplies them.
    internal var videoWidth = 0      //原视频宽
    internal var videoHeight = 0     //原视频高
    // True only between onStartTrackingTouch and onStopTrackingTouch, so only user drags seek the
    // video.
    private var mProgressTracking: Boolean = false
    // Remembers whether the video was playing when a drag began, so playback resumes only in that
    // case.
    private var mLastStatePlaying: Boolean = false
    // Holds one of the three RESIZE_TYPE codes; setCropRect reads it to choose the overlay class.
    private var currentResizeType = RESIZE_TYPE_FREE

    companion object {
        private const val SRC_PATH = "SRC_PATH"
        private const val DURATION = "DURATION"
        private const val RESIZE_TYPE_FREE = 10001
        private const val RESIZE_TYPE_11 = 10002
        private const val RESIZE_TYPE_916 = 10003

        /**
         * Builds the launch intent with the source path and duration as extras.
         */
        fun start(context: Context, srcPath: String, duration: Long) {
            val intent = Intent(context, VideoResizeActivity::class.java)
            intent.putExtra(SRC_PATH, srcPath)
            intent.putExtra(DURATION, duration)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_resize)
        StatusBarUtils.setTransparentStatusBar(this)

        intent.getStringExtra(SRC_PATH)?.let {
            srcFile = it
        }

        // The status bar is made transparent above, so content draws under it; the title's top
        // margin is set to the bar height to move it back into view.
        val statusBarHeight = UIUtils.getStatusBarHeight(this)
        val lp1 = resize_layout_title.layoutParams as ConstraintLayout.LayoutParams
        lp1.topMargin = statusBarHeight.toInt()
        resize_layout_title.requestLayout()

        // bindViews must run before setVideoView and initMediaController, because both use
        // videoView, the play checkbox and the media controller that it assigns.
        ffmpegHandler = FFmpegHandler2(this)
        bindViews()
        setVideoView()
        initMediaController()
    }

    private fun bindViews() {

        videoView = resize_video_view
        mVideoEditMediaController = findViewById(R.id.video_edit_media_controller)
        // Checking starts playback and restarts the progress loop; unchecking clears isPlaying so
        // the loop ends and pauses the player.
        resize_cb_play.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked) {
                startVideo()
                videoView.post(playRunnable)
            }else {
                isPlaying = false
                videoView.pause()
            }
        }
        // The three ratio checkboxes form a radio group: the checked one is disabled so a second
        // tap cannot uncheck it, and the others are unchecked and re-enabled. Unchecking them
        // fires their own listeners, but those only act on isChecked true, so the calls do not
        // recurse.
        resize_cb_free.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked) {
                resize_cb_free.isEnabled = false

                resize_cb_11.isChecked = false
                resize_cb_11.isEnabled = true
                iv_cb_11_checked.visibility = View.INVISIBLE

                resize_cb_916.isChecked = false
                resize_cb_916.isEnabled = true

                iv_cb_free_checked.visibility = View.VISIBLE
                iv_cb_11_checked.visibility = View.INVISIBLE
                iv_cb_916_checked.visibility = View.INVISIBLE

                // The type is stored before setCropRect because setCropRect reads it to pick the
                // overlay.
                currentResizeType = RESIZE_TYPE_FREE
                setCropRect()
            }
        }
        resize_cb_11.setOnCheckedChangeListener{ buttonView, isChecked ->
            if(isChecked) {
                resize_cb_11.isEnabled = false
                resize_cb_free.isChecked = false
                resize_cb_free.isEnabled = true

                resize_cb_916.isChecked = false
                resize_cb_916.isEnabled = true

                iv_cb_free_checked.visibility = View.INVISIBLE
                iv_cb_11_checked.visibility = View.VISIBLE
                iv_cb_916_checked.visibility = View.INVISIBLE

                currentResizeType = RESIZE_TYPE_11
                setCropRect()
            }
        }
        resize_cb_916.setOnCheckedChangeListener{ buttonView, isChecked ->
            if(isChecked) {
                resize_cb_916.isEnabled = false
                resize_cb_free.isChecked = false
                resize_cb_free.isEnabled = true

                resize_cb_11.isChecked = false
                resize_cb_11.isEnabled = true

                iv_cb_free_checked.visibility = View.INVISIBLE
                iv_cb_11_checked.visibility = View.INVISIBLE
                iv_cb_916_checked.visibility = View.VISIBLE

                currentResizeType = RESIZE_TYPE_916
                setCropRect()
            }
        }

        resize_tv_cancel.setOnClickListener {
            backEnsure()
        }
        title_bar_iv_back.setOnClickListener {
            backEnsure()
        }

        resize_tv_next.setOnClickListener {
            execute {
                resizeVideo()
            }

        }
    }

    // Removes the previous overlay and adds a new one of the current type, filling the marks
    // container. For an unknown type the else branch leaves cropView as it was.
    internal fun setCropRect() {
        resize_layout_marks.removeAllViews()

        when(currentResizeType){
            RESIZE_TYPE_FREE->{
                cropView = CropRectView(this)
            }
            RESIZE_TYPE_11->cropView = CropRect11View(this)
            RESIZE_TYPE_916->cropView = CropRect916View(this)
            else->{

            }
        }

        val mListLpRect = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        resize_layout_marks.addView(
            cropView.rectView,
            mListLpRect
        )

        // Once records the key the first time, so the guide is shown only while the key has never
        // been marked since install.
        if (!Once.beenDone(Once.THIS_APP_INSTALL, "first_in_resizeVideo")) {
            showGuide()
            Once.markDone("first_in_resizeVideo")
        }
    }

    // Maps the overlay rectangle from view pixels to video pixels by dividing by zoom = overlay
    // width / video width. Example: overlay 1440 wide and video 720×1280 give zoom 2, so a left
    // edge at 300 becomes x = 150.
    internal fun resizeVideo() {
        val scaleRect = RemoveMarkRect()

        val wzoom = cropView.mWidth / videoWidth
        val hzoom = cropView.mWidth / videoWidth
        val rect1 = cropView.currentRect

        var x = (rect1.left / wzoom).toInt()
        // An offset of 0 is raised to 1, and one at or past the frame edge is pulled back to the
        // last pixel.
        if (x == 0) {
            x = 1
        } else if (x >= videoWidth) {
            x = videoWidth - 1
        }
        scaleRect.x = x

        // The top edge is divided by hzoom and clamped like x, using videoHeight.
        var y = (rect1.top / hzoom).toInt()
        if (y == 0) {
            y = 1
        } else if (y >= videoHeight) {
            y = videoHeight - 1
        }
        scaleRect.y = y

        // The width is capped so that x + width stays below videoWidth. Example: x 150 and a
        // 1200-px rect width give 600, and 150 + 600 ≥ 720, so width becomes 720 − 150 − 1 = 569.
        var width = (rect1.width() / wzoom).toInt()
        if (width >= videoWidth) {
            width = videoWidth
        }
        if (x + width >= videoWidth) {
            width = videoWidth - x - 1
        }
        scaleRect.width = width

        // The height is capped the same way against y and videoHeight.
        var height = (rect1.height() / hzoom).toInt()
        if (height >= videoHeight) {
            height = videoHeight
        }
        if (y + height >= videoHeight) {
            height = videoHeight - y - 1
        }
        scaleRect.height = height

        // The output keeps the source's file suffix; the crop is passed as width, height, x, y in
        // that order.
        targetFile = getDefaultOutputFile(FileUtil.getFileSuffix(srcFile))
        val cmd = FFmpegUtil.resizeVideo(srcFile, scaleRect.width, scaleRect.height, scaleRect.x, scaleRect.y, targetFile)
        ffmpegHandler.executeFFmpegCmd(cmd)
    }

    // Glide decodes a bitmap from the source file, and its width and height are taken as the
    // video's size. The blurred bitmap fills the background, and the player is sized and prepared.
    // Any exception in this setup shows an error toast and closes the screen.
    private fun setVideoView() {
        val uri = Uri.parse(srcFile)
        showLoadingDialog()
        Glide.with(this).asBitmap()
            .load(Uri.fromFile(File(srcFile)))
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    try {
                        videoWidth = resource.width
                        videoHeight = resource.height
                        BitmapUtil.doBlur(resource, 25, true)
                        resize_iv_bg.setImageBitmap(resource)

                        val lp = videoView.layoutParams as ConstraintLayout.LayoutParams
                        // A frame of 1920×1080 gives the ratio "1920:1080", so ConstraintLayout
                        // sizes the player to the video's aspect.
                        lp.dimensionRatio = "$videoWidth:$videoHeight"
                        videoView.requestLayout()
                        videoView.setVideoURI(uri)
                        closeProgressDialog()

                        // Once prepared, the seek bar max becomes the duration in ms, and playback
                        // and the progress loop start.
                        videoView.setOnPreparedListener {
                            val controller = findViewById<BaseMediaController2>(R.id.video_edit_media_controller)
                            controller.max = videoView.duration
                            isPlaying = true
                            videoView.start()
                            videoView.post(playRunnable)
                        }

                        // Unchecking the play box at the end runs its listener, which clears
                        // isPlaying and pauses.
                        videoView.setOnCompletionListener {
                            resize_cb_play.isChecked = false
                        }
                        videoView.setSeekCompleteListener { }

                        // The crop overlay is built only here, after videoWidth and videoHeight
                        // are known, since resizeVideo divides by them.
                        setCropRect()
                        closeProgressDialog()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtils.showShort(getString(R.string.video_error))
                        closeProgressDialog()
                        finish()
                    }
                }
            })
    }


    // The flag is set before start so the runnable posted right after keeps rescheduling.
    private fun startVideo() {
        isPlaying = true
        videoView.start()
    }

    // Takes the frame closest to 1000 µs with MediaMetadataRetriever to get the size and a blurred
    // cover. The UI work runs through runOnUiThread, so the method can be called off the main
    // thread. A null cover shows a toast and closes the screen; otherwise it sets up the player
    // like setVideoView.
    private fun prepareVideo(uri: Uri?) {
        var retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(File(uri?.path).absolutePath)
            val bitmap = retriever.getFrameAtTime(1000 * 1, MediaMetadataRetriever.OPTION_CLOSEST)
            val vWidth = bitmap!!.width    //原视频宽
            val vHeight = bitmap!!.height   //原视频高

            val bitmapCover = BitmapUtil.doBlur(bitmap, 50, true)
            runOnUiThread {
                if (bitmapCover == null) {
                    closeProgressDialog()
                    ToastUtils.showShort("封面获取失败")
                    finish()
                } else {
                    val video_edit_media_cover = resize_video_view
                    val lp = video_edit_media_cover.layoutParams as ConstraintLayout.LayoutParams
                    lp.dimensionRatio = "$vWidth:$vHeight"
                    videoWidth = vWidth
                    videoHeight = vHeight

                    resize_video_view.requestLayout()
                    // Measuring with UNSPECIFIED forces a measure pass after the new ratio is set.
                    resize_video_view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

                    resize_iv_bg.setImageBitmap(bitmapCover)
                    videoView.setVideoURI(uri)

                    videoView.setOnPreparedListener {
                        val controller = findViewById<BaseMediaController2>(R.id.video_edit_media_controller)
                        controller.max = videoView.duration
                        isPlaying = true
                        videoView.start()
                        videoView.post(playRunnable)
                    }

                    videoView.setOnCompletionListener {
                        resize_cb_play.isChecked = false
                    }
                    videoView.setSeekCompleteListener { }

                    setCropRect()
                    closeProgressDialog()
                }
            }
        } catch (e: Exception) {
            Looper.prepare()
            ToastUtils.showShort(getString(R.string.video_error))
            finish()
            Looper.loop()
            e.printStackTrace()
        } finally {
            try {
                retriever.release()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
        }
    }

    // Copies the player position to the seek bar and time label, then posts itself again 50 ms
    // later while isPlaying is true.
    private val playRunnable = object : Runnable {
        override fun run() {
                mVideoEditMediaController.setProgress(videoView.currentPosition)
                mVideoEditMediaController.setPlayTime(videoView.currentPosition)

            if (isPlaying) {
                videoView.postDelayed(this, 50)
            }

        }
    }

    private fun initMediaController() {

        mVideoEditMediaController.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The time label follows every progress change, including those from playRunnable,
                // but only a user drag seeks the video.
                mVideoEditMediaController.setTime(progress, mVideoEditMediaController.progressSeekBar.max)
                if (mProgressTracking && fromUser) {
                        videoView.seekTo(progress)
                }
            }

            // Pauses during a drag and clears isPlaying so playRunnable stops fighting the user's
            // thumb position.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                mProgressTracking = true
                mLastStatePlaying = videoView.isPlaying
                videoView.pause()
                isPlaying = false
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                mProgressTracking = false
                // Releasing the thumb at the very end rewinds to 0, unchecks play and cancels the
                // resume below.
                if(seekBar?.progress == mVideoEditMediaController.max) {
                    mLastStatePlaying = false
                    videoView.seekTo(0)
                    resize_cb_play.isChecked = false
                }
                if (mLastStatePlaying) {
                    videoView.start()
                    isPlaying = true
                    videoView.post(playRunnable)
                }
            }
        })
    }

    override fun onBegin() {
        showProgressDialog()
    }

    // Values of zero or below are shown as 0.
    override fun onProgress(progress: Int, duration: Long) {
        if (progress > 0)
            updateProgress(progress)
        else
            updateProgress(0)
    }

    // The result screen opens only while the activity is resumed; otherwise onResume opens it once
    // the handler reports completion. mRewarded is cleared so it is not opened twice.
    override fun onComplete() {
        if(lifecycle.currentState == Lifecycle.State.RESUMED) {
            mRewarded = false
            closeProgressDialog()
            EditFinishActivity.start(this, targetFile)
        }

    }

    override fun onError(errMsg: String?) {

    }

    override fun onContinue() {

    }

    // Covers a command that finished while the screen was in the background.
    override fun onResume() {
        super.onResume()
        if (mRewarded) {
            if (ffmpegHandler.handleComplete) {
                mRewarded = false
                closeProgressDialog()
                EditFinishActivity.start(this, targetFile)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        videoView.pause()
    }

    override fun onDestroy() {
        // Callbacks are removed before super so the 50 ms loop no longer touches the views after
        // destroy.
        videoView.removeCallbacks(playRunnable)
        super.onDestroy()
    }

    // Back, cancel and the title arrow all go through the confirmation dialog; finish runs only
    // from its OK button.
    override fun onBackPressed() {
        backEnsure()
    }

    private fun backEnsure() {
        val customDialog = CustomDialog(this)
        customDialog.setListener(object : CustomDialog.OkClickListener {
            override fun ok() {
                finish()
            }
        })
        customDialog.show()
        customDialog.setMessage("确认放弃当前编辑的视频吗？")
        customDialog.setOk("确认")
    }

    // While the guide overlay has children, the first touch down cancels the animation, clears the
    // overlay and is consumed, so it never reaches the crop view. animatorSet is initialized by
    // then, because showAnim runs right after the guide views are added.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {

        if (ev?.action == MotionEvent.ACTION_DOWN) {
            if (rl_guide_view.childCount != 0) {
                animatorSet.cancel()
                rl_guide_view.removeAllViews()
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private lateinit var animatorSet: AnimatorSet

    // Waits for the next global layout so that the rect view's size and currentRect are real
    // values, and removes the listener so this runs once. The arrow's right and bottom margins are
    // the gaps between the crop rectangle and the view's edges plus 7 and 11 dp. For example, a
    // view 1080 px wide with rect right at 900 gives 180 px + 7 dp.
    private fun showGuide() {
        val rectView = cropView.rectView

        //创建完成后获取cropView的位置
        rectView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                rectView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                rectView.setId(R.id.crop_view)
                val rect = cropView.currentRect

                val iv_guide_arrow = ImageView(this@VideoResizeActivity)
                iv_guide_arrow.setImageDrawable(resources.getDrawable(R.drawable.guide_arrows))
                iv_guide_arrow.setId(R.id.guide_arrows)
                val lp1 = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                // ALIGN_PARENT rules treat any non-zero value as true, so the arrow is placed at
                // rl_guide_view's bottom-right corner.
                lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.crop_view)
                lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.crop_view)
                val marginRight = rectView.getWidth() - rect.right
                val marginBottom = rectView.getHeight() - rect.bottom

                lp1.bottomMargin = marginBottom.toInt() + ScreenUtil.dp2px(11)
                lp1.rightMargin = marginRight.toInt() + ScreenUtil.dp2px(7)
                rl_guide_view.addView(iv_guide_arrow, lp1)


                // The tip image sits above the arrow, using the id set on it, with a 30 dp bottom
                // margin.
                val iv_tv_tip = ImageView(this@VideoResizeActivity)
                iv_tv_tip.setImageDrawable(resources.getDrawable(R.drawable.guide_tip))
                val lp2 = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                lp2.addRule(RelativeLayout.ABOVE, R.id.guide_arrows)
                lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.crop_view)
                lp2.bottomMargin = ScreenUtil.dp2px(30)
                rl_guide_view.addView(iv_tv_tip, lp2)

                showAnim(iv_guide_arrow)
            }
        })

        // The key is also stored in UserSharePref, but whether the guide shows is decided by Once
        // in setCropRect.
        UserSharePref.getInstance(this).putBoolean("first_in_resizeVideo", false)
    }

    // Moves the view up and left by 100 px and back, 400 ms each way, forever, until
    // dispatchTouchEvent cancels the set. The set's duration applies to both animators.
    private fun showAnim(view: View) {

        val animX = ObjectAnimator.ofFloat(view, "translationX", 0.0f, -100.0f)
        val animY = ObjectAnimator.ofFloat(view, "translationY", 0.0f, -100.0f)

        animX.repeatMode = ValueAnimator.REVERSE //设置动画重复模式：循环时，动画从尾部倒放播放
        animX.repeatCount = ValueAnimator.INFINITE //设置动画重复次数：这里-1代表无限
        animY.repeatMode = ValueAnimator.REVERSE //设置动画重复模式：循环时，动画从尾部倒放播放
        animY.repeatCount = ValueAnimator.INFINITE //设置动画重复次数：这里-1代表无限

        animatorSet = AnimatorSet() //创建动画集合
        animatorSet.playTogether(animX, animY) //设置两个动画一起执行
        animatorSet.duration = 400
        animatorSet.start()
    }
}
