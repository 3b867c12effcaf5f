/*
 * Shows a picture in an area three quarters of the screen tall and lets the user pick it from a
 * horizontal strip of tiles. The tiles are either bundled girl or boy templates or non-empty
 * images saved in a recent-projects folder. One adapter serves both lists, and the two tab views'
 * isSelected flags decide which list it shows and how a tile click is read. A click decodes the
 * chosen image into mBitmap and sizes iv_template to fit the area without upscaling. The button
 * opens EditActivity and posts a sticky CutEvent with a rendering of iv_template plus the sex,
 * hair and img intent extras.
 */
package com.lanritec.huanfaxing.ui.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener
import com.huantansheng.easyphotos.utils.bitmap.BitmapUtils
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.bean.TemplateBean
import com.lanritec.huanfaxing.bean.event.CutEvent
import com.lanritec.huanfaxing.ui.activity.eidt.EditActivity
import com.lanritec.huanfaxing.ui.adapter.TemplateAdapter
import com.lanritec.huanfaxing.ui.widget.ItemDivider
import com.lanritec.huanfaxing.utils.DisplayUtils
import com.lanritec.huanfaxing.utils.FileUtils
import java.io.File
import java.util.ArrayList
import java.util.stream.Collectors
import kotlinx.android.synthetic.main.activity_template.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@SuppressLint("CheckResult")
class TemplateActivity : BaseActivity(), OnItemClickListener {
    private lateinit var mTemplateAdapter: TemplateAdapter    //模板适配器
    private val mTemplateData: MutableList<TemplateBean> = ArrayList()  //模板数据
    private val mRecentlyData: MutableList<TemplateBean> = ArrayList()  //最近项目数据
    private lateinit var mBitmap: Bitmap  //模板图片
    private var mHandleWidth = 0   //可操作区（用来显示图片的区域）宽度
    private var mHandleHeight = 0  //可操作区高度
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_template)
        //可操作区宽高
        val params = fl.layoutParams
        mHandleWidth = DisplayUtils.getWidthPx()
        // Integer division happens before the multiply, so the height is 3 * floor(screenHeight /
        // 4); for example, 2400 gives 1800 and 2403 also gives 1800.
        mHandleHeight = DisplayUtils.getHeightPx() / 4 * 3
        params.width = mHandleWidth
        params.height = mHandleHeight
        fl.layoutParams = params
    }

    @SuppressLint("SetTextI18n")
    override fun setData() {
        // The screen starts on the girl picture, matching the girl bean that is added pre-selected
        // below.
        mBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_template_girl, null)
        // The role tab starts selected, so the adapter shows mTemplateData, and a recent-files
        // scan that finishes later leaves the adapter untouched.
        tv_template_role.isSelected = true

        //模板rv
        mTemplateAdapter = TemplateAdapter(mutableListOf())
        initLinearRv(rv_template, mTemplateAdapter, RecyclerView.HORIZONTAL)
        rv_template.addItemDecoration(ItemDivider().setDividerColor(ContextCompat.getColor(this, R.color.transparent)).setDividerWith(
            DisplayUtils.dip2px(10F)))

        //添加模板
        mTemplateData.add(TemplateBean(false, "camera", R.mipmap.ic_template_camera))
        // The first argument is the selected flag, so only the girl tile starts highlighted; the
        // camera tile sits at position 0.
        mTemplateData.add(TemplateBean(true, "girl", R.mipmap.ic_tempalte_girl_demo))
        mTemplateData.add(TemplateBean(false, "boy", R.mipmap.ic_template_boy_demo))
        mTemplateAdapter.setNewData(mTemplateData)

        //初始化最近项目数据
        initRecentlyData()
    }

    /** 初始化最近项目数据 */
    private fun initRecentlyData() {
        showLoadingThis()
        // The files are read on an IO thread, the list is filled anew on the main thread. Its first
        // entry is always the camera tile. The adapter is only swapped if the recent tab is showing
        // by then; otherwise the list is used when that tab is clicked.
        CoroutineScope(Dispatchers.IO).launch {
            val files = getRecentlyData()
            runOnUiThread {
                mRecentlyData.clear()
                mRecentlyData.add(TemplateBean(false, "camera", R.mipmap.ic_template_camera))
                files.forEach {
                    mRecentlyData.add(TemplateBean(false, "", it.absolutePath))
                }
                if (tv_template_recent_use.isSelected) {
                    mTemplateAdapter.setNewData(mRecentlyData)
                }
                hideLoading()
            }
        }
    }

    /** 获取最近项目目录下的文件，删除空文件 */
    private fun getRecentlyData(): List<File> {
        val list = ArrayList<File>()
        // listFiles returns null when the directory is missing or unreadable, and that case yields
        // an empty list.
        val files = File(FileUtils.getSaveDir(this, "最近项目")).listFiles()
        if (files != null) {
            var loop = 0
            while (loop < files.size) {
                // Subdirectories are skipped, and zero-length files are deleted rather than
                // listed, on the IO thread that calls this method.
                if (files[loop].isFile) {
                    if (files[loop].length() == 0L) {
                        FileUtils.deleteSingleFile(files[loop].absolutePath)
                    } else {
                        list.add(files[loop])
                    }
                }
                loop++
            }
        }
        return list
    }

    override fun setListener() {
        // mTemplateAdapter is lateinit and is created in setData, so this method must run after
        // setData or it throws.
        mTemplateAdapter.onItemClickListener = this
        tv_template_role.setOnClickListener(this)
        tv_template_recent_use.setOnClickListener(this)
        btn_template.setOnClickListener(this)
        iv_template_back.setOnClickListener(this)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // peek clears isSelected on the beans themselves; the collected list is new but holds the
        // same objects, so the old highlight is also cleared in mTemplateData or mRecentlyData.
        val tempList = mTemplateAdapter.data.stream().peek { it.isSelected = false }.collect(Collectors.toList())
        val templateBean = tempList[position]
        // The camera tile is never marked selected; it opens CameraActivity, and each !! throws if
        // the launching intent lacked that extra.
        if (templateBean.tag == "camera") {
            CameraActivity.start(
                this,
                "hair",
                intent.getStringExtra("sex")!!,
                intent.getStringExtra("hair")!!,
                intent.getStringExtra("img")!!
            )
            return
        }
        templateBean.isSelected = true
        mTemplateAdapter.setNewData(tempList)

        // The role tab decides how the bean is read: the tag picks a bundled drawable, while in
        // the recent tab url holds the file path stored by initRecentlyData.
        if (tv_template_role.isSelected) {
            if (templateBean.tag == "girl") {
                mBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_template_girl, null)
                iv_template.setImageResource(R.mipmap.ic_template_girl)
            } else {
                mBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_template_boy, null)
            }

        } else {
            mBitmap = BitmapFactory.decodeFile(templateBean.url as String)
        }
        //设置模板bitmap源文件缩放的宽高
        val bitmapWidth = mBitmap.width.toFloat()
        val bitmapHeight = mBitmap.height.toFloat()
        val rate = bitmapHeight / bitmapWidth   //图片高宽比
        val scaleWidth: Float
        val scaleHeight: Float
        // For example, with a 1080x1800 area (ratio 1.67), an 800x1600 image (rate 2.0) is fitted
        // by height to 800x1600, while a 2000x1000 image (rate 0.5) is fitted by width to
        // 1080x540; min() stops smaller images from being enlarged.
        if (rate > mHandleHeight / mHandleWidth.toFloat()) {    //图片比可操作区更高时，按高度缩放
            scaleHeight = Math.min(mHandleHeight.toFloat(), bitmapHeight)
            scaleWidth = scaleHeight / rate
        } else {
            scaleWidth = Math.min(mHandleWidth.toFloat(), bitmapWidth)
            scaleHeight = scaleWidth * rate
        }

        //重置iv_template宽高
        val params = iv_template.layoutParams
        params.width = scaleWidth.toInt()
        params.height = scaleHeight.toInt()
        iv_template.layoutParams = params

        //重新设置iv_template资源
        iv_template.setImageBitmap(mBitmap)

    }

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_template_back -> closeSelf()
            R.id.tv_template_recent_use -> {
                tv_template_role.isSelected = false
                tv_template_recent_use.isSelected = true
                mTemplateAdapter.setNewData(mRecentlyData)
            }
            R.id.tv_template_role -> {
                tv_template_role.isSelected = true
                tv_template_recent_use.isSelected = false
                mTemplateAdapter.setNewData(mTemplateData)
            }
            R.id.btn_template -> {
                // EditActivity is opened before the post, and postSticky keeps the last CutEvent,
                // so EditActivity still receives it when it subscribes afterward.
                openActivity(EditActivity::class.java)
                //取出额外信息：性别，发型，图片
                var sex = intent.getStringExtra("sex")!!
                val hairCut = intent.getStringExtra("hair")!!
                val imgUrl = intent.getStringExtra(
                    "img"
                )!!
                //没有图片时，性别取选中模板：boy为男，其余为女
                if (TextUtils.isEmpty(imgUrl)) {
                    // When img is empty, sex comes from the selected tile: the boy tile gives
                    // listRole [boy] and sex 男. A recent file has an empty tag, and no selection
                    // at all gives 女; when img is set, the intent's sex is kept.
                    val listRole = mTemplateAdapter.data.stream().filter { it.isSelected }.map { it.tag }.collect(Collectors.toList())
                    sex = if (listRole.isNotEmpty()) {
                        when (listRole[0]) {
                            "camera" -> "女"
                            "girl" -> "女"
                            "boy" -> "男"
                            else -> "女"
                        }
                    } else "女"
                }
                EventBus.getDefault().postSticky(CutEvent(BitmapUtils.createBitmapFromView(iv_template),  //iv_template原尺寸生成的bitmap
                    sex,
                    hairCut,
                    imgUrl))
            }
            else -> {}
        }

    }

    @Subscribe
    override fun eventBus(msg: String?) {
        // equals on a null String? gives false, so a null message is ignored. The reload clears the
        // list itself, so it appends no duplicates.
        if (msg.equals("refresh_recent")) {
            initRecentlyData()
        }
    }

    companion object {
        /**
         * Puts the same four extras as start, but also closes the calling activity.
         */
        fun startAndCloseFrom(fromActivity: BaseActivity, tag: String, sex: String, hair: String, img: String) {
            val extras = Bundle()
            extras.putString("tag", tag)
            extras.putString("sex", sex)
            extras.putString("hair", hair)
            extras.putString("img", img)
            fromActivity.openActivityAndCloseThis(TemplateActivity::class.java, extras)
        }

        /**
         * sex, hair and img are later read with !!, so these extras are what keep onItemClick and
         * the button from throwing.
         */
        fun start(fromActivity: BaseActivity, tag: String, sex: String, hair: String, img: String) {
            val extras = Bundle()
            extras.putString("tag", tag)
            extras.putString("sex", sex)
            extras.putString("hair", hair)
            extras.putString("img", img)
            fromActivity.openActivity(TemplateActivity::class.java, extras)
        }
    }

}
