/*
 * Shows the settings screen, reached through start, which builds an explicit intent from any
 * context. onCreate calls setTransparentStatus before inflating the layout. It then wires the
 * privacy, user-protocol and back controls, fills in a fixed version label and hides the logout
 * text.
 */
package com.sylelin.xvideo.ui.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.sylelin.xvideo.PrivacyPolicyActivity
import com.sylelin.xvideo.R
import com.sylelin.xvideo.UserProtocolActivity
import com.sylelin.xvideo.base.BaseActivity

class SettingActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, SettingActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatus()
        setContentView(R.layout.activity_setting)
        // The privacy row opens its page with a direct intent, while the protocol row goes through
        // UserProtocolActivity.start.
        findViewById<RelativeLayout>(R.id.setting_layout_privacy).setOnClickListener {
            //隐私政策
            val intent = Intent(this@SettingActivity, PrivacyPolicyActivity::class.java)
            startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.setting_layout_user_protocol).setOnClickListener {
            // 用户协议
            UserProtocolActivity.start(this@SettingActivity)
        }

        findViewById<ImageView>(R.id.setting_layout_iv_back).setOnClickListener {
            finish()
        }

        val versionTv = findViewById<TextView>(R.id.setting_tv_version)
        // The version text is a fixed string, not read from the package info, so it has to be
        // edited by hand whenever the version changes.
        versionTv.text = "版本号 1.0.7"

        val logoutTv = findViewById<TextView>(R.id.setting_tv_logout)
        // Logout is hidden unconditionally, and no click handler is attached to it here.
        logoutTv.visibility = View.GONE


    }
}
