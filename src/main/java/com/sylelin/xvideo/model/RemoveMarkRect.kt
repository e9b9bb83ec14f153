/*
 * Plain mutable holder for a rectangle's position and size, exposed as Java fields.
 */
package com.sylelin.xvideo.model

/**
 * 去水印的矩形区域
 */
class RemoveMarkRect {
    // 坐标位置 原始视频
    @JvmField
    var x = 0
    @JvmField
    var y = 0

    // 宽高
    @JvmField
    var width = 0
    @JvmField
    var height = 0
}
