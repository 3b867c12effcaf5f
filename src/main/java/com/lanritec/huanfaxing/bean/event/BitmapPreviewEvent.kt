package com.lanritec.huanfaxing.bean.event

import android.graphics.Bitmap

/** Carries a bitmap to the preview screen. */
class BitmapPreviewEvent(val bitmap: Bitmap)
