/*
 * Previews one hairstyle image loaded from a URL and offers back, save, share and try-on actions.
 * start packs url, sex and hair into a bundle that setData reads back, so the screen must be
 * opened with those three extras. Save and share each download the image again on an IO coroutine,
 * then switch to the main thread for UI work. Try-on passes the stored values on to
 * TemplateActivity.
 */
package com.lanritec.huanfaxing.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.utils.BitmapUtils
import com.lanritec.huanfaxing.utils.FileUtils
import com.lanritec.huanfaxing.utils.GlideUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HairPicPreviewActivity : BaseActivity(), View.OnClickListener {
    companion object {
        fun start(
            fromActivity: BaseActivity, url: String,
            sex: String, hair: String
        ) {
            // These keys must match the getStringExtra keys read in setData.
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putString("sex", sex)
            bundle.putString("hair", hair)
            fromActivity.openActivity(HairPicPreviewActivity::class.java, bundle)
        }
    }

    private var mUrl: String = ""
    private var mSex: String = ""
    private var mHair: String = ""

    override fun setData() {
        // Each extra is force-unwrapped, so a missing key throws while the screen sets up.
        mUrl = intent.getStringExtra("url")!!
        mSex = intent.getStringExtra("sex")!!
        mHair = intent.getStringExtra("hair")!!
        GlideUtils.loadImg(
            this, mUrl,
            findViewById(R.id.iv_hair_pic_preview), 0
        )
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.iv_hair_pic_preview_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_hair_pic_pre_view_try).setOnClickListener(this)
        findViewById<Button>(R.id.btn_hair_pic_pre_view_share).setOnClickListener(this)
        findViewById<Button>(R.id.btn_hair_pic_pre_view_save).setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hair_pic_preview)

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_hair_pic_preview_back -> {
                closeSelf()
            }
            R.id.btn_hair_pic_pre_view_save -> {
                // The loading indicator stays visible until both the download and the save have
                // finished, and hideLoading then runs on the main thread.
                showLoading()// 启动一个协程
                CoroutineScope(Dispatchers.IO).launch {
                    val bitmap = BitmapUtils.netToLoacalBitmap(mUrl)
                    FileUtils.saveBitmap(this@HairPicPreviewActivity, bitmap)
                    withContext(Dispatchers.Main) {
                        hideLoading()
                    }
                }
            }
            R.id.btn_hair_pic_pre_view_share -> {
                // Unlike save, share shows no loading indicator. shareImage is called on the main
                // thread once the bitmap is ready.
                CoroutineScope(Dispatchers.IO).launch {
                    val bitmap = BitmapUtils.netToLoacalBitmap(mUrl)
                    withContext(Dispatchers.Main) {
                        shareImage(bitmap)
                    }
                }
            }
            R.id.btn_hair_pic_pre_view_try -> {
                // Hands the literal "hair" to TemplateActivity together with the stored sex, hair
                // and url.
                TemplateActivity.startAndCloseFrom(this, "hair", mSex, mHair, mUrl)
            }
        }
    }
}
