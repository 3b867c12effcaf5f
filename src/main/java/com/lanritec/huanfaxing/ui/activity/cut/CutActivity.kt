/*
 * Cuts the person out of a photo and hands the cut-out to the hair editor. A sticky BitmapCutEvent
 * delivers the photo, which is shown at once, and then a two-step chain starts through the
 * presenter: first an access token, then body segmentation of the photo sent as Base64. The
 * segmented foreground is decoded and saved as a PNG in the recent-projects folder on an IO
 * coroutine. Back on the main thread the screen announces the change, replaces itself with
 * EditActivity and posts the cut-out with the original event's sex, hair and img values. mEvent is
 * the state shared between these callbacks.
 */
package com.lanritec.huanfaxing.ui.activity.cut

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.ToastUtils
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.bean.event.BitmapCutEvent
import com.lanritec.huanfaxing.bean.event.CutEvent
import com.lanritec.huanfaxing.http.result.CutResult
import com.lanritec.huanfaxing.ui.activity.eidt.EditActivity
import com.lanritec.huanfaxing.utils.BitmapUtils
import com.lanritec.huanfaxing.utils.FileUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * 人像抠图：照片 -> 百度人像分割 -> 存入最近项目 -> 发型编辑
 */
class CutActivity : BaseActivity(), CutView {
    // Lazy: the sticky photo arrives while setContentView registers, before setData runs.
    private val mPresenter by lazy { CutPresenter(this, CutContract(this)) }
    /**
     * Set when the event arrives. Both success callbacks dereference it with !!, which holds
     * because the token request is only started after this field is set.
     */
    private var mEvent: BitmapCutEvent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cut)
    }

    override fun setData() {
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.iv_cut_back).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view would throw here; only the back button is handled.
        when (v!!.id) {
            R.id.iv_cut_back -> closeSelf()
        }
    }

    /**
     * Sticky, so a photo posted just before this screen opened is still delivered once it
     * registers; MAIN lets the handler touch views directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun eventBus(event: BitmapCutEvent) {
        mEvent = event
        findViewById<ImageView>(R.id.iv_cut).setImageBitmap(event.bitmap)
        // Starts the chain. The rest continues in onHandleGetBaiduAccessTokenSuccess and then
        // onHandleBodySegSuccess.
        mPresenter.getBaiduAccessToken()
    }

    override fun showProgress() {
        showLoadingThis()
    }

    override fun hideProgress() {
        hideLoading()
    }

    override fun onHandleGetBaiduAccessTokenSuccess(result: String?) {
        // bitmapToBase64 wraps its lines; the request carries the image as one line.
        val base64 = BitmapUtils.bitmapToBase64(mEvent!!.bitmap).replace("\n", "")
        // The token string is passed on unchanged together with the one-line image.
        mPresenter.bodySeg(result, base64)
    }

    override fun onHandleBodySegSuccess(result: CutResult.ResultBean?) {
        val event = mEvent!!
        // A null result throws here; only a result whose foreground does not decode is handled
        // below.
        val bitmap = BitmapUtils.base64ToBitmap(result!!.foreground)
        // The chain ends at this point, so progress must be hidden here as well, or the loading
        // indicator would stay up.
        if (bitmap == null) {
            hideProgress()
            ToastUtils.showLong("抠图失败")
            return
        }
        // Encoding and writing the PNG is kept off the main thread; the screen is left only after
        // the write has returned.
        CoroutineScope(Dispatchers.IO).launch {
            // PNG keeps the transparent background around the person.
            val file = File(FileUtils.getSaveDir(this@CutActivity, "最近项目") + File.separator + getObjectKey())
            FileUtils.save(bitmap, file, Bitmap.CompressFormat.PNG, false)
            withContext(Dispatchers.Main) {
                hideProgress()
                // A plain string event; subscribers that list recent projects can reload the
                // folder that now holds the new file.
                EventBus.getDefault().post("refresh_recent")
                // The editor opens before the post below. That order works because the event is
                // sticky, so EditActivity still receives it when it registers.
                openActivityAndCloseThis(EditActivity::class.java)
                EventBus.getDefault().postSticky(CutEvent(bitmap, event.sex, event.hair, event.img))
            }
        }
    }
}
