/*
 * Loads each string in the list as an image URL with GlideUtils; the caller chooses the layout,
 * but it must contain iv_pic.
 */
package com.lanritec.huanfaxing.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.utils.GlideUtils

class MainPicListAdapter(layoutResId: Int, data: MutableList<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: String?) {
        GlideUtils.loadImg(mContext,item!!,helper!!.getView(R.id.iv_pic),0)
    }
}
