/*
 * Lets the user lay a hairstyle image as a movable sticker over a photo, tint it, erase parts of
 * it, then crop the result to save or share it. A sticky CutEvent carries the photo and the preset
 * sex, hair length and image; eventBus stores it in mEvent and builds the eraser control. setData
 * builds the controls and adapters and asks the presenter for the style config.
 * onHandleGetExtendConfigSuccess, which reads mEvent, then fills the hair list, sizes the image
 * area and may preselect a style. Hair taps load the image off the main thread through addSticker,
 * and mPosition discards loads that a later tap has overtaken. mEditSizeBean carries the layout
 * sizes from setImageSize to getBitmap.
 */
package com.lanritec.huanfaxing.ui.activity.eidt

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.bean.EditSizeBean
import com.lanritec.huanfaxing.bean.event.CutEvent
import com.lanritec.huanfaxing.http.result.PicListResult
import com.lanritec.huanfaxing.ui.adapter.EditColorAdapter
import com.lanritec.huanfaxing.ui.adapter.EditHairAdapter
import com.lanritec.huanfaxing.ui.widget.StickerView
import com.lanritec.huanfaxing.ui.widget.sticker.BitmapStickerIcon
import com.lanritec.huanfaxing.ui.widget.sticker.DeleteIconEvent
import com.lanritec.huanfaxing.ui.widget.sticker.DrawableSticker
import com.lanritec.huanfaxing.ui.widget.sticker.FlipHorizontallyEvent
import com.lanritec.huanfaxing.ui.widget.sticker.RotateIconEvent
import com.lanritec.huanfaxing.ui.widget.sticker.ZoomIconEvent
import com.lanritec.huanfaxing.utils.AnimateUtils
import com.lanritec.huanfaxing.utils.BitmapUtils
import com.lanritec.huanfaxing.utils.FileUtils

import kotlinx.android.synthetic.main.activity_edit.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.jessyan.autosize.internal.CancelAdapt

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Also serves as the sticker view's check listener, the presenter's view and the click listener
 * for the sex and length tabs.
 */
class EditActivity : BaseActivity(), StickerView.checkListener, EditView, EditHairControl.OnClickListener,
    CancelAdapt {
    /**
     * Index of the last tapped hair item. addSticker compares against it to drop stale downloads,
     * and the "hair" event reloads it.
     */
    private var mPosition: Int = 0
    private lateinit var mPresenter: EditPresenter
    private lateinit var mEditColorAdapter: EditColorAdapter
    private lateinit var mEditHairAdapter: EditHairAdapter
    /**
     * Set only by the sticky event. Code that dereferences it with !! needs that event to have
     * arrived first.
     */
    private var mEvent: CutEvent? = null
    /**
     * Holds every config category returned so far; filter() picks one of them by title.
     */
    private val mData: MutableList<PicListResult> = ArrayList()

    //获取头发的bitmap
    lateinit var mEditHairBitmap: Bitmap

    /**
     * Created in the CutEvent handler, so the list listeners that read mCanClear need that event
     * to have run.
     */
    lateinit var mEditEraserControl: EditEraserControl
    private lateinit var mEditControl: EditHairControl
    /**
     * Written by setImageSize after layout and read by getBitmap, so a save before sizing uses
     * zeroed values.
     */
    private lateinit var mEditSizeBean: EditSizeBean
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)
        mEditSizeBean = EditSizeBean()
    }

    override fun setData() {
        mEditControl = EditHairControl(
            tv_edit_girl,
            tv_edit_boy,
            tv_edit_long,
            tv_edit_half_long,
            tv_edit_short
        )
        // Lets the tab control call click() back, which rebuilds the hair list.
        mEditControl.mOnClickListener = this
        mEditColorAdapter = EditColorAdapter(ArrayList())
        initLinearRv(rv_edit_color, mEditColorAdapter, RecyclerView.HORIZONTAL)
        mEditHairAdapter = EditHairAdapter(ArrayList())
        initLinearRv(rv_edit_hair, mEditHairAdapter, RecyclerView.HORIZONTAL)
        mEditColorAdapter.setNewData(mEditControl.getEditColorBeans(this));
        // The config request's success handler reads mEvent with !!, so the CutEvent must already
        // be delivered.
        mPresenter = EditPresenter(this, EditContract(this))
        mPresenter.getExtendConfig()
        initSticker();
    }

    override fun setListener() {
        // Depends on mEditControl, which setData creates, so setData has to run first.
        mEditControl.initEditHair();
        iv_edit_back.setOnClickListener(this);
        tv_edit_share.setOnClickListener(this);
        tv_edit_save.setOnClickListener(this);
        // Entry 0 restores the untinted hair bitmap. Any other entry replaces the sticker with a
        // tinted copy of the same source, so tints never stack.
        mEditColorAdapter.setOnItemClickListener { adapter, view, i ->
            if (!mEditEraserControl.mCanClear) {
                if (sticker_view.isLocked())
                    sticker_view.setLocked(false)
            }
            // Nothing to recolour without a current sticker. A toast is shown and the tap ends.
            if (sticker_view.currentSticker == null) {
                ToastUtils.showLong("贴图为空")
                return@setOnItemClickListener
            }
            if (i == 0) {
                val drawable = BitmapDrawable(mEditHairBitmap)
                sticker_view.replace(DrawableSticker(drawable))
            } else {
                val bitmapColor = setBitmapColor(
                    mEditHairBitmap,
                    mEditColorAdapter.data[i].resColor
                )
                val drawable = BitmapDrawable(bitmapColor)
                sticker_view.replace(DrawableSticker(drawable))

            }
        }
        // Entry 0 is the no-hair placeholder and removes the sticker. Entry 1 loads without a
        // check. Later entries load only when isVip("hair") returns true.
        mEditHairAdapter.setOnItemClickListener { adapter, view, position ->
            mPosition = position
            if (position == 0) {
                sticker_view.removeCurrentSticker()
                // With no sticker left, the colour strip is faded out.
                AnimateUtils.fadeOut(rv_edit_color)
            } else {
                if (position == 1) {
                    addSticker(position)
                    return@setOnItemClickListener
                }
                if (isVip("hair")) {
                    addSticker(position)
                }
            }
        }

    }

    /**
     * Puts four action icons at the sticker's corners: delete at top left, zoom at bottom right,
     * horizontal flip at top right and rotate at bottom left.
     */
    private fun initSticker() {
        val mDeleteBitmap = ContextCompat.getDrawable(this, R.mipmap.ic_sticker_close)
        val deleteIcon = BitmapStickerIcon(mDeleteBitmap, BitmapStickerIcon.LEFT_TOP)
        deleteIcon.iconEvent = DeleteIconEvent()

        val mZoomBitmap = ContextCompat.getDrawable(this, R.mipmap.ic_edit_sticker_zoom)
        val zoomIcon = BitmapStickerIcon(mZoomBitmap, BitmapStickerIcon.RIGHT_BOTOM)
        zoomIcon.iconEvent = ZoomIconEvent()

        val mJingxiangBitmap = ContextCompat.getDrawable(this, R.mipmap.ic_edit_sticker_jingxiang)
        val jingxiangIcon = BitmapStickerIcon(mJingxiangBitmap, BitmapStickerIcon.RIGHT_TOP)
        jingxiangIcon.iconEvent = FlipHorizontallyEvent()

        val mRotateBitmap = ContextCompat.getDrawable(this, R.mipmap.ic_edit_sticker_rotate)
        val rotetaIcon = BitmapStickerIcon(mRotateBitmap, BitmapStickerIcon.LEFT_BOTTOM)
        rotetaIcon.iconEvent = RotateIconEvent()

        val icons = listOf(deleteIcon, zoomIcon, jingxiangIcon, rotetaIcon)
        sticker_view.icons = icons

        sticker_view.setBackgroundColor(Color.WHITE)
        sticker_view.isLocked = false
        // Keeps stickers constrained to the view's bounds while they are moved.
        sticker_view.isConstrained = true
    }

    //修改颜色
    fun setBitmapColor(bmpOriginal: Bitmap, color: Int): Bitmap? {
        val height = bmpOriginal.height
        val width = bmpOriginal.width
        val bmpTinted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmpTinted)
        val paint = Paint()
        val colorMatrix = ColorMatrix()
        colorMatrix.set(
            floatArrayOf(
                Color.red(color).toFloat() / 128F, 0f, 0f, 0f, 0f,
                0f, Color.green(color).toFloat() / 128F, 0f, 0f, 0f,
                0f, 0f, Color.blue(color).toFloat() / 128F, 0f, 0f,
                0f, 0f, 0f, 1f, 0f
            )
        )
        paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
        c.drawBitmap(bmpOriginal, 0f, 0f, paint)
        return bmpTinted
    }

    /**
     * Position must not be 0, because the placeholder's img is a drawable resource id and not a
     * URL string for the cast below. The loaded bitmap is kept in mEditHairBitmap as the source
     * for later tinting.
     */
    private fun addSticker(position: Int) {
        // The bitmap is fetched on the IO dispatcher. Loading, sticker changes and view animations
        // switch to Main. A download that a later tap has overtaken only hides the loading.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                showLoading();
            }
            val bitmap =
                BitmapUtils.netToLoacalBitmap(mEditHairAdapter.data[position].img as String)
            withContext(Dispatchers.Main) {
                // mPosition has moved on if the user tapped another item while this one
                // downloaded, so this result is dropped.
                if (position != mPosition) {
                    hideLoading()
                    return@withContext
                }
                mEditHairBitmap = bitmap
                val drawable = BitmapDrawable(mEditHairBitmap)
                // The first style adds a layer. Later styles replace the current sticker, which
                // keeps only one hair layer.
                if (sticker_view.currentSticker == null) {
                    //添加新的图层
                    sticker_view.addSticker(DrawableSticker(drawable))
                } else {
                    if (!mEditEraserControl.mCanClear) {
                        if (sticker_view.isLocked())
                            sticker_view.setLocked(false)
                    }
                    sticker_view.replace(DrawableSticker(drawable))
                }
                AnimateUtils.fadeIn(rv_edit_color)
                hideLoading();
            }
        }
    }

    /**
     * desc   : 设置图片的大小
     */
    private fun setImageSize(bitmap: Bitmap) {
        //进行裁剪点处理(imageview)
        fl_eraser_preview.post {
            val sizeBean=mEditSizeBean
            mEditSizeBean.handleAreaWidth= fl_eraser_preview.width.toFloat()
            sizeBean.handleAreaHeight= fl_eraser_preview.height.toFloat()
            sizeBean.handleAreaRatio= sizeBean.handleAreaHeight/sizeBean.handleAreaWidth
            // The measured ratio is replaced, so every later comparison uses 4/3 as the area
            // ratio.
            sizeBean.handleAreaRatio=4/3f
            sizeBean.bitmapWidth=bitmap.width.toFloat()
            sizeBean.bitmapHeight=bitmap.height.toFloat()
            sizeBean.bitmapRatio=sizeBean.bitmapHeight/sizeBean.bitmapWidth
            sizeBean.cropWidth=0f
            sizeBean.cropHeight=0f
            sizeBean.cropRatio=0f

            //设置cropRatio
            sizeBean.cropRatio =
                if (sizeBean.bitmapHeight>=sizeBean.bitmapWidth) 4/3f else 1.0f
            if (sizeBean.handleAreaRatio>=sizeBean.areaRatio){
                sizeBean.cropWidth=sizeBean.handleAreaWidth
                sizeBean.cropHeight=sizeBean.cropRatio*sizeBean.cropWidth
            }else{
                // Example: area 1080x1440, portrait bitmap, cropRatio 4/3 gives a crop of
                // 1440/(4/3) = 1080 wide by 1440 high. A landscape bitmap gets a square with the
                // smaller area side.
                val handleAreaMinValue=Math.min(sizeBean.handleAreaHeight, sizeBean.handleAreaWidth);//手势操作区域长宽中的最小值
                if (sizeBean.bitmapRatio>1.0f){
                    sizeBean.cropWidth=sizeBean.handleAreaHeight/sizeBean.cropRatio
                    sizeBean.cropHeight=sizeBean.handleAreaHeight
                }else{
                    sizeBean.cropWidth=handleAreaMinValue
                    sizeBean.cropHeight=handleAreaMinValue
                }
            }

            val layoutParamsIV:FrameLayout.LayoutParams = iv_crop_view.layoutParams as FrameLayout.LayoutParams
            layoutParamsIV.width=sizeBean.cropWidth.toInt()
            layoutParamsIV.height=sizeBean.cropHeight.toInt()
            var newWidth = 0f
            var newHeight = 0f
            // Example with a 1080x1440 area and a 1000x1500 bitmap: bitmapRatio 1.5 > 4/3, so
            // newHeight = min(1080 * 4/3, 1500) = 1440 and newWidth = 960. The offsets are then
            // (1080-960)/2 = 60 and (1440-1440)/2 = 0.
            if(sizeBean.bitmapRatio>sizeBean.handleAreaRatio){
                newHeight=Math.min(sizeBean.handleAreaWidth*sizeBean.handleAreaRatio,sizeBean.bitmapHeight);
                newWidth=newHeight/sizeBean.bitmapRatio;
            }else{
                newWidth=Math.min(sizeBean.handleAreaWidth,sizeBean.bitmapWidth);
                newHeight=newWidth*sizeBean.bitmapRatio
            }

            val layoutParams: FrameLayout.LayoutParams = touch_iv.layoutParams as FrameLayout.LayoutParams
            layoutParams.width = newWidth.toInt()
            layoutParams.height = newHeight.toInt()
            val initHeight=layoutParams.height
            touch_iv.layoutParams=layoutParams
            // The gap is half the area height left over by the image, taken from the truncated int
            // height. It becomes the crop frame's bottom margin, and getBitmap uses it again.
            sizeBean.bmargin=(sizeBean.handleAreaHeight-initHeight)/2
            layoutParamsIV.bottomMargin= sizeBean.bmargin.toInt()
            iv_crop_view.layoutParams=layoutParamsIV
            val offsetX = (sizeBean.handleAreaWidth - newWidth) / 2;
            val offsetY = (sizeBean.handleAreaHeight - newHeight) / 2;
            // The eraser control gets the image's offset inside the area so it can map touches to
            // bitmap pixels.
            mEditEraserControl.setOffset(offsetX, offsetY);

        }
    }

    /**
     * As a sticky main-thread subscriber it also receives a CutEvent posted before this activity
     * registered. Each delivery replaces the eraser control.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun eventBus(bitmapEvent: CutEvent) {
        mEvent = bitmapEvent
        mEditEraserControl = EditEraserControl()
        mEditEraserControl.init(this)
        mEditEraserControl.initViews(
            touch_iv,
            brush_iv,
            brush_preview_iv,
            sticker_view,
            magnifier_al,
            iv_edit_eraser_undo,
            iv_edit_eraser_do,
            progress,
            iv_edit_eraser_cancel,
            iv_edit_eraser_sure,
            iv_edit_eraser,
            v_edit_eraser,
            v_bottom,
            rv_edit_color,
            bitmapEvent.bitmap
        )
    }


    /**
     * On "hair" the list is refreshed and the sticker is reloaded for the last tapped position,
     * unless that is the no-hair entry.
     */
    @Subscribe
    override fun eventBus(msg: String?) {
        // On "hair" the list is refreshed and the sticker is reloaded for the last tapped
        // position, unless that is the no-hair entry.
        if (msg.equals("hair")) {
            mEditHairAdapter.notifyDataSetChanged()
            if (mPosition != 0) addSticker(mPosition)
        }
    }

    override fun onCheck(bmp: Bitmap) {
    }

    /**
     * With the sticker deleted there is nothing to tint, so the colour strip is hidden.
     */
    override fun onDelete() {
        rv_edit_color.visibility = View.GONE
    }

    override fun onClick(v: View?) {
        // Share and save both use the cropped bitmap from getBitmap, not the whole sticker view.
        when (v!!.id) {

            R.id.tv_edit_share -> {
                    shareImage(getBitmap())
            }
            R.id.tv_edit_save -> {
                    FileUtils.saveBitmap(this, getBitmap())
            }
            R.id.iv_edit_back -> closeSelf()
        }

    }

    /**
     * desc   : 获取要保存的bitmap
     */
    private fun getBitmap(): Bitmap {
        //是否展示旋转的bitmap
        sticker_view.showIcons = false;
        // Icons and border are hidden so they are not drawn into the snapshot. They are shown
        // again before returning.
        sticker_view.showBorder = false;
        val createBitmap = sticker_view.createBitmap()

        val sizeBean=mEditSizeBean
        // startY is the crop frame's bottom edge (area height minus its bottom margin), and startX
        // centres the crop width. Example: area 1440 high, bmargin 0, frame 1440 high gives top 0
        // and height 1440.
        val startY=sizeBean.handleAreaHeight-sizeBean.bmargin
        val startX=(sizeBean.handleAreaWidth-sizeBean.cropWidth)/2
        val iv_crop_height=iv_crop_view.height
        // If the frame fits above startY its full height is used. Otherwise the crop starts at row
        // 0 and its height comes from startY and the bean's view sizes.
        var  height = if (startY - iv_crop_height >= 0) iv_crop_view.height.toFloat()
                    else if (sizeBean.viewHeight >=sizeBean.viewWidth) startY else Math.min(sizeBean.viewWidth, startY)

        //开始位置-头发的距离
        val src = Bitmap.createBitmap(createBitmap, startX.toInt(), Math.max(
            (startY - iv_crop_height).toInt(), 0), sizeBean.cropWidth.toInt(),height.toInt())


        sticker_view.showBorder = true;
        sticker_view.showIcons = true;
        return src;
    }

    override fun showProgress() {
        showLoadingThis()
    }

    override fun hideProgress() {
        hideLoading()
    }

    override fun onHandleGetExtendConfigSuccess(result: List<PicListResult>?) {

        // Any sex value other than "男" selects the girl tab. An empty value leaves both tabs as
        // they are.
        if (!TextUtils.isEmpty(mEvent!!.sex)) {
            if (mEvent!!.sex == "男") {
                tv_edit_boy.isSelected = true;
                tv_edit_girl.isSelected = false;
            } else {
                tv_edit_boy.isSelected = false;
                tv_edit_girl.isSelected = true;
            }
        }
        // Any hair value other than "长发" or "中发" selects short. An empty value leaves the tabs as
        // they are.
        if (!TextUtils.isEmpty(mEvent!!.hair)) {
            if (mEvent!!.hair == "长发") {
                tv_edit_long.isSelected = true;
                tv_edit_half_long.isSelected = false;
                tv_edit_short.isSelected = false;
            } else if (mEvent!!.hair == "中发") {
                tv_edit_long.isSelected = false;
                tv_edit_half_long.isSelected = true;
                tv_edit_short.isSelected = false;
            } else {
                tv_edit_long.isSelected = false;
                tv_edit_half_long.isSelected = false;
                tv_edit_short.isSelected = true;
            }
        }
        // The result is appended, not swapped in, so repeated successes add more categories to
        // mData.
        mData.addAll(result!!)
        mEditHairAdapter.setNewData(filter());
        // Sizing needs the event bitmap, so it runs only after the CutEvent has arrived.
        setImageSize(mEvent!!.bitmap)
        if(!TextUtils.isEmpty(mEvent!!.img)){
            var position=0;
            // The loop has no break, so the last entry whose img equals the preset image wins.
            for(i in mEditHairAdapter.data!!.indices){
                if(mEditHairAdapter.data!![i].img==mEvent!!.img){
                    position=i
                }
            }
            mPosition=position
            // This preselection is always VIP-gated, including position 1. No match puts nothing on.
            if (position != 0 && isVip("hair")) {
                addSticker(position)
            }
            rv_edit_hair.scrollToPosition(position)
        }
    }

    /**
     * Builds the hair list as the no-hair placeholder followed by the one category whose title is
     * the sex word plus the length word, e.g. "女性" + "短发". If no title matches, indexing [0]
     * throws, so mData must hold that category.
     */
    private fun filter(): List<PicListResult.CategoryDetailBean> {
        var sex = "";
        // When the girl tab is not selected the sex word falls back to "男性", so an unselected pair
        // still yields a title.
        sex = if (tv_edit_girl.isSelected) {
            "女性";
        } else {
            "男性";

        }

        var hair = "";
        if (tv_edit_long.isSelected) {
            hair = "长发";
        } else if (tv_edit_half_long.isSelected) {
            hair = "中发";
        } else
            hair = "短发";
        val data: MutableList<PicListResult.CategoryDetailBean> = ArrayList()
        val categoryDetailBean = PicListResult.CategoryDetailBean()
        categoryDetailBean.img = R.mipmap.ic_edit_no_hair
        categoryDetailBean.isSelected = false
        data.add(categoryDetailBean)
        val listBean: List<PicListResult.CategoryDetailBean> =
            mData.filter {
                it.getCategoryTitle() == sex + hair
            }[0].categoryDetail;
        data.addAll(listBean)
        return data;
    }


    /**
     * Called back by the tab control when sex or length changes, so the list always follows the
     * selected tabs.
     */
    override fun click() {
        //进行刷新适配器操作
        mEditHairAdapter.setNewData(filter());
    }
}
