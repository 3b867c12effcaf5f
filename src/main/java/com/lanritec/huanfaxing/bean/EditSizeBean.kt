package com.lanritec.huanfaxing.bean

/**
 * Sizes (px) and ratios (height / width) the hair editor computes for its handle area, the bitmap
 * and the crop frame.
 */
class EditSizeBean {
    var handleAreaWidth = 0f
    var handleAreaHeight = 0f
    var handleAreaRatio = 0f
    var areaRatio = 0f
    var bitmapWidth = 0f
    var bitmapHeight = 0f
    var bitmapRatio = 0f
    var cropWidth = 0f
    var cropHeight = 0f
    var cropRatio = 0f
    var bmargin = 0f
    var viewWidth = 0f
    var viewHeight = 0f
}
