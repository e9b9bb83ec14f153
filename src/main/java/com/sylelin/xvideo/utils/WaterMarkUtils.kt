/*
 * Loads a code package shipped in assets and drives its classes by reflection to send a share url
 * to a remote parsing endpoint and wait for its JSON reply. init must run first: it copies cfg.pak
 * into the app's files directory when the file is missing or its stored version flag is not 1,
 * adds it through DexUtils, and calls ApiHttpClient.init. getVideoInfo builds a request from
 * reflected builder objects, hands it to the client with a Proxy callback, and waits up to 10
 * seconds on a ConditionVariable that the callback opens. isShortVideoUrl is a plain substring
 * check on the url.
 */
package com.sylelin.xvideo.utils

import android.content.Context
import android.os.ConditionVariable
import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.sylelin.xvideo.BasicConfig
import com.sylelin.xvideo.model.VideoInfo2
import com.evralix.videodownload.api.bean.VideoParseResp
import org.joor.Reflect
import java.io.File
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.HashMap

object WaterMarkUtils {
    private var reflect: Reflect? = null
    private const val TAG = "WaterMarkUtils"

    fun init() {
        try {
            // Defaults to 0, so a first run or cleared preferences forces a fresh copy even when
            // the file exists.
            var cfgVerCode = BasicConfig.getInstance().appContext.getSharedPreferences("xvideo", Context.MODE_PRIVATE).getInt("cfg_ver_code", 0)
            var file = File(BasicConfig.getInstance().appContext.filesDir, "cfg.pak")
            if (!file.exists()) {
                copyCfgPak(file)
            } else {
                // 1 is the value copyCfgPak stores, so any other value refreshes the file from
                // assets.
                if (1 != cfgVerCode) {
                    copyCfgPak(file)
                }
            }
            // The package must be added before the Reflect.on lookups below, which find classes by
            // name; any failure is only logged, and later reflective calls then fail inside
            // getVideoInfo's own catch.
            DexUtils.addDex(file.absolutePath)
            reflect = Reflect.on("com.evralix.videodownload.api.VDMockAPI")
            Reflect.on("com.evralix.videodownload.api.ApiHttpClient")
                    .call("init")
        } catch (e: Throwable) {
            Log.e(TAG, "", e)
        }

    }

    private fun copyCfgPak(file: File) {
        CommonUtil.copyAssetToFile(BasicConfig.getInstance().appContext, "cfg.pak", file)
        var cfWrtOptSp = BasicConfig.getInstance().appContext.getSharedPreferences("xvideo", Context.MODE_PRIVATE)
        var editor = cfWrtOptSp.edit()
        // The flag is written only once copyAssetToFile has returned; apply saves it
        // asynchronously.
        editor.putInt("cfg_ver_code", 1)
        editor.apply()
    }


    fun isShortVideoUrl(url: String): Boolean {
        return isWatermarkVideo(url)
    }

    private fun isWatermarkVideo(url: String): Boolean {
        return (url.contains("gifshow")
                || url.contains("kuaishou")
                || url.contains("chenzhongtech.com")
                || url.contains("douyin")
                || url.contains("share.huoshan.com")
                || url.contains("weishi"))
    }

    fun getVideoInfo(strUrl: String): VideoInfo2 {
        var info = VideoInfo2("", strUrl)
        if (TextUtils.isEmpty(strUrl)) {
            return info
        }
        // JSON response is parsed into VideoParseResp
        val respVideo = arrayOfNulls<VideoParseResp>(1)
        try {
            // Starts closed; block below returns when the callback opens it or after 10000 ms.
            var lock = ConditionVariable()
            val map = HashMap<String, String>()
            map["shareUrl"] = strUrl
            val build = Reflect.on("b.q\$a").create().get<Any>()
            // Each entry goes to the builder's "a" as a key-value pair; the map holds only
            // shareUrl.
            for (entry in map.entries) {
                Reflect.on(build).call("a", entry.key, entry.value)
            }
            val q = Reflect.on(build).call("a").get<Any>()
            val aBuilder = Reflect.on("b.z\$a").create().get<Any>()
            Reflect.on(aBuilder).call("a", "https://watermark-api.example/v1/watermark/")
            Reflect.on(aBuilder).call("a", q)
            // The object returned by "c" is the request handed to the client below.
            val request = Reflect.on(aBuilder).call("c").get<Any>()
            val call = Reflect.on("com.evralix.videodownload.api.ApiHttpClient")
                    .call("getClient").get<Any>()
            val fClazz = Class.forName("b.f")
            // Callback proxy: stores the parsed response and releases the lock on any call
            val callBack = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(fClazz), object : InvocationHandler {
                override fun invoke(proxy: Any?, method: Method?, args: Array<out Any?>?): Any? {
                    if (method != null && method.name == "onResponse") {
                        val response = args?.get(1)
                        if (response != null) {
                            val body = Reflect.on(response).call("f").get<Any>()
                            val reply = Reflect.on(body).call("e").get<Any>() as String
                            try {
                                // A reply that fails to parse is logged and leaves respVideo[0]
                                // null; the lock is still opened afterwards.
                                var resp = GsonUtils.fromJson<VideoParseResp>(reply, VideoParseResp::class.java)
                                respVideo[0] = resp
                            } catch (e: Throwable) {
                                Log.e(TAG, "", e)
                            }

                        }
                    }
                    lock.open()
                    return Unit
                }
            })
            // The request goes to the client's "a", and the callback goes to "a" on the object
            // that returns.
            Reflect.on(call)
                    .call("a", request)
                    .call("a", callBack)
            // The boolean result is ignored, so after a timeout the fields are read from whatever
            // respVideo holds.
            lock.block(10000)
        } catch (e: Throwable) {
            Log.e(TAG, "", e)
        }
        // Any null link in the chain yields "", so after a timeout or failure title, url and
        // source are all empty, and url no longer holds strUrl.
        info.title = respVideo[0]?.video?.title ?: ""
        info.url = respVideo[0]?.video?.video_without_watermark ?: ""
        info.source = respVideo[0]?.video?.source ?: ""
        return info
    }
}
