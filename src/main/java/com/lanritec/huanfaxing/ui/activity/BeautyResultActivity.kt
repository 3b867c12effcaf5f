/*
 * Shows the result image of a processed photo and lets the user compare it with the original,
 * share it or save it. The data arrives as a sticky BitmapBeautyResultEvent. It is kept in mEvent
 * and read by the compare, share and save actions. The title depends on whether the event's tag is
 * "anim". The home icon also broadcasts "finish" on the event bus.
 */
package com.lanritec.huanfaxing.ui.activity

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.bean.event.BitmapBeautyResultEvent
import com.lanritec.huanfaxing.utils.FileUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BeautyResultActivity : BaseActivity() {
    /**
     * This stays null until the sticky event is delivered. The diff, share and save actions
     * dereference it with !!.
     */
    private var mEvent: BitmapBeautyResultEvent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_result)
    }

    override fun setData() {
    }


    override fun setListener() {
        findViewById<ImageView>(R.id.iv_time_result_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_time_result_home).setOnClickListener(this)
        findViewById<Button>(R.id.btn_time_result_diff).setOnClickListener(this)
        findViewById<Button>(R.id.btn_hair_pic_pre_view_share).setOnClickListener(this)
        findViewById<Button>(R.id.btn_hair_pic_pre_view_save).setOnClickListener(this)
    }

    /**
     * Sticky delivery hands over an event that was posted before this screen subscribed. MAIN mode
     * lets the handler change views directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun eventBus(event: BitmapBeautyResultEvent) {
        mEvent = event
        findViewById<ImageView>(R.id.iv_time_result_pic).setImageBitmap(event.newBitmap)
        // Any other tag gets the second title.
        if (mEvent!!.tag.equals("anim")) {
            findViewById<TextView>(R.id.tv_beauty_result_title).text = "动漫风"
        } else {
            findViewById<TextView>(R.id.tv_beauty_result_title).text = "光阴长河"
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_time_result_back -> {
                closeSelf()
            }
            R.id.iv_time_result_home -> {
                // After closing, "finish" is posted to the default bus for its String subscribers.
                closeSelf()
                EventBus.getDefault().post("finish")
            }
            R.id.btn_time_result_diff -> {
                // Each tap flips the selected state. Selected shows the original decoded from
                // event.file, and unselected shows the result bitmap again.
                findViewById<Button>(R.id.btn_time_result_diff).isSelected =
                    !findViewById<Button>(R.id.btn_time_result_diff).isSelected
                if (findViewById<Button>(R.id.btn_time_result_diff).isSelected) {
                    findViewById<ImageView>(R.id.iv_time_result_pic).setImageBitmap(
                        BitmapFactory.decodeFile(mEvent!!.file.absolutePath)
                    )
                } else {
                    findViewById<ImageView>(R.id.iv_time_result_pic).setImageBitmap(mEvent!!.newBitmap)
                }
            }
            R.id.btn_hair_pic_pre_view_share -> {
                shareImage(mEvent!!.newBitmap)
            }
            R.id.btn_hair_pic_pre_view_save -> {
                FileUtils.saveBitmap(this, mEvent!!.newBitmap)
            }
        }
    }

    companion object {
        fun start(fromActivity: BaseActivity, tag: String) {
            val bundle = Bundle().apply {
                putString("tag", tag)
            }
            fromActivity.openActivity(BeautyResultActivity::class.java, bundle)
        }
    }
}
