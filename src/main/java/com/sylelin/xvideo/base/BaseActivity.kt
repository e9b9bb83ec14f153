/*
 * Adds window and status-bar helpers, up-button handling and RxJava subscription cleanup on top of
 * BaseAdActivity. Disposables passed to addSubscribe go into one CompositeDisposable, created on
 * first use and disposed in onDestroy before the superclass runs. onStop records whether the app
 * is still in the foreground.
 */
package com.sylelin.xvideo.base

import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import com.sylelin.xvideo.utils.AppUtils
import com.sylelin.xvideo.utils.StatusBarUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Activity 基类
 */
open class BaseActivity : BaseAdActivity() {

    //是否在前台
    private var isCurrentRunningForeground: Boolean = true

    open fun setTransparentStatus() {
        StatusBarUtils.setTransparentStatusBar(this)
    }

    /**
     * Only the FLAG_FULLSCREEN bit is set or cleared, and other window flags are kept; assigning
     * window.attributes back is what applies the change.
     */
    internal fun setFullScreenOrNot(fullScreen: Boolean) {
        if (fullScreen) {
            window.attributes = window.attributes.apply {
                flags = flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            }
        } else {
            window.attributes = window.attributes.apply {
                flags = flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            }
        }
    }

    internal fun setStatusBarTextWhite() {
        // Overwrites every earlier system UI flag with just these two, so content lays out behind
        // the status bar and any light-status-bar flag is cleared.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    private var compositeDisposable: CompositeDisposable? = null

    private fun unSubscribe() {
        compositeDisposable?.dispose()
    }

    /**
     * Once onDestroy has disposed the container, RxJava disposes any later addition at once.
     */
    open fun addSubscribe(disposable: Disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(disposable)
    }

    override fun onDestroy() {
        unSubscribe()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up button closes the activity and consumes the event.
        return when (item!!.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        private const val TAG = "BaseActivity"
    }

    override fun onStop() {
        super.onStop()
        // Becomes false when the stop was caused by the whole app going to the background.
        isCurrentRunningForeground = !AppUtils.isApplicationAtBackground(this)
    }
}
