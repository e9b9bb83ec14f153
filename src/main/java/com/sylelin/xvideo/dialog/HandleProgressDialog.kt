/*
 * A fixed-size, transparent-backed dialog fragment showing a percentage, a circular progress bar,
 * a tip line and an endlessly cycling dot animation. Views are looked up in onCreateView, so
 * setProgress and setTips work only after the view exists. onResume sizes the window, and
 * onDestroyView stops both animations. A copy restored from saved state dismisses itself in
 * onCreate.
 */
package com.sylelin.xvideo.dialog

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.sylelin.xvideo.R
import com.sylelin.xvideo.base.MyBaseDialogFragment
import com.sylelin.xvideo.utils.ScreenUtil
import com.sylelin.xvideo.widget.CircleProgressBar

class HandleProgressDialog : MyBaseDialogFragment {

    constructor() : super()

    constructor(activity: AppCompatActivity) : super(activity)

    init {
        // Not cancelable by default, but showDialog(supportManager) sets it to true.
        isCancelable = false
    }

    private var tips: String? = null

    /**
     * The tip is stored here and applied once the view is created.
     */
    constructor(tips: String, activity: AppCompatActivity) : this(activity) {
        this.tips = tips
    }

    private lateinit var tvProgress: TextView
    private lateinit var ivProgress: ImageView
    private lateinit var tvTips: TextView
    private lateinit var circleProgressBar: CircleProgressBar
    private lateinit var tvAnim: TextView
    private val dotText = arrayOf(" . ", " . . ", " . . .")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored after the activity was recreated: nothing will update or close this copy.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_handle_progress, container, true)
        tvProgress = view.findViewById(R.id.dialog_handle_progress_tv)
        ivProgress = view.findViewById(R.id.dialog_handle_progress_bar)
        tvTips = view.findViewById(R.id.dialog_handle_tv_tips)
        tips?.let {
            tvTips.text = it
        }
        circleProgressBar = view.findViewById(R.id.circle_progress)


        tvAnim = view.findViewById(R.id.tv_anim)
        // Counts 0 to 3 each second, forever; value 3 gives 3 % 3 = 0, the first frame again.
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofInt(0, 3).setDuration(1000)
        }
        valueAnimator?.repeatCount = ValueAnimator.INFINITE
        valueAnimator?.addUpdateListener {
            val value = it?.animatedValue as Int
            tvAnim.text = dotText[value % dotText.size]
        }
        valueAnimator?.start()
        // Makes the dialog window background transparent, so only the layout itself is seen.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return view
    }

    private var valueAnimator: ValueAnimator? = null

    /**
     * Calling this before onCreateView throws, because the lateinit views are not yet set.
     */
    fun setProgress(progress: Int) {
        tvProgress.text = "$progress%"
        circleProgressBar.setProgress(progress, true)
    }

    fun setTips(msg: String) {
        tvTips.text = msg
    }

    fun showDialog(supportManager: FragmentManager) {
        showDialog(true, supportManager)
    }

    /**
     * Adds the fragment with no container, so it appears only as a dialog; the commit is allowed
     * after state is saved.
     */
    fun showDialog(cancelable: Boolean, supportManager: FragmentManager) {
        isCancelable = cancelable
        supportManager.beginTransaction().add(this, "tag").commitAllowingStateLoss()
    }

    override fun onResume() {
        // Sets the window to 120 by 110 dp on every resume.
        val params = dialog!!.window!!.attributes
        val width = ScreenUtil.dp2px(120)
        val height = ScreenUtil.dp2px(110)
        params.width = width
        params.height = height
        dialog!!.window!!.attributes = params
        super.onResume()
    }

    override fun onDestroyView() {
        // Stops both animations so they do not keep updating views that are being torn down.
        valueAnimator?.cancel()
        circleProgressBar.cancelAnim()
        super.onDestroyView()
    }
}
