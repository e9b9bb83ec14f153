/*
 * Fragment base that ties RxJava subscriptions to its lifecycle and can remove itself from its
 * manager.
 */
package com.sylelin.xvideo.base

import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseFragment : Fragment() {
    private var compositeDisposable: CompositeDisposable? = null

    private fun unSubscribe() {
        compositeDisposable?.dispose()
    }

    open fun addSubscribe(disposable: Disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(disposable)
    }

    /**
     * Disposes everything added through addSubscribe before the fragment is destroyed.
     */
    override fun onDestroy() {
        unSubscribe()
        super.onDestroy()
    }

    open fun goBack() {
        // Removes this fragment synchronously, even after state is saved; does nothing if it is
        // detached.
        fragmentManager?.beginTransaction()?.remove(this)?.commitNowAllowingStateLoss()
    }
}
