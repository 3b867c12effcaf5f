/*
 * Displays a bitmap received in a BitmapPreviewEvent and lets its button add the ic_sticker image
 * to a StickerView. The StickerView callbacks are implemented but empty.
 */
package com.lanritec.huanfaxing.ui.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView

import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.bean.event.BitmapPreviewEvent
import com.lanritec.huanfaxing.ui.widget.StickerView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PreviewActivity : BaseActivity(), StickerView.checkListener {
    override fun setData() {

    }

    override fun setListener() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
    }

    /**
     * Sticky, so a BitmapPreviewEvent posted before this screen subscribed is still delivered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun eventBus(bitmapEvent: BitmapPreviewEvent) {
        findViewById<ImageView>(R.id.iv_preview).setImageBitmap(bitmapEvent.bitmap)
        // The button listener is set only after the event arrives, so the button does nothing
        // before then. Each press decodes ic_sticker again and passes a new bitmap to addBitImage.
        findViewById<Button>(R.id.btn).setOnClickListener {
            val bitmapLocal = BitmapFactory.decodeResource(
                resources,
                R.mipmap.ic_sticker,
                null
            )
            findViewById<StickerView>(R.id.sticker_view).addBitImage(bitmapLocal)
            // This screen is registered again as the check listener on every press.
            findViewById<StickerView>(R.id.sticker_view).setCheckListener(this)
        }
    }

    /**
     * Both callbacks are empty, so delete and check events from the StickerView have no effect on
     * this screen.
     */
    override fun onDelete() {

    }

    override fun onCheck(bmp: Bitmap?) {
    }
}
