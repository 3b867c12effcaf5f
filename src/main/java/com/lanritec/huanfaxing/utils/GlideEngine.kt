/*
 * Adapts the EasyPhotos album's ImageEngine to Glide through one shared instance from getInstance;
 * the private constructor keeps it the only one.
 */
package com.lanritec.huanfaxing.utils

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.engine.ImageEngine

/** The album's image loader, backed by Glide. */
class GlideEngine private constructor() : ImageEngine {

    override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView) {
        // Glide.with(context) ties the request to that context's lifecycle.
        Glide.with(context).load(uri).into(imageView)
    }

    companion object {
        private val sInstance = GlideEngine()

        fun getInstance(): GlideEngine = sInstance
    }
}
