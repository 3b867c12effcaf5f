/*
 * Loads each category detail's image with GlideUtils and decides whether the row shows the member
 * tag, using the row position and ArithUtil.getIsVip.
 */
package com.lanritec.huanfaxing.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.http.result.PicListResult
import com.lanritec.huanfaxing.utils.ArithUtil
import com.lanritec.huanfaxing.utils.GlideUtils

class EditHairAdapter(data: MutableList<PicListResult.CategoryDetailBean>?) :
    BaseQuickAdapter<PicListResult.CategoryDetailBean, BaseViewHolder>(R.layout.item_edit, data) {

    override fun convert(helper: BaseViewHolder?, item: PicListResult.CategoryDetailBean?) {
        GlideUtils.loadImg(mContext, item!!.img, helper!!.getView(R.id.iv_item_edit), 5)

        // 前两项不显示会员标记
        if (helper.layoutPosition<=1){
            helper.setVisible(R.id.iv_item_edit_tag,false)
        } else{
            if (ArithUtil.getIsVip()) {
                helper.setVisible(R.id.iv_item_edit_tag,false)
            }else{
                helper.setVisible(R.id.iv_item_edit_tag,true)
            }
        }
    }

}
