/*
 * Builds payment channel rows: an icon chosen by the channel type, the channel description, the
 * one price given to the constructor, and a checkbox image that follows isSelected.
 */
package com.lanritec.huanfaxing.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.http.result.PayMethodResult

class VipChannelAdapter(private val price:Double,data: MutableList<PayMethodResult.ResultBean>?) :
    BaseQuickAdapter<PayMethodResult.ResultBean, BaseViewHolder>(R.layout.item_vip_pay_channel, data) {

    override fun convert(helper: BaseViewHolder?, item: PayMethodResult.ResultBean?) {

        // Only "WECHAT_PAY" and "ALIPAY" get an icon set here; for any other type the icon is not
        // set in this method.
        when(item!!.type){
            "WECHAT_PAY"->{
                helper!!.setImageResource(R.id.tv_item_vip_pay_channel_img,R.mipmap.ic_pay_wechat)
            }
            "ALIPAY"->{
                helper!!.setImageResource(R.id.tv_item_vip_pay_channel_img,R.mipmap.ic_pay_ali)
            }
        }
        // The price is formatted from the Double as written, so 9.9 shows as "¥9.9" and 30.0 as
        // "¥30.0", and it is the same on every row.
        helper!!.setText(R.id.tv_item_vip_pay_channel,item.desc)
            .setText(R.id.tv_item_vip_pay_channel_price,"¥$price")

        helper.getView<ImageView>(R.id.tv_item_vip_pay_channel_cb).isSelected = item.isSelected

    }
}
