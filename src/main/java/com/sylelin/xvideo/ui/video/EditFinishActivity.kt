/*
 * Shows a finished video after editing and lets the user play, rename, delete or share it. On
 * create, the activity reads a source path from its intent and asks for storage permissions. It
 * then copies the file on an IO thread to a new timestamp-named file in the camera folder and
 * deletes the source. Back on the main thread it loads the copied file into the video view. From
 * then on, srcFile and savePath both name the copy, and the rename, delete, share and playback
 * actions all work on it. The playing flag, playRunnable and the play checkbox together keep the
 * progress bar and the overlay in step with the player.
 */
package com.sylelin.xvideo.ui.video

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider

import com.blankj.utilcode.util.FileUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.sylelin.xvideo.BasicConfig
import com.sylelin.xvideo.R
import com.sylelin.xvideo.base.BaseHandleFFmepgActivity
import com.sylelin.xvideo.dialog.CustomDialog
import com.sylelin.xvideo.dialog.RenameDialog
import com.sylelin.xvideo.ui.MainActivity
import com.sylelin.xvideo.utils.BitmapUtil
import com.sylelin.xvideo.utils.CommonUtil
import com.sylelin.xvideo.utils.FileUtil
import com.sylelin.xvideo.utils.LogUtil
import com.sylelin.xvideo.utils.StatusBarUtils
import com.sylelin.xvideo.utils.ToastUtils
import com.sylelin.xvideo.utils.UIUtils
import com.sylelin.xvideo.widget.BaseMediaController2
import com.sylelin.xvideo.widget.MyVideo
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EditFinishActivity : BaseHandleFFmepgActivity() {
    companion object {
        /**
         * Intent extra keys; only SRC_PATH is required, and the two MD5 keys are optional text
         * shown in the layout when non-empty.
         */
        const val SRC_PATH = "SRC_PATH"
        const val MD5_RESULT="MD5_RESULT"
        const val MD5_SOURCE="MD5_SOURCE"
        /**
         * Starts the screen with only a path, so both MD5 rows stay hidden.
         */
        fun start(mContext: Context, targetPath: String) {
            val intent = Intent(mContext, EditFinishActivity::class.java)
            intent.putExtra(SRC_PATH, targetPath)
            mContext.startActivity(intent)
        }
        /**
         * Starts the screen with a path plus two strings that onCreate writes into the new and
         * source rows.
         */
        fun start(mContext: Context, targetPath: String,modMd5:String,sourceMd5:String) {
            val intent = Intent(mContext, EditFinishActivity::class.java)
            intent.putExtra(SRC_PATH, targetPath)
            intent.putExtra(MD5_RESULT,modMd5)
            intent.putExtra(MD5_SOURCE,sourceMd5)
            mContext.startActivity(intent)
        }
    }

    lateinit var mCodedCbPlayInVideo: CheckBox
    internal var videoWidth: Int = 0//视频各个属性，比如宽度，高度，路径
    internal var videoHeight: Int = 0
    internal var srcFile: String? = null
    lateinit var videoView: MyVideo
    /**
     * Created once in showVideo; while playing is true it updates the controller every 40 ms and
     * reposts itself.
     */
    internal var playRunnable: Runnable? = null
    /**
     * Gates playRunnable: setting it false stops the next repost, so the progress updates end
     * within one tick.
     */
    internal var playing: Boolean = false
    /**
     * Records whether the player was running when the user grabbed the seek bar.
     */
    private var mLastStatePlaying: Boolean = false
    private lateinit var mVideoEditMediaController: BaseMediaController2
    /**
     * Set when a seek-bar drag begins, so that only user drags move the player position.
     */
    private var mProgressTracking: Boolean = false
    private val sdf = SimpleDateFormat("mm:ss.S",Locale.getDefault())

    /**
     * Set only inside the permission callback once the copy target is chosen, and replaced on a
     * successful rename.
     */
    private lateinit var savePath: String
    private var myClickListener: MyClickListener = MyClickListener()
    private var permissionSubscribe: Disposable? = null

    private var modMd5:String?=null
    private var sourceMd5:String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setTransparentStatusBar(this)
        setContentView(R.layout.activity_edit_finish)
        // Pushes the title bar down by the status bar height, because the status bar was made
        // transparent just above.
        val statusBarHeight = UIUtils.getStatusBarHeight(this).toFloat()
        val layoutParams =
            findViewById<ConstraintLayout>(R.id.edit_finish_layout_title).layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = statusBarHeight.toInt()
        findViewById<ConstraintLayout>(R.id.edit_finish_layout_title).requestLayout()
        videoView = findViewById<MyVideo>(R.id.edit_finish_video_view)
        videoView.setOnClickListener(myClickListener)
        mCodedCbPlayInVideo = findViewById<CheckBox>(R.id.coded_cb_play_in_video)
        mVideoEditMediaController = findViewById<BaseMediaController2>(R.id.video_edit_media_controller)
        mVideoEditMediaController = findViewById<BaseMediaController2>(R.id.video_edit_media_controller)

        // An empty path finishes the activity at once, but the rest of onCreate still runs for
        // this frame.
        srcFile = intent.getStringExtra(SRC_PATH)
        modMd5=intent.getStringExtra(MD5_RESULT)
        sourceMd5=intent.getStringExtra(MD5_SOURCE)
        if (TextUtils.isEmpty(srcFile)) {
            finish()
        } else {
            setVideoView()
        }

        // Each optional string shows its row only when present; a null or empty extra hides the
        // whole row.
        if(TextUtils.isEmpty(modMd5)){
            findViewById<LinearLayout>(R.id.edit_finish_layout_new).visibility=View.GONE
        }else{
            findViewById<LinearLayout>(R.id.edit_finish_layout_new).visibility=View.VISIBLE
            findViewById<TextView>(R.id.edit_finish_tv_new).text=modMd5
        }

        if(TextUtils.isEmpty(sourceMd5)){
            findViewById<LinearLayout>(R.id.edit_finish_layout_source).visibility=View.GONE
        }else{
            findViewById<LinearLayout>(R.id.edit_finish_layout_source).visibility=View.VISIBLE
            findViewById<TextView>(R.id.edit_finish_tv_source).text=sourceMd5
        }

        // Strips the extension for the title by keeping the text before the first ".mp4", so
        // "trip.mp4" becomes "trip".
        var name = FileUtil.getFileName(srcFile)
        if(name.contains(".mp4")){
            name= name.split(".mp4")[0]
        }
        findViewById<TextView>(R.id.edit_finish_tv_title).text=name

        findViewById<ImageView>(R.id.coded_iv_delete).setOnClickListener {
            showDeleteTips()
        }
        findViewById<ImageView>(R.id.coded_iv_rename).setOnClickListener {
                // Passes the trimmed title as the default name; savePath is the copied file
                // created in copyFile.
                showRenameDialog(savePath,findViewById<TextView>(R.id.edit_finish_tv_title).text.trim().toString())
        }

        // Replay rewinds to zero and marks the checkbox checked before starting, so a later tap on
        // the video pauses it.
        findViewById<ImageView>(R.id.coded_iv_replay).setOnClickListener {
            videoView.seekTo(0)
            mCodedCbPlayInVideo.isChecked = true
            startVideo()
        }


        findViewById<ImageView>(R.id.title_bar_iv_back).setOnClickListener {
            toWorks()
        }

        // Re-edit just finishes and returns to the previous screen, unlike back, which opens the
        // main screen.
        findViewById<TextView>(R.id.title_bar_tv_re_edit).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.coded_iv_share).setOnClickListener {
            share(srcFile)
        }

        initMediaController()

    }

    /**
     * Renames the file at path inside its own folder, keeping the suffix, then points savePath and
     * srcFile at the new file.
     */
    private fun showRenameDialog(path:String,fileName:String) {
        val dialog = RenameDialog(this)
        dialog.setListener(object:RenameDialog.OnRenameListener{
            override fun ok(s: String) {
                // The new name is the typed text followed by whatever getFileSuffix returns for
                // the current path, so the user never edits the extension.
                val newName = s + FileUtil.getFileSuffix(path)
                // The fields, the media scan and the title change only if the rename succeeds; on
                // failure nothing changes and no message is shown.
                if (FileUtils.rename(path, newName)) {
                    savePath = File(File(path).parent, newName).absolutePath
                    srcFile = savePath
                    FileUtils.notifySystemToScan(savePath)
                    findViewById<TextView>(R.id.edit_finish_tv_title).text=s
                }
            }
        })
        dialog.show()
        dialog.setName(fileName)
    }


    /**
     * Opens the main screen and closes this one; back press and the back icon both end here.
     */
    private fun toWorks() {
        startActivity(Intent(this@EditFinishActivity, MainActivity::class.java))
        finish()
    }


    private fun showDeleteTips() {
        val dialog = CustomDialog(this)
        dialog.setListener(object:CustomDialog.OkClickListener{
            override fun ok() {
                // Deletes the copied file that srcFile now points to, then shows a toast and
                // closes regardless of the delete result.
                FileUtil.deleteFile(srcFile)
                ToastUtils.showShort("删除成功")
                finish()
            }
        })
        dialog.show()
        dialog.setMessage("确认删除该视频吗？")
    }

    /**
     * The loading dialog opened here is closed either when the first frame loads in showVideo or
     * when the copy fails.
     */
    private fun setVideoView() {
        showLoadingDialog()
        val fileName = FileUtil.getFileName(srcFile)
        saveCurrent(fileName)

    }

    /**
     * Grabs the frame nearest 1000 microseconds, records its size and returns a blurred copy, or
     * null if reading fails; the retriever is always released.
     */
    private fun prepareVideo(uri: Uri): Bitmap? {
        val media = MediaMetadataRetriever()
        var bitmap: Bitmap? = null
        try {

            media.setDataSource(this, uri)
            val frameAtTime = media.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST)
            if (frameAtTime != null) {
                videoWidth = frameAtTime.width
                videoHeight = frameAtTime.height
            }
            // Runs even when no frame was returned, inside the try, so any failure here also ends
            // with a null result.
            bitmap = BitmapUtil.doBlur(frameAtTime, 50, true)

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            media.release()
        }

        return bitmap

    }


    /**
     * Only a grant of both permissions leads to the copy; a denial shows a message and closes the
     * activity, and errors are only printed.
     */
    private fun saveCurrent(fileName: String) {
        permissionSubscribe = RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe({
                    if (it) {
                        // The target is the camera folder plus the current time in milliseconds
                        // plus the source suffix, so each save gets a fresh name.
                        savePath = CommonUtil.getCameraPath() + File.separator +
                                System.currentTimeMillis() + FileUtil.getFileSuffix(fileName)
                        copyFile(srcFile, savePath)
                    }else{
                        ToastUtils.showShort("没有存储权限，无法保存项目")
                        finish()
                    }
                }, {
                    it.printStackTrace()
                })

    }

    /**
     * Copies path to savePath on an IO thread and then deletes path, which turns the copy into a
     * move; a null path does nothing.
     */
    private fun copyFile(path: String?, savePath: String) {
        path?.run {
            // Throwing here sends the failure to the error callback below, which closes the
            // dialog; the source is deleted only after a successful copy.
            Flowable.create(FlowableOnSubscribe<String> {
                if (!FileUtils.copy(path,savePath)) {
                    throw IOException("copy failed")
                }
                val file=File(path)
                file.delete()
                it.onNext("成功")
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        LogUtil.i("savepath = $savePath")
                        // From here on, every action works on the saved copy rather than the
                        // original path.
                        srcFile = savePath

                        ToastUtils.showShort("视频已保存到相册")
                        FileUtils.notifySystemToScan(savePath)
                        val fileName = FileUtil.getFileName(savePath)
                        val i = fileName.lastIndexOf(".")
                        val substring = fileName.substring(0, i)
                        showVideo()
                    }, {
                        ToastUtils.showShort("视频保存失败")
                        closeProgressDialog()
                    })
        }


    }

    private fun showVideo() {
        // The decoded bitmap gives the video's real size, so the view's aspect ratio is set before
        // the URI is attached. The loading dialog opened in setVideoView is closed here once the
        // frame has loaded.
        GlobalScope.launch(Dispatchers.Main) {
            val uri = Uri.parse(srcFile)

            Glide.with(this@EditFinishActivity)
                    .asBitmap().load(Uri.fromFile(File(srcFile)))
                    .into(object :SimpleTarget<Bitmap>(){
                        override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                        ) {
                            videoWidth = resource.width
                            videoHeight = resource.height
                            val blurBitmap = BitmapUtil.doBlur(resource, 50, true)
                            findViewById<ImageView>(R.id.edit_finish_iv_bg).setImageBitmap(blurBitmap)
                            val layoutParams = videoView.layoutParams as ConstraintLayout.LayoutParams
                            layoutParams.dimensionRatio = "$videoWidth:$videoHeight"
                            videoView.requestLayout()
                            videoView.setVideoURI(uri)
                            closeProgressDialog()
                        }
                    })



            // Built only once, so calling showVideo again reuses the same runnable and its
            // self-reposting loop.
            if (playRunnable == null) {
                playRunnable = object : Runnable {
                    override fun run() {
                        if (playing) {
                            mVideoEditMediaController.setProgress(videoView.currentPosition)
                            mVideoEditMediaController.setPlayTime(videoView.currentPosition)
                            // Posts itself again while playing is true, so the seek bar and time
                            // label refresh about 25 times a second.
                            videoView.postDelayed(playRunnable, 40)
                        }
                    }
                }
            }
            // On completion the checkbox shows as unchecked, so the next tap on the video starts
            // playback again.
            videoView.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer) {
                    mCodedCbPlayInVideo.isChecked = false
                    mCodedCbPlayInVideo.visibility = View.VISIBLE
                }
            })
            // Playback starts only once the player is prepared, after the seek bar's max has been
            // set to the duration in milliseconds.
            videoView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer?) {
                    findViewById<BaseMediaController2>(R.id.video_edit_media_controller).setMax(videoView.duration)
                    startVideo()
                }
            })
        }

    }

    /**
     * Wires the seek bar so that its position, in milliseconds, drives both the time label and,
     * during a drag, the player.
     */
    private fun initMediaController() {
        mVideoEditMediaController.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("CheckResult")
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The label updates for every change, whether it comes from the runnable or the
                // user.
                mVideoEditMediaController.setTime(progress, mVideoEditMediaController.progressSeekBar.max)


                // Programmatic progress updates from playRunnable have fromUser false, so they
                // never seek the player back onto itself.
                if (mProgressTracking && fromUser) {
                    videoView.seekTo(progress)
                }
            }

            // Grabbing the bar stops the progress loop and pauses the video, so the runnable does
            // not fight the user's drag.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                mProgressTracking = true
                playing = false
                mLastStatePlaying = videoView.isPlaying()
                mCodedCbPlayInVideo.isChecked = false
                pauseVideo()

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
    }

    /**
     * Sends the video through ACTION_SEND only to the one matching activity found among those that
     * can handle video sharing.
     */
    private fun share(path: String?) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        // The new-task flag is needed because the intent is started from the application context,
        // not from this activity.
        shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        shareIntent.type = "video/*"

        //获取到所有跟这个ACTION有关的隐式启动组件。
        val resInfo = BasicConfig.getInstance().appContext.packageManager.
                queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)
        // If no activity handles the action, or none matches the class name, the method returns
        // without any feedback.
        if (!resInfo.isEmpty()) {
            var have = false
            for (info in resInfo) {
                val name = info.activityInfo.name
                //微信分享路径
                if (name.contains("com.tencent.mm.ui.tools.ShareImgUI")) {
                    have = true
                    // Wraps the file in a content URI from the app's FileProvider, using the
                    // package name plus ".fileProvider" as authority.
                    shareIntent.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(
                            BasicConfig.getInstance().appContext,
                            BasicConfig.getInstance().appContext.packageName + ".fileProvider",
                            File(path)))
                    shareIntent.`package` = info.activityInfo.packageName
                    shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name)
                    break
                }
            }
            // The intent is sent only after the loop found a match and set the explicit component.
            if (have) {
                BasicConfig.getInstance().appContext.startActivity(shareIntent)
            }
        }
    }


    /**
     * Back always leads to the main screen instead of the previous activity.
     */
    override fun onBackPressed() {
        toWorks()
    }

    /**
     * Pauses playback when the activity leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        videoView.isPlaying()
        videoView.pause()
    }

    /**
     * Disposes the permission request so its callback cannot run after the activity is gone.
     */
    override fun onDestroy() {
        permissionSubscribe?.dispose()
        super.onDestroy()
    }

    /**
     * Clearing playing also ends the progress loop, and the checkbox is shown again so the paused
     * state is visible.
     */
    private fun pauseVideo() {
        videoView.pause()
        playing = false
        mCodedCbPlayInVideo.visibility = View.VISIBLE
    }

    /**
     * Sets playing before posting the runnable, because the runnable checks that flag before doing
     * anything.
     */
    internal fun startVideo() {
        playing = true
        videoView.start()
        videoView.post(playRunnable)
        // Hides the checkbox after 2000 ms only if playback is still running, so a quick pause
        // keeps it visible.
        mCodedCbPlayInVideo.postDelayed({
            if (playing) {
                mCodedCbPlayInVideo.visibility = View.GONE
            }
        }, 2000)
    }

    /**
     * Routes clicks on the video view, using the checkbox's checked state as the record of play or
     * pause.
     */
    inner class MyClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.edit_finish_video_view -> {
                    // Checked means playing, so a tap pauses and unchecks; otherwise it checks and
                    // starts.
                    if (mCodedCbPlayInVideo.isChecked) {
                        pauseVideo()
                        mCodedCbPlayInVideo.isChecked = false
                    } else {
                        mCodedCbPlayInVideo.isChecked = true
                        startVideo()
                    }
                }
            }
        }
    }

}
