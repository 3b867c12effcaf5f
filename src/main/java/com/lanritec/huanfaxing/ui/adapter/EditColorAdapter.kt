/*
 * Binds edit color swatches. Position 0 is a special slot that shows an image instead of a color.
 * Every other row shows a RoundTextView filled with the item's resColor.
 */
package com.lanritec.huanfaxing.ui.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.flyco.roundview.RoundTextView
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.bean.EditColorBean

class EditColorAdapter(data: MutableList<EditColorBean>?) :
    BaseQuickAdapter<EditColorBean, BaseViewHolder>(R.layout.item_edit_color, data) {

    override fun convert(helper: BaseViewHolder?, item: EditColorBean?) {
        val iv_item_edit = helper!!.getView<RoundTextView>(R.id.iv_item_edit)
        val iv_item_edit_no = helper.getView<ImageView>(R.id.iv_item_edit_no)

        // Both views get their visibility set on every branch because holders are recycled;
        // without this, a holder reused from position 0 would keep the swatch hidden.
        if (helper.layoutPosition == 0) {
            iv_item_edit.visibility = View.GONE
            iv_item_edit_no.visibility = View.VISIBLE
        } else{
            iv_item_edit.visibility = View.VISIBLE
            iv_item_edit_no.visibility = View.GONE

            // Only rows after the first read resColor, so the first item's color is ignored.
            iv_item_edit.delegate.backgroundColor = item!!.resColor
        }

    }
}
