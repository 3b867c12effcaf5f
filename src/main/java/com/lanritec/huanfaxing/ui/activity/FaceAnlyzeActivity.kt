/*
 * Shows a face-analysis result and lets the user save it, share it or go back home. The result
 * arrives as an AnylyzeResult EventBus event, and its handler fills the photo and four text
 * fields. The buttons and title bar send clicks to onClick. Save and share both capture the whole
 * scrolled content through getScrollViewBitmap, which drops a 48dp strip at the top, and pass the
 * bitmap to FileUtils.saveBitmap or shareImage.
 */
package com.lanritec.huanfaxing.ui.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.blankj.utilcode.util.ScreenUtils
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.http.result.AnylyzeResult
import com.lanritec.huanfaxing.ui.widget.bar.TitleBar
import com.lanritec.huanfaxing.utils.DisplayUtils
import com.lanritec.huanfaxing.utils.FileUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FaceAnlyzeActivity : BaseActivity() {
    override fun setData() {

    }

    override fun setListener() {
        findViewById<TextView>(R.id.tv_face_anlyze_home).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_face_anlyze_share).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_face_anlyze_save).setOnClickListener(this)
        findViewById<TitleBar>(R.id.tb_face_anlyze).setOnTitleBarListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_anlyze)
        initImmersionBar(R.id.ll_face_anlyze_head)
        // The content container is made at least one screen tall, however little text the result
        // holds.
        findViewById<LinearLayout>(R.id.ll_face_Anylyze).minimumHeight = ScreenUtils.getScreenHeight()
    }

    override fun onClick(v: View?) {
        // The view is force-unwrapped, so a null argument throws here.
        when (v!!.id) {
            R.id.tv_face_anlyze_save -> {
                val scrollView = this.findViewById<NestedScrollView>(R.id.nv_face_anylyze)
                val bitmap = getScrollViewBitmap(scrollView)
                FileUtils.saveBitmap(this, bitmap!!)
            }
            R.id.tv_face_anlyze_share -> {
                val scrollView = this.findViewById<NestedScrollView>(R.id.nv_face_anylyze)
                val bitmap = getScrollViewBitmap(scrollView)
                shareImage(bitmap!!)
            }
            R.id.tv_face_anlyze_home -> {
                // Posts the plain string "finish" to every EventBus subscriber of String, then
                // closes this screen.
                EventBus.getDefault().post("finish")
                closeSelf()
            }
        }
    }

    /**
     * Captures the full scroll content, not only the visible part. It sums the heights of all
     * direct children, draws the scroll view onto a canvas of screen width by that height, and
     * then cuts away the top DisplayUtils.dip2px(48f) pixels. For example, 2400px of content with
     * a 144px strip gives a bitmap of screen width by 2256px, taken from y=144. The summed height
     * must exceed the strip, since Bitmap.createBitmap rejects zero or negative sizes.
     */
    fun getScrollViewBitmap(scrollView: NestedScrollView): Bitmap? {
        var h = 0
        for (i in 0 until scrollView.childCount) {
            h += scrollView.getChildAt(i).height
        }
        // 构建NestedScrollView视图bitmap图片
        val bitmap: Bitmap = Bitmap.createBitmap(
            ScreenUtils.getScreenWidth(), h,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        scrollView.draw(canvas)
        return Bitmap.createBitmap(
            bitmap, 0, DisplayUtils.dip2px(48f),
            bitmap.width, bitmap.height-DisplayUtils.dip2px(48f)
        )

    }

    /**
     * Captures only the scroll view's current on-screen size and stamps ic_logo on it, centred
     * horizontally with its bottom edge DisplayUtils.dip2px(20f) pixels above the bitmap's bottom.
     */
    private fun getBitmap(): Bitmap {
        //create bitmap according to the width and height of scrollview
        val scrollView = this.findViewById<NestedScrollView>(R.id.nv_face_anylyze)
        val bitmap = Bitmap.createBitmap(
            scrollView.width,
            scrollView.height,
            Bitmap.Config.ARGB_8888
        )
        //create canvas
        val canvas = Canvas(bitmap)
        //draw content to canvas


        scrollView.draw(canvas)
        //添加水印,
        // 获取水印图片
        val bm = BitmapFactory.decodeResource(this.resources, R.mipmap.ic_logo);
        // 水印图片的位置
        canvas.drawBitmap(
            bm,
            (scrollView.width / 2).toFloat() - bm.getWidth() / 2,
            scrollView.height - bm.getHeight() - DisplayUtils.dip2px(
                20f
            ).toFloat(),
            null
        )
        return bitmap
    }

    /**
     * Runs on the main thread, so it can touch views directly. Because the subscription is sticky,
     * a result posted earlier still arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun eventBus(anylyzeResult: AnylyzeResult) {
        // The photo is decoded at full size from the result file's absolute path.
        findViewById<ImageView>(R.id.iv_face_anlyze_pic).setImageBitmap(
            BitmapFactory.decodeFile(
                anylyzeResult.file.absolutePath
            )
        )
        findViewById<TextView>(R.id.tb_face_anlyze_nice)
            .setText(anylyzeResult.result.faceEmotion)
        findViewById<TextView>(R.id.tb_face_anlyze_age)
            .setText(anylyzeResult.result.age)
        findViewById<TextView>(R.id.tb_face_anlyze_face)
            .setText(anylyzeResult.result.faceType)
        findViewById<TextView>(R.id.tv_face_anlyze_desc)
            .setText(anylyzeResult.result.faceTypeAnalyse)
    }
}
