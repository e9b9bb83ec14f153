/*
 * Copies BaseActivity's window helpers, up-button handling and lifecycle-bound RxJava cleanup, but
 * does not track whether the app is in the foreground. Subscriptions added through addSubscribe
 * share one lazily created CompositeDisposable, which onDestroy disposes before calling the
 * superclass.
 */
package com.sylelin.xvideo.base

import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import com.sylelin.xvideo.utils.StatusBarUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Activity 基类
 */
open class BaseActivityWithoutAd : BaseAdActivity() {

    open fun setTransparentStatus() {
        StatusBarUtils.setTransparentStatusBar(this)
    }

    /**
     * Flips only the FLAG_FULLSCREEN bit and writes the attributes back to the window so the
     * change takes effect.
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
        // Replaces all system UI flags, letting layout run under the status bar and dropping any
        // light-status-bar setting.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    private var compositeDisposable: CompositeDisposable? = null

    private fun unSubscribe() {
        compositeDisposable?.dispose()
    }

    /**
     * The container is built on first call; additions after onDestroy are disposed immediately.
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
        // Up navigation finishes the activity and returns true so no other handler runs.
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
}
