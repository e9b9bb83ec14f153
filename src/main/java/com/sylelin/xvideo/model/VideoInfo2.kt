package com.sylelin.xvideo.model

/**
 * 视频信息
 */

data class VideoInfo2(
    var title: String,
    var url: String,
    var source: String = ""
)
