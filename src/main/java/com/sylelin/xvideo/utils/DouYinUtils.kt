/*
 * Scrapes a share page with an iPhone browser user agent, reading the title from the shareTitle
 * input and the first video element's src. getVideoInfo rewrites "playwm" to "play" in that src
 * and passes it to getRealUrl, which makes one request without following redirects and swaps in a
 * 302 Location target. Failures are printed, and whatever was filled in before the failure is
 * still returned.
 */
package com.sylelin.xvideo.utils

import com.sylelin.xvideo.model.VideoInfo2
import org.jsoup.Jsoup
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object DouYinUtils {
    fun getVideoInfo(url: String): VideoInfo2 {
        val info = VideoInfo2("", url)
        try {
            val doc = Jsoup.connect(url)
                    .userAgent("Mozilla/5.0.html (iPhone; U; CPU iPhone OS 4_3_3 like Mac OS X; en-us) AppleWebKit/533.17.9 (KHTML, like Gecko) Version/5.0.html.2 Mobile/8J2 Safari/6533.18.5")
                    .get()
            val title = doc.select("input.shareTitle").text()
            info.title = title
            val videos = doc.select("video[src]")
            // Only the first video with a src is used; with none, info keeps the page url it was
            // created with.
            if (videos != null && videos.size > 0) {
                val videoUrl = videos[0].attr("src")
                // Every "playwm" is replaced, so ".../playwm/?id=1" becomes ".../play/?id=1"
                // before redirect resolution.
                info.url = getRealUrl(videoUrl.replace("playwm", "play"))
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return info
    }

    private fun getRealUrl(strUrl: String): String {
        var strUrl = strUrl
        try {
            val url = URL(strUrl)
            val conn = url.openConnection() as HttpURLConnection
            try {
                conn.setRequestProperty("user-agent", "Mozilla/5.0.html (iPhone; U; CPU iPhone OS 4_3_3 like Mac OS X; en-us) AppleWebKit/533.17.9 (KHTML, like Gecko) Version/5.0.html.2 Mobile/8J2 Safari/6533.18.5")
                // With redirects off, a 302 is returned as-is so its Location header can be read.
                conn.instanceFollowRedirects = false
                val responseCode = conn.responseCode
                var location: String? = ""
                if (302 == responseCode) {
                    location = conn.getHeaderField("Location")
                }
                // Any status but 302, or a 302 with a missing or empty Location, returns the input
                // url unchanged.
                if (location != null && location != "") {
                    strUrl = location
                }
            } finally {
                // Runs even if reading responseCode throws, before the outer catch prints the
                // IOException.
                conn.disconnect()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return strUrl
    }
}
