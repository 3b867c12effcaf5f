package com.lanritec.huanfaxing.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

object GlideUtils {
    /**
     * Loads url (a URL or file path String, a resource id Int, ...) into imageView; a radius > 0
     * (px) rounds the corners.
     */
    fun loadImg(context: Context, url: Any?, imageView: ImageView, radius: Int) {
        val request = Glide.with(context).load(url)
        if (radius <= 0) {
            request.into(imageView)
        } else if (imageView.scaleType == ImageView.ScaleType.CENTER_CROP) {
            // Crop first, so the ImageView does not cut the rounded corners off.
            request.transform(CenterCrop(), RoundedCorners(radius)).into(imageView)
        } else {
            request.transform(RoundedCorners(radius)).into(imageView)
        }
    }
}
