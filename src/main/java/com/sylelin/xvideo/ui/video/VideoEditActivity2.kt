/*
 * Previews a video chosen for editing and lets the user finish or discard the edit. onCreate reads
 * the SRC_PATH extra into both srcFile and firstFile, moves the title bar below the status bar,
 * wires the playback and navigation controls, then calls setVideoView. setVideoView runs
 * prepareVideo on the IO dispatcher to get a blurred frame and record the frame size. Back on the
 * main thread, it sets the background, shapes the video view to that aspect ratio and starts
 * playback. onActivityResult can replace srcFile with a returned path and reload, and finish
 * proceeds only once srcFile differs from firstFile.
 */
package com.sylelin.xvideo.ui.video

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.sylelin.xvideo.R
import com.sylelin.xvideo.base.BaseHandleFFmepgActivity
import com.sylelin.xvideo.dialog.CustomDialog
import com.sylelin.xvideo.utils.BitmapUtil
import com.sylelin.xvideo.utils.StatusBarUtils
import com.sylelin.xvideo.utils.ToastUtils
import com.sylelin.xvideo.utils.UIUtils
import com.sylelin.xvideo.widget.MyVideo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * 编辑视频
 */
class VideoEditActivity2 : BaseHandleFFmepgActivity() {

    /**
     * Set by prepareVideo from the decoded frame's pixel size and later read on the main thread to
     * build the dimension ratio; both stay 0 until a frame is read.
     */
    private var videoWidth = 0 //视频宽度
    private var videoHeight = 0 //视频高度

    private lateinit var videoView: MyVideo
    private lateinit var ivBg: ImageView
    /**
     * Holds the job of the latest setVideoView call so onDestroy can cancel it.
     */
    private var loadJob: Job? = null

    companion object {
        const val SRC_PATH = "SRC_PATH"
        fun start(context: Context, srcPath: String) {
            val intent = Intent(context, VideoEditActivity2::class.java)
            intent.putExtra(SRC_PATH, srcPath)
            context.startActivity(intent)
        }
    }

    /**
     * srcFile is the path currently loaded and may be replaced by onActivityResult; firstFile
     * keeps the opening path, so comparing the two tells whether a new result arrived.
     */
    private lateinit var srcFile: String
    private lateinit var firstFile: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //透明状态栏
        StatusBarUtils.setTransparentStatusBar(this)
        setContentView(R.layout.activity_video_edit)
        // Requires the SRC_PATH extra as set by start, because the value goes into a non-null
        // property.
        srcFile = intent.getStringExtra(SRC_PATH)
        firstFile = srcFile
        val statusHeight = UIUtils.getStatusBarHeight(this)
        val titleLayoutParams =
            findViewById<RelativeLayout>(R.id.video_edit_layout_title).layoutParams as ConstraintLayout.LayoutParams
        // Pushes the title bar down by the status bar height so it sits below the status bar area.
        titleLayoutParams.topMargin = statusHeight.toInt()
        findViewById<RelativeLayout>(R.id.video_edit_layout_title).requestLayout()

        ivBg = findViewById(R.id.video_edit_iv_bg)
        videoView = findViewById(R.id.video_edit_video_view)
        val cbPlay = findViewById<CheckBox>(R.id.video_edit_cb_play)
        // The checkbox mirrors the play state, and the completion listener set in setVideoView
        // unchecks it when playback ends.
        cbPlay.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                videoView.start()
            } else {
                videoView.pause()
            }
        }

        // 完成，跳转编辑完成界面
        findViewById<TextView>(R.id.video_edit_tv_finish).setOnClickListener {

        // Example: opened with path A, both fields are A, so the toast shows; after
        // onActivityResult sets srcFile to B, tapping finish passes B to EditFinishActivity.
        if (firstFile != srcFile){
            EditFinishActivity.start(this, srcFile)
        }else{
            ToastUtils.showShort("视频未被处理过")
        }
        }

        // 返回
        findViewById<ImageView>(R.id.video_edit_iv_back).setOnClickListener {
            backEnsure()
        }
        // 取消编辑
        findViewById<TextView>(R.id.video_edit_tv_cancel).setOnClickListener {
            backEnsure()
        }
        setVideoView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with a non-null data URI is handled; the request code is not checked, and
        // other result codes are ignored.
        when (resultCode) {
            RESULT_OK -> {
                if (data!=null && data.data!= null){
                    //region 选择视频
                    //获取视频路径
                    val uri = data.data
                    // The URI's path component becomes the new source, which setVideoView parses
                    // back into a Uri.
                    val path = uri?.path
                    path?.apply {
                        srcFile = path
                        setVideoView()
                    }
                    //endregion
                }
            }
        }
    }

    private fun setVideoView() {
        val uri = Uri.parse(srcFile)

        showLoadingDialog()
        // Runs on Main so the view updates after await happen on the UI thread, while decoding and
        // blurring run on IO.
        loadJob = GlobalScope.launch(Dispatchers.Main) {
            val bitmap = async(Dispatchers.IO) {
                prepareVideo(uri)
            }.await()
            // A null bitmap means prepareVideo failed, so loading stops before the video view is
            // touched.
            if (bitmap != null) {
                ivBg.setImageBitmap(bitmap)
            } else {
                closeProgressDialog()
                ToastUtils.showShort("视频读取失败")
                return@launch
            }
            val videoViewParams = videoView.layoutParams as ConstraintLayout.LayoutParams
            // Example: a 1920x1080 frame gives the ratio "1920:1080", so ConstraintLayout sizes
            // the view to the video's shape.
            videoViewParams.dimensionRatio = videoWidth.toString() + ":" + videoHeight.toString()
            videoView.requestLayout()
            videoView.setOnCompletionListener {
                findViewById<CheckBox>(R.id.video_edit_cb_play).isChecked = false
            }
            videoView.setVideoURI(uri)
            closeProgressDialog()
            videoView.start()
        }
    }

    /**
     * 获得视频的一帧图片并模糊处理，同时记录视频宽高
     */
    fun prepareVideo(uri: Uri): Bitmap? {
        // Stays null unless every step succeeds; any exception from setDataSource, frame
        // extraction or blurring is swallowed, and the method then returns null.
        var data: Bitmap? = null
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(this, uri)
            //获取指定时间位置的帧图
            val bitmap =
                retriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST)
            // Written on the IO thread and read on Main only after await returns.
            videoWidth = bitmap.width
            videoHeight = bitmap.height
            retriever.release()
            //模糊
            data = BitmapUtil.doBlur(bitmap, 40, true)
        } catch (e: Exception) {
        } finally {
            retriever.release()
        }
        return data
    }

    private fun backEnsure() {
        // The listener calls finish, so the activity closes only when the user confirms; the
        // message and button text are set after show.
        val customDialog = CustomDialog(this)
        customDialog.setListener {
            finish()
        }
        customDialog.show()
        customDialog.setMessage("确认放弃当前编辑的视频吗？")
        customDialog.setOk("确认")
    }

    /**
     * Back presses go through the same confirmation as the back and cancel buttons instead of
     * closing directly.
     */
    override fun onBackPressed() {
        backEnsure()
    }

    /**
     * Pauses playback when the activity leaves the foreground; the play checkbox is left
     * unchanged.
     */
    override fun onPause() {
        super.onPause()
        videoView.pause()
    }

    override fun onDestroy() {
        // Cancels a load still in progress, so the main-thread code after await does not run once
        // the activity is destroyed.
        loadJob?.cancel()
        super.onDestroy()
    }
}
