/*
 * Shows a picked photo and, on confirm, sends it to one processing request chosen by the photo
 * event's tag, then hands the result to a result screen. The photo arrives as a sticky
 * BitmapMakeSureEvent, which fills the preview and is kept in mEvent; all later steps read the
 * file, tag and options from it. Confirming runs anylyze, which routes to one presenter call, and
 * the presenter answers through the MakeSureView callbacks. Each success callback opens the next
 * activity, closes this one and posts a sticky event carrying the result. A face-detection waiting
 * dialog is built lazily and dismissed when progress ends, on success, on pause and on destroy.
 */
package com.lanritec.huanfaxing.ui.activity.make_sure

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.kongzue.dialogx.dialogs.CustomDialog
import com.kongzue.dialogx.interfaces.OnBindView
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.bean.event.BitmapBeautyResultEvent
import com.lanritec.huanfaxing.bean.event.BitmapMakeSureEvent
import com.lanritec.huanfaxing.http.result.AnylyzeResult
import com.lanritec.huanfaxing.http.result.CartonResult
import com.lanritec.huanfaxing.http.result.StringResult
import com.lanritec.huanfaxing.ui.activity.BeautyResultActivity
import com.lanritec.huanfaxing.ui.activity.FaceAnlyzeActivity
import com.lanritec.huanfaxing.utils.BitmapUtils
import com.lanritec.huanfaxing.utils.DisplayUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MakeSureActivity : BaseActivity() ,View.OnClickListener,MakeSureView{
    private lateinit var mPresenter: MakeSurePresenter
    private var mAnimDialog: CustomDialog? = null
    /**
     * Set when the sticky photo event arrives; the processing and result steps read file, tag, ex1
     * and youngOrOld from it.
     */
    var mEvent:BitmapMakeSureEvent?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make_sure)
        // Integer division runs first, so a 2000 px screen gives 2000/4*3 = 1500 and a 2001 px
        // screen also gives 500*3 = 1500.
        findViewById<ConstraintLayout>(R.id.cl_make_sure).layoutParams.height= DisplayUtils.getHeightPx()/4*3
    }

    override fun setData() {
        mPresenter= MakeSurePresenter(this,MakeSureContract(this))
    }

    override fun setListener() {
        findViewById<LinearLayout>(R.id.ll_make_sure_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_make_sure_sure).setOnClickListener(this)
    }

    /**
     * Sticky delivery lets an event posted before this screen subscribes still reach it; MAIN is
     * needed because the handler sets an image view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    fun eventBus(event:BitmapMakeSureEvent){
        // The file is decoded at full size with default options.
        findViewById<ImageView>(R.id.iv_make_sure_pic).setImageBitmap(BitmapFactory.decodeFile(event.file.absolutePath))
        mEvent=event
    }

    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.ll_make_sure_back->{
                closeSelf()
            }
            R.id.ll_make_sure_sure->{
                // Processing starts only when isVip accepts the event's tag; otherwise the click
                // does nothing here.
                if (isVip(mEvent!!.tag)){
                    anylyze()
                }
            }
        }
    }

    private fun anylyze() {
        // The Base64 text feeds the face-cartoon, age and face-detect requests; the other anim
        // styles send the file itself.
        var base64= BitmapUtils.file2Base64(mEvent!!.file)
        if (mEvent!!.tag=="anim"){
            // An ex1 value outside 0 to 5 matches no branch, so no request is made.
            when(mEvent!!.ex1){
                //0、卡通效果  1、手绘效果  2、人脸卡通效果  3、动漫效果  4、素描效果  5、艺术效果
                0->mPresenter.cartoonImage(mEvent!!.file)
                1->mPresenter.aliGenerateHumanAnimeStyle(mEvent!!.file,"handdrawn")
                2->mPresenter.faceCartoonPic(base64)
                3->mPresenter.aliGenerateHumanAnimeStyle(mEvent!!.file,"anime")
                4->mPresenter.aliGenerateHumanAnimeStyle(mEvent!!.file,"sketch")
                5->mPresenter.aliGenerateHumanAnimeStyle(mEvent!!.file,"artstyle")
            }
        }else {
            if (mEvent!!.tag=="time"){
                // "young" maps to age "10"; any other value, null included, maps to "70".
                mPresenter.picChangeAge(if (mEvent!!.youngOrOld=="young")"10" else "70",base64)
            }else{
                // The dialog is built once and reused on later runs. It is not cancelable, so it
                // stays up until face detection ends or the activity pauses or is destroyed.
                if (mAnimDialog == null) {
                    mAnimDialog = CustomDialog.build(object : OnBindView<CustomDialog>(R.layout.dialog_anlyze) {
                        override fun onBind(dialog: CustomDialog, v: View) {
                            val star = v.findViewById<ImageView>(R.id.iv_dialog_face_anlyze_star)
                            // X stays fixed while Y moves from the top to 0.9 of the parent's
                            // height, so the star sweeps down and restarts every 1500 ms.
                            val animation: Animation = TranslateAnimation(
                                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.9f
                            )
                            animation.duration = 1500
                            animation.repeatCount = Animation.INFINITE
                            animation.repeatMode = Animation.RESTART
                            animation.interpolator=LinearInterpolator()
                            star.animation=animation
                        }

                    })
                    mAnimDialog!!.setAlign(CustomDialog.ALIGN.CENTER)
                    mAnimDialog!!.setCancelable(false)
                    // Alpha 0x4D is 77 of 255, roughly 30% opaque black.
                    mAnimDialog!!.setMaskColor(Color.parseColor("#4D000000"))
                }
                mAnimDialog!!.show(this)
                mPresenter.faceDetect(base64)
            }
        }
    }

    override fun showProgress() {
        showLoadingThis()
    }

    override fun hideProgress() {
        // Also reached when face detection fails: its waiting dialog closes then.
        mAnimDialog?.dismiss()
        hideLoading()
    }

    override fun onHandlePicChangeAgeSuccess(stringResult: StringResult) {
        // The result is posted as sticky after the start call so the new screen still receives it
        // when it subscribes.
        openActivityAndCloseThis(BeautyResultActivity::class.java)
        EventBus.getDefault().postSticky(BitmapBeautyResultEvent(mEvent!!.file,BitmapUtils.base64ToBitmap(stringResult.result),mEvent!!.tag))
    }

    override fun onHandleFaceCartoonPicSuccess(stringResult: StringResult) {
        openActivityAndCloseThis(BeautyResultActivity::class.java)
        EventBus.getDefault().postSticky(BitmapBeautyResultEvent(mEvent!!.file,BitmapUtils.base64ToBitmap(stringResult.result),mEvent!!.tag))
    }

    override fun onHandleAliGenerateHumanAnimeStyleSuccess(stringResult: StringResult?) {
        // The result string is turned into a bitmap on the IO dispatcher, then the screen switch
        // and post go back to Main.
        CoroutineScope(Dispatchers.IO).launch {
            var netToLoacalBitmap = BitmapUtils.netToLoacalBitmap(stringResult!!.result)
            withContext(Dispatchers.Main){
                openActivityAndCloseThis(BeautyResultActivity::class.java)
                EventBus.getDefault().postSticky(BitmapBeautyResultEvent(mEvent!!.file,netToLoacalBitmap,mEvent!!.tag))
            }
        }
    }

    override fun onHandleCartoonImageSuccess(cartonResult: CartonResult?) {
        CoroutineScope(Dispatchers.IO).launch {
            openActivityAndCloseThis(BeautyResultActivity::class.java)
            EventBus.getDefault().postSticky(BitmapBeautyResultEvent(mEvent!!.file,BitmapUtils.base64ToBitmap(cartonResult!!.result.imageBase64),mEvent!!.tag))
        }
    }

    /**
     * A plain "anylyze" string message reruns processing with the stored event; a null message
     * compares unequal and is ignored.
     */
    @Subscribe()
    override fun eventBus(msg: String?) {
        if (msg.equals("anylyze"))
            anylyze()
    }

    override fun onHandleFaceDetectSuccess(anylyzeResult: AnylyzeResult?) {
        // The analysis screen is opened only after the waiting dialog is closed.
        mAnimDialog?.dismiss()
        openActivityAndCloseThis(FaceAnlyzeActivity::class.java)
        // The original photo file is attached to the result so the analysis screen gets both.
        anylyzeResult!!.file=mEvent!!.file
        EventBus.getDefault().postSticky(anylyzeResult)
    }

    override fun onPause() {
        super.onPause()
        // The dialog cannot be cancelled by the user, so leaving the screen must close it.
        mAnimDialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        mAnimDialog?.dismiss()
    }

}
