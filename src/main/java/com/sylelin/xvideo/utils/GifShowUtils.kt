/*
 * Loads a share page with an iPhone user agent, taking the caption text as title and
 * doc.location(), the address Jsoup ended on after following redirects. getRealUrl then fetches
 * that address again without following redirects and cuts a video address out of the raw HTML
 * after the second "srcNoMark" marker. A failure while loading the page leaves the url as passed
 * in; an IOException in the raw fetch sets it to an empty string.
 */
package com.sylelin.xvideo.utils

import com.sylelin.xvideo.model.VideoInfo2
import org.jsoup.Jsoup
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets

object GifShowUtils {
    fun getVideoInfo(strUrl: String): VideoInfo2 {
        val info = VideoInfo2("", strUrl)
        var redirectUrl = ""
        try {
            val doc = Jsoup.connect(strUrl)
                    .userAgent("Mozilla/5.0.html (iPhone; U; CPU iPhone OS 4_3_3 like Mac OS X; en-us) AppleWebKit/533.17.9 (KHTML, like Gecko) Version/5.0.html.2 Mobile/8J2 Safari/6533.18.5")
                    .get()
            // If no caption element exists, the !! throws, so redirectUrl stays empty and no
            // second fetch happens.
            val title = doc.selectFirst("div.caption-container")!!.text()
            info.title = title
            redirectUrl = doc.location()
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // Empty when Jsoup or the caption lookup threw, in which case info.url keeps strUrl.
        if (redirectUrl != "") {
            info.url = getRealUrl(redirectUrl)
        }

        return info
    }

    private fun getRealUrl(strUrl: String): String {
        var strUrl = strUrl
        var html = ""
        var conn: HttpURLConnection? = null
        try {
            val url = URL(strUrl)
            conn = url.openConnection() as HttpURLConnection
            conn.setRequestProperty("user-agent", "Mozilla/5.0.html (iPhone; U; CPU iPhone OS 4_3_3 like Mac OS X; en-us) AppleWebKit/533.17.9 (KHTML, like Gecko) Version/5.0.html.2 Mobile/8J2 Safari/6533.18.5")
            conn.instanceFollowRedirects = false
            // Only a 200 body is read; any other status leaves html empty and strUrl returned
            // unchanged.
            if (200 == conn.responseCode) {
                BufferedReader(InputStreamReader(conn.inputStream, StandardCharsets.UTF_8)).use { reader ->
                val sb = StringBuilder()
                while (true) {
                    // readLine strips line endings, so a "\n" is added back after each line.
                    val line = reader.readLine() ?: break
                    sb.append(line)
                    sb.append("\n")
                }
                html = sb.toString()
                }
            }

            if (html != "") {
                val sb = StringBuilder()
                // Index 0 is the text before the first marker, so data[2] follows the second one;
                // fewer than two markers leaves strUrl as it was.
                val data = html.split("srcNoMark")
                if (data.size > 2) {
                    val url2 = data[2].split(".mp4")
                    strUrl = sb.append(url2[0].replace("&#34;:&#34;", "")).append(".mp4").toString()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            strUrl = ""
        } finally {
            // conn is still null if URL parsing or openConnection threw, hence the ?. call.
            conn?.disconnect()
        }
        return strUrl
    }
}
