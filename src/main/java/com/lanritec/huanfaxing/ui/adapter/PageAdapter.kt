/*
 * Supplies banner pages from a list of drawable resource ids. Each holder gets a new ImageView
 * that fills the page and stretches the image to it with FIT_XY, ignoring its aspect ratio.
 */
package com.lanritec.huanfaxing.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.holder.BannerImageHolder

/**
 * Banner pages, each an R.mipmap id shown full size in an ImageView.
 */
class PageAdapter(list: ArrayList<Int>, private val mContext: Context) :
    BannerAdapter<Int, BannerImageHolder>(list) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerImageHolder {
        val imageView = ImageView(mContext)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        return BannerImageHolder(imageView)
    }

    override fun onBindView(holder: BannerImageHolder, data: Int, position: Int, size: Int) {
        holder.imageView.setImageResource(data)
    }
}
