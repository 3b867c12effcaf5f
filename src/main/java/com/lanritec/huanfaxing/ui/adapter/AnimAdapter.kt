/*
 * Binds each AnimBean's title and image resource into an item_anim row; a null holder or item
 * throws through the !! operators.
 */
package com.lanritec.huanfaxing.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.bean.AnimBean

class AnimAdapter(data: MutableList<AnimBean>?) :
    BaseQuickAdapter<AnimBean, BaseViewHolder>(R.layout.item_anim, data) {

    override fun convert(helper: BaseViewHolder?, item: AnimBean?) {
            helper!!.setText(R.id.tv_anim,item!!.title).setImageResource(R.id.iv_anim,item.resId)
    }
}
