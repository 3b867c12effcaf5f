/*
 * Binds each VIP price product to an item_vip_price row, showing its name, its price with a yuan
 * sign, its remarks, and a tag marker only when the tag is non-empty. The item's isSelected flag
 * drives both the check image's selected state and the row's fill and stroke colours.
 */
package com.lanritec.huanfaxing.ui.adapter

import android.graphics.Color
import android.text.TextUtils
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.flyco.roundview.RoundLinearLayout
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.http.result.ProductListResult.ResultBean

class VipPriceAdapter(data: MutableList<ResultBean>?)
    : BaseQuickAdapter<ResultBean, BaseViewHolder>(R.layout.item_vip_price, data) {
    override fun convert(helper: BaseViewHolder, item: ResultBean) {
        helper.setText(R.id.iv_item_cip_price_time, item.productName)
                .setText(R.id.iv_item_cip_price_price, "¥${item.price}")
                .setText(R.id.iv_item_cip_price_remark, item.remarks)
                .setVisible(R.id.iv_item_cip_price_tag, !TextUtils.isEmpty(item.tag))
        helper.getView<ImageView>(R.id.iv_item_cip_price_cb).isSelected = item.isSelected
        val ll: RoundLinearLayout = helper.getView(R.id.ll_vip_price)
        // Both branches set both colours because rows are recycled, so a selected row's white fill
        // and red stroke would otherwise carry over to an unselected item.
        if (item.isSelected) {
            ll.delegate.setBackgroundColor(Color.parseColor("#ffffff"))
            ll.delegate.setStrokeColor(Color.parseColor("#FF2D57"))
        } else {
            ll.delegate.setBackgroundColor(Color.parseColor("#f3f3f3"))
            ll.delegate.setStrokeColor(Color.parseColor("#e8e8e8"))
        }
    }

}
