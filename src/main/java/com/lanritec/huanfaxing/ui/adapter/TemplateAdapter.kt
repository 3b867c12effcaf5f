/*
 * Loads each template image with GlideUtils and copies the bean's isSelected onto the ImageView's
 * selected state.
 */
package com.lanritec.huanfaxing.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.bean.TemplateBean
import com.lanritec.huanfaxing.utils.GlideUtils

class TemplateAdapter(data: MutableList<TemplateBean>?) :
    BaseQuickAdapter<TemplateBean, BaseViewHolder>(R.layout.item_template, data) {

    override fun convert(helper: BaseViewHolder?, item: TemplateBean?) {
        val imageView = helper!!.getView<ImageView>(R.id.iv_item_template)
        GlideUtils.loadImg(mContext, item!!.url, imageView, 100)
        // Set on every bind, so a recycled view always shows the selection of its current bean.
        imageView.isSelected = item.isSelected
    }
}
