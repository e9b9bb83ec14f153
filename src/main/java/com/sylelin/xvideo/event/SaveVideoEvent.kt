package com.sylelin.xvideo.event

/**
 * 保存视频
 */
class SaveVideoEvent
