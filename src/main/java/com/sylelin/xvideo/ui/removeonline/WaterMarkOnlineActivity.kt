/*
 * Provides a screen that takes a typed or shared short-video link, resolves it to a playable video
 * and lets the user save that video to the gallery. A parse goes through doParse, which may first
 * show a reward ad, then doParseInner, which resolves the link off the main thread and shows the
 * result in the player. Saving asks for storage permission, downloads to the app download
 * directory with okdownload, retries failed downloads and watches for stalls with a handler
 * timeout. It then copies the file into the camera directory and asks the media scanner to index
 * it. onResume watches the clipboard for links, and onDestroy cancels the pending timeout,
 * download and subscriptions.
 */
package com.sylelin.xvideo.ui.removeonline

import android.Manifest
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import cn.jzvd.JzvdStd

import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.bytedance.msdk.api.AdError
import com.ft.ads.TTBannerAd
import com.ft.ads.listeners.TTAdListener
import com.ft.ads.utils.AdUtils
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.sylelin.xvideo.R
import com.sylelin.xvideo.base.BaseActivityWithoutAd
import com.sylelin.xvideo.event.ParseUrlEvent
import com.sylelin.xvideo.event.SaveVideoEvent
import com.sylelin.xvideo.event.UpdateUrlEvent
import com.sylelin.xvideo.listener.OnRewardAdListener
import com.sylelin.xvideo.model.VideoInfo2
import com.sylelin.xvideo.popup.LinkDiscoveryWatermarkPopup
import com.sylelin.xvideo.rxbus.RxBus
import com.sylelin.xvideo.utils.CommonUtil
import com.sylelin.xvideo.utils.FileUtil
import com.sylelin.xvideo.utils.HttpUtils
import com.sylelin.xvideo.utils.LogUtil
import com.sylelin.xvideo.utils.ScreenUtil
import com.sylelin.xvideo.utils.SimpleDownloadListener
import com.sylelin.xvideo.utils.StatAgent
import com.sylelin.xvideo.utils.ToastUtils
import com.sylelin.xvideo.utils.UIUtils
import com.sylelin.xvideo.utils.WaterMarkUtils

import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class WaterMarkOnlineActivity :BaseActivityWithoutAd(){
    /**
     * Created with the activity on the main thread, so the stall runnable posted here runs on the
     * UI thread, where it can dismiss the dialog.
     */
    private val  mHandler : Handler =  Handler()
    /**
     * Set only by saveVideo; onDestroy checks isInitialized before dismissing because the user may
     * leave without ever saving.
     */
    private lateinit var  dialog: ProgressDialog
    /**
     * Last successful parse result; the copy and save buttons do nothing while it is null.
     */
    var mVideoInfo2: VideoInfo2? =  null

    private var isLoadingAd  = false  //是否正在进行广告



    private var mInputUrl: EditText? = null
    private var mDoParse: TextView? = null
    private var mVideoPlayer:JzvdStd?= null
    private var mSaveVideo:TextView?= null
    private var mVideoGroup:ViewGroup? = null
    private var layoutGuide:ViewGroup? = null
    private var layoutPlatform:ViewGroup? = null
    private var layoutTips:ViewGroup? = null
    /**
     * Copy job from the download directory to the gallery; a new copy disposes the previous one.
     */
    private var cSubscribe: Disposable? = null
    private var mCopyVideoLink:TextView?= null
    private  var mVideoSize: TextView? = null
    private  lateinit var adLayout: FrameLayout

    private var  ttBannerAd: TTBannerAd? = null
    /**
     * Current parse job; disposing it before a new parse keeps a stale result from overwriting the
     * newer one.
     */
    private var subscribe: Disposable? = null
    /**
     * URL handed to the latest doParse call; onResume compares clipboard links with it so the same
     * link is not offered again.
     */
    private var mVideoUrl: String? = null
    /**
     * Created once and reused; when it is already showing, onResume sends it the new URL over the
     * bus instead of showing it a second time.
     */
    private var mLinkPopup: LinkDiscoveryWatermarkPopup? = null
    var permissionSubscribe: Disposable? = null

    private var mRewarded = false

    /**
     * Pending stall watchdog for the current download; resetTimeOut removes it from mHandler.
     */
    private var timeOutListener: Runnable? = null

    /**
     * Kept so onDestroy can cancel a download that is still running.
     */
    private var mDownloadTask: DownloadTask? = null

    @SuppressLint("CutPasteId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_water_mark_online)
        setTransparentStatus()
        // The status bar is transparent, so the title bar is pushed down by the status bar height
        // and laid out again to stay visible.
        val layoutParams: RelativeLayout.LayoutParams = findViewById<RelativeLayout>(R.id.watermark_online_layout_title).getLayoutParams() as RelativeLayout.LayoutParams
        layoutParams.topMargin = UIUtils.getStatusBarHeight(this).toInt()
        findViewById<RelativeLayout>(R.id.watermark_online_layout_title).requestLayout()
        mInputUrl = findViewById(R.id.watermark_input_url)
        mDoParse = findViewById<TextView>(R.id.watermark_input_parse)
        mVideoPlayer = findViewById<JzvdStd>(R.id.watermark_video_player)
        mVideoGroup = findViewById<ViewGroup>(R.id.watermark_output_group)
        layoutGuide = findViewById<ViewGroup>(R.id.watermark_layout_guide)

        mSaveVideo = findViewById<TextView>(R.id.watermark_video_save)
        mCopyVideoLink = findViewById<TextView>(R.id.watermark_video_copy)
        mVideoSize = findViewById<TextView>(R.id.tv_video_size)
        adLayout = findViewById(R.id.layout_banner)
        showAd()

        mDoParse?.setOnClickListener { v: View? ->
            if(!isLoadingAd){
                // The keyboard is hidden first so it does not cover the progress dialog and
                // player.
                hideInput()
                val url = HttpUtils.getCompleteUrl(mInputUrl!!.text.toString())
                doParse(url)
            }
        }
        findViewById<ImageView?>(R.id.watermark_online_layout_iv_back)?.apply {
            setOnClickListener{
                finish()
            }
        }

        //复制视频地址
        mCopyVideoLink?.setOnClickListener { v: View? ->
            if (mVideoInfo2 != null) {
                val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the resolved video URL, not the text the user typed.
                val mClipData = ClipData.newPlainText("Label", mVideoInfo2!!.url)
                cm.setPrimaryClip(mClipData)
                Toast.makeText(this@WaterMarkOnlineActivity,
                     R.string.paste_complete_tip,
                    Toast.LENGTH_LONG).show()
            }

        }


        //保存视频
        findViewById<TextView?>(R.id.watermark_video_save)?.apply {
            setOnClickListener{
                // The video is saved only when the request reports the permissions as granted;
                // otherwise a toast is shown and no download starts.
                permissionSubscribe = RxPermissions(this@WaterMarkOnlineActivity).request(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                    .subscribe({ granted: Boolean ->
                        if (granted) {
                            if (mVideoInfo2 != null) {
                                saveVideo(mVideoInfo2!!)
                            }
                        } else {
                            Toast.makeText(this@WaterMarkOnlineActivity, "没有存储权限，无法下载视频",
                                    Toast.LENGTH_SHORT).show()
                        }
                    }) { obj: Throwable ->
                        obj.printStackTrace()
                    }
            }

        }

        // 解析链接
        val parseUrlDisposable: Disposable =
            RxBus.getDefault().register(ParseUrlEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { parseUrlEvent: ParseUrlEvent? ->
                    if (parseUrlEvent != null) {
                        // Links posted on the bus go through the same ad-then-parse path as a tap
                        // on the parse button.
                        doParse(parseUrlEvent.getUrl())
                    }
                }
        addSubscribe(parseUrlDisposable)

        initRewardAd(null)

    }

    private fun parseUrl(url: String) {
        if(WaterMarkUtils.isShortVideoUrl(url)){
          mInputUrl?.setText(url)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs one second after each resume on the main thread, so every return to the screen
        // checks the clipboard again.
        AndroidSchedulers.mainThread().scheduleDirect({
                val shareData : String? = getShareText()
                if (shareData != null && WaterMarkUtils.isShortVideoUrl(shareData)) {
                        mInputUrl?.setText(shareData)

                    val url = HttpUtils.getCompleteUrl(shareData)
                    // Only a link that differs from the last parsed one brings up the popup; for
                    // example, after parsing link A, copying A again does nothing, while copying B
                    // offers B.
                    if (TextUtils.isEmpty(mVideoUrl) || !mVideoUrl.equals(url)) {
                        if (null == mLinkPopup) {
                            mLinkPopup = LinkDiscoveryWatermarkPopup(this)
                        }
                        // If the popup is already added, the new URL reaches it through
                        // UpdateUrlEvent rather than through a second instance.
                        if (mLinkPopup != null  && mLinkPopup!!.isAdded()) {
                            RxBus.getDefault().post(UpdateUrlEvent(url))
                        } else {
                            val args = Bundle()
                            args.putString("EXTRA_URL", url)
                            if (mLinkPopup != null)
                                mLinkPopup!!.setArguments(args)
                            // Errors from showNow are swallowed, so a failed show leaves the
                            // screen unchanged; since mVideoUrl is untouched, the link is offered
                            // again on the next resume.
                            try {
                                mLinkPopup?.showNow(supportFragmentManager, LinkDiscoveryWatermarkPopup::class.java.simpleName)
                            } catch (e: Throwable) {
                            }
                        }
                    }
                }
            }, 1000, TimeUnit.MILLISECONDS)
    }

    private fun getShareText():String? {
        val clipboard: ClipboardManager? = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
        val clipData: ClipData? = clipboard?.primaryClip
        // Only the first clip item is read; an item without text yields null, which onResume
        // treats as no link.
        val item: ClipData.Item? = clipData?.getItemAt(0)
        return  if(item!= null && item.text != null) item!!.text.toString() else null
    }
    private fun doParse(url: String) {
        StatAgent.onEvent(this, "click_remove_online")
        // Recorded before any ad, so onResume stops offering this same link while the ad is up.
        mVideoUrl = url
        if(AdUtils.isShowAd()){
            // Parsing goes ahead whether the reward ad closes normally or fails, so an ad failure
            // does not block the parse; only the closed path loads another ad for later use.
            showRewardAd("链接去水印", object : OnRewardAdListener {
                override fun onRewardedAdClosed(token: String) {
                    doParseInner(url)
                    loadRewardAd(null)
                }
                override fun adFail(adError: AdError) {
                    doParseInner(url)
                }
            })
        }else{
            doParseInner(url)
            isLoadingAd = false
        }
    }


    @SuppressLint("GetContentDescriptionOverride")
    private fun doParseInner(url: String) {
        if(TextUtils.isEmpty(url)){
            Toast.makeText(this,"未找到分享链接",Toast.LENGTH_SHORT).show()
            return
        }
        // The dialog cannot be cancelled, which keeps the user from starting overlapping parses;
        // both the success branch and the error branch dismiss it.
        val pd = ProgressDialog(this)
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        pd.setCancelable(false)
        pd.setCanceledOnTouchOutside(false)
        pd.setMessage("解析中")
        pd.show()
        mRewarded = false
        if (subscribe != null && !subscribe!!.isDisposed)
            subscribe!!.dispose()
        // getVideoInfo runs on the io scheduler, and its result is delivered on the main thread,
        // where the views are updated.
        subscribe = Flowable.create<VideoInfo2>(
            { emitter: FlowableEmitter<VideoInfo2> ->
                emitter.onNext(WaterMarkUtils.getVideoInfo(url))
                emitter.onComplete()
            }, BackpressureStrategy.BUFFER
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ videoInfo2: VideoInfo2? ->
            pd.dismiss()
            // A result without a URL counts as a failure, just like an error, and the previous
            // result and player are left as they were.
            if (videoInfo2 != null && videoInfo2.url.isNotEmpty()) {
                StatAgent.onEvent(this, "remove_online_result", "result", "success")
                this.mVideoInfo2 = videoInfo2
                mVideoGroup?.visibility = View.VISIBLE
                layoutGuide?.visibility = View.GONE
                adLayout.visibility = View.GONE
                mVideoPlayer?.setUp(videoInfo2.url, videoInfo2.title)
                FileUtil.getUrlFileSize(mVideoSize, videoInfo2.url)
                mVideoPlayer?.startVideo()
            } else {
                StatAgent.onEvent(this, "remove_online_result", "result", "fail")
                Toast.makeText(this, "解析失败", Toast.LENGTH_SHORT).show()
            }
        }) { obj: Throwable ->
            pd.dismiss()
            Toast.makeText(this, "解析失败", Toast.LENGTH_SHORT).show()
            obj.printStackTrace()
        }
    }



    fun saveVideo(videoInfo2: VideoInfo2) {
        // The file name is the MD5 of the video URL, so saving the same video again reuses the
        // same download path; URL X always maps to the download directory plus md5(X).mp4.
        val path: String = PathUtils.getExternalAppDownloadPath() + File.separator + EncryptUtils.encryptMD5ToString(videoInfo2.url) + ".mp4"
        dialog = ProgressDialog(this)
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setMessage("下载中")
        dialog.show()
        val file = File(path)
        val task = DownloadTask.Builder(videoInfo2.url, file)
                .setPassIfAlreadyCompleted(true) //如果文件已经下载完成，再次下载时，是否触发回调。false 表示不是触发回调，而已完成的状态返回。
                .setMinIntervalMillisCallbackProcess(80) //下载进度回调的间隔时间（毫秒）
                .setAutoCallbackToUIThread(true) //是否在主线程进行下载回调
                .build()
        mDownloadTask = task
        task.enqueue(object: SimpleDownloadListener() {
            // Per-download byte counters; fetchStart or downloadFromBreakpoint fills totalLength
            // before progress arrives.
            private var totalOffset:Long = 0
            private var totalLength:Long = 0
            override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
                if(cause == EndCause.COMPLETED){
                    dialog.dismiss()
                    // Stops the stall watchdog so it cannot cancel the task or dismiss the dialog
                    // after success.
                    resetTimeOut()
                    val fileName = EncryptUtils.encryptMD5ToString(videoInfo2.url)
                    val savePath = CommonUtil.getCameraPath() + File.separator + fileName + ".mp4"
                    // The camera path reuses the same MD5 name, and copyFile deletes the download
                    // copy once the copy succeeds.
                    copyFile(path, savePath)
                    if (TextUtils.isEmpty(videoInfo2.title.trim())) fileName else videoInfo2.title
                    // SaveVideoEvent is posted as soon as the download completes, before the copy
                    // to the gallery finishes on the io thread.
                    RxBus.getDefault().post(SaveVideoEvent())

                } else{
                    //错误回调3次，给toast不下载了
                    val count = task.getTag(123) ?: 0
                    // The attempt count is kept as a tag on the task under key 123. The first
                    // failure reads 0 and re-enqueues with 1, the second re-enqueues with 2, and
                    // the third sees 2+1 = 3 and gives up, so at most three attempts run. A
                    // CANCELED end, including one caused by the stall watchdog, skips the retries
                    // and goes straight to the failure toast.
                    if(count as Int +1  < 3 && cause != EndCause.CANCELED){
                        task.addTag(123,count+1)
                        task.enqueue(this)
                    }else{
                        dialog.dismiss()
                        resetTimeOut()
                        ToastUtils.showShort(getString(R.string.download_failed))
                    }
                }
            }

            override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {
                val info = task.info
                totalOffset = info!!.totalOffset
                LogUtil.i("download task status progress = " + totalOffset)
                // Guards the division below against a zero or unknown total length, as with a
                // chunked response: no percentage is shown, but progress still pushes the timeout
                // back.
                if(totalLength <=0 || totalOffset < 0){
                    startCheckTimeOut(task)
                }else{
                    // Percentage of bytes received so far. For example, 5,000,000 of 20,000,000
                    // bytes gives 5,000,000 * 100 / 20,000,000 = 25. Multiplying before dividing
                    // keeps integer division from turning every value below 100% into 0.
                    val l : Long = totalOffset * 100 / totalLength
                    dialog.setProgress(l.toInt())
                    dialog.setMessage("下载：$l%")
                    // Each progress callback restarts the watchdog, so it fires only after 15
                    // seconds with no progress at all.
                    startCheckTimeOut(task)
                }
            }


            override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: MutableMap<String, MutableList<String>>) {
                super.connectStart(task, blockIndex, requestHeaderFields)
                LogUtil.i("download task status = connectStart")
            }

            override fun connectTrialEnd(task: DownloadTask, responseCode: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {
                super.connectTrialEnd(task, responseCode, responseHeaderFields)
                LogUtil.i("download task status = connectTrialEnd -code=$responseCode")
            }

            override fun connectEnd(task: DownloadTask, blockIndex: Int, responseCode: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {
                super.connectEnd(task, blockIndex, responseCode, responseHeaderFields)
                LogUtil.i("download task status = connectEnd -code=$responseCode")
            }

            override fun fetchStart(task: DownloadTask, blockIndex: Int, contentLength: Long) {
                val info = task.info
                if (info != null) {
                    // Length taken from the task's breakpoint info; zero or negative means none is
                    // known, and fetchProgress then skips the percentage.
                    totalLength = info.totalLength
                }
                if(totalLength <=0){
                    ToastUtils.showShort(getString(R.string.download_failed))
                }
            }

            override fun fetchEnd(task: DownloadTask, blockIndex: Int, contentLength: Long) {
                super.fetchEnd(task, blockIndex, contentLength)
                LogUtil.i("download task status = fetchEnd")
            }

            override fun downloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {
                // A resumed download sets totalLength the same way, and totalOffset then includes
                // the bytes fetched before the resume, so the percentage continues from where it
                // was.
                val taskInfo = task.info
                if (taskInfo != null) {
                    totalLength = taskInfo.totalLength
                }
                if(totalLength <=0){
                    ToastUtils.showShort(getString(R.string.download_failed))
                }
            }

            override fun downloadFromBeginning(task: DownloadTask, info: BreakpointInfo, cause: ResumeFailedCause) {
                super.downloadFromBeginning(task, info, cause)
                LogUtil.i("download task status = downloadFromBeginning")
            }
        })
    }

    //超时检测
    private fun startCheckTimeOut(task: DownloadTask){
        // Each call replaces the pending runnable with one that acts on the given task.
        resetTimeOut()
        // On a stall the task is cancelled, which ends it with CANCELED so taskEnd does not retry,
        // and the dialog is dismissed.
        timeOutListener = Runnable {
            ToastUtils.showShort("下载失败，请重新下载")
            task.cancel()
            dialog.dismiss()
        }
        timeOutListener?.apply {
            mHandler.removeCallbacks(this)
            // Removing before posting keeps at most one copy of this runnable queued, and it runs
            // 15000 ms later.
            mHandler.postDelayed(this, 15000L)
        }
    }

    @SuppressLint("CheckResult")
    private fun notifySystemToScanFile(desPath: String){
        // Registers the copied file as video/mp4 so that gallery apps list it.
        MediaScannerConnection.scanFile(this, arrayOf(desPath), arrayOf("video/mp4")
        ) { path, uri -> LogUtil.i("scan complete") }
    }


    private fun copyFile(path: String, desPath: String){
        if(cSubscribe!= null && !cSubscribe!!.isDisposed)
            cSubscribe!!.dispose()
        cSubscribe = io.reactivex.Flowable.create(io.reactivex.FlowableOnSubscribe<String> {subscriber->
            if (FileUtils.copy(path, desPath)) {
                File(path).delete()
                subscriber.onNext("成功")
            } else {
                subscriber.onError(IOException(desPath))
            }
        }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ value: String? ->
                notifySystemToScanFile(desPath)
                ToastUtils.showShort("视频已保存到相册")
            }) { throwable: Throwable? -> ToastUtils.showShort(getString(R.string.download_failed)) }

    }

    private fun hideInput() {
        val systemService = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // peekDecorView returns null when no decor view exists yet, and then there is no window
        // token to hide the keyboard from.
        val v = if (window.peekDecorView() != null) window.peekDecorView() else null
        if (v != null) {
            systemService.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }
    override fun onPause() {
        super.onPause()
        // Stops playback whenever the screen leaves the foreground.
        JzvdStd.releaseAllVideos()
    }

    override fun onBackPressed() {
        // The player gets the back press first, for example to leave fullscreen, and the activity
        // handles it only when the player did not.
        if (JzvdStd.backPress()) return
        super.onBackPressed()
    }
    override fun onDestroy() {
        // Removes the watchdog before teardown so it cannot act on the task or dialog after the
        // activity is gone.
        resetTimeOut()
        mDownloadTask?.cancel()
        subscribe?.dispose()
        permissionSubscribe?.dispose()
        if (::dialog.isInitialized) dialog.dismiss()
        ttBannerAd?.apply {
            destroy()
        }
        super.onDestroy()
    }

    private fun resetTimeOut(){
        // Only takes the runnable off the handler; timeOutListener keeps its reference until the
        // next startCheckTimeOut replaces it.
        timeOutListener?.apply {
            mHandler.removeCallbacks(this)
        }
    }

    private fun showAd(){
      if(AdUtils.isShowAd()){
          // The banner is sized to the screen width; the listener below shows its container on
          // load or render success and hides it on a load error or close.
          ttBannerAd= TTBannerAd(this,ScreenUtil.getScreenWidth(this),0f)
          ttBannerAd?.apply {
                load(AdUtils.getBannerId(), object  : TTAdListener() {
                    override fun loadSuccess() {
                        adLayout.visibility = View.VISIBLE
                    }

                    override fun loadError(code: Int, message: String) {
                        adLayout.visibility = View.GONE
                    }

                    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                        super.onRenderSuccess(view, width, height)
                        adLayout.visibility = View.VISIBLE
                        // Replaces any earlier rendered view, so the container holds one banner at
                        // a time.
                        adLayout.removeAllViews()
                        adLayout.addView(view)
                    }

                    override fun close() {
                        adLayout.removeAllViews()
                        adLayout.visibility = View.GONE
                    }

                    override fun onAdShow(view: View?, adType: Int) {
                        super.onAdShow(view, adType)
                        StatAgent.onEvent(this@WaterMarkOnlineActivity, "adshow",
                            "ad_type", "banner广告",
                            "ad_scene", "链接去水印底部广告")
                    }


                })
            }
        }
    }


}
