/*
 * Base class for the app's screens that bundles setup, navigation, dialogs, image compression and
 * sharing. Overriding setContentView makes layout inflation the trigger: the status bar is styled,
 * the screen joins EventBus and AppManager, then setData and setListener run in that order. One
 * loading dialog is stored per screen and reused by showLoading, showLoadingThis and hideLoading.
 * Forward navigation plays a slide-in animation, and closeSelf plays the reverse. onDestroy undoes
 * the EventBus and AppManager registration and cancels OkGo requests tagged with this activity.
 */
package com.lanritec.huanfaxing.base

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.immersionbar.ImmersionBar
import com.kongzue.dialogx.dialogs.CustomDialog
import com.kongzue.dialogx.interfaces.OnBindView
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.bean.event.GoLoginEvent
import com.lanritec.huanfaxing.constant.ICompressListener
import com.lanritec.huanfaxing.ui.activity.quick_login.QuickLoginActivity
import com.lanritec.huanfaxing.ui.activity.vip.VipActivity
import com.lanritec.huanfaxing.ui.widget.bar.OnTitleBarListener
import com.lanritec.huanfaxing.utils.AppManager
import com.lanritec.huanfaxing.utils.ArithUtil
import com.lanritec.huanfaxing.utils.FileUtils
import com.lzy.okgo.OkGo

import java.io.File
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.jessyan.autosize.internal.CustomAdapt

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * As CustomAdapt, the screen scales to a 360 dp design size, measured by width in portrait and by
 * height in landscape. As OnTitleBarListener, the title bar's left button closes the screen.
 */
abstract class BaseActivity : AppCompatActivity(), CustomAdapt, View.OnClickListener,
    OnTitleBarListener {
    /**
     * Both hooks are called from setContentView after the layout is inflated, so views can be
     * looked up inside them; setData always runs before setListener.
     */
    protected abstract fun setData()
    protected abstract fun setListener()


    /*
 * 加载框
 */
    private var mLoadingDialog: CustomDialog? = null


    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        ImmersionBar.with(this).statusBarColor(R.color.transparent).statusBarDarkFont(true, 0f)
            .init()
        // Registration happens here rather than in onCreate, and the two @Subscribe methods below
        // give EventBus the handlers it needs to accept this class.
        EventBus.getDefault().register(this)
        AppManager.getAppManager().addActivity(this)
        AppManager.getAppManager().addMemory(this)
        setData()
        setListener()
    }


    /**
     * Clones the layout's current constraints, changes one child's ratio and reapplies them; for
     * example, ratio "16:9" makes view id keep a 16 to 9 shape.
     */
    fun setViewRatio(cl: ConstraintLayout?, id: Int, ratio: String?) {
        val cs = ConstraintSet()
        cs.clone(cl)
        cs.setDimensionRatio(id, ratio)
        cs.applyTo(cl)
    }

    /**
     * 以当前时间生成唯一的png文件名
     */
    fun getObjectKey(): String {
        // Two calls within the same millisecond return the same name, e.g. both give "123.png".
        val currentTime = System.currentTimeMillis()
        val objectKey = "$currentTime.png"
        return String.format("%s", objectKey)
    }

    /**
     * 判断是否是VIP，不是则弹出开通会员弹窗并返回false
     */

    fun isVip(tag: String?): Boolean {
        // Members pass straight through with no dialog. A null or unrecognised tag keeps the
        // default background bg_dialog.
        if (ArithUtil.getIsVip()) {
            return true
        }
        var bgId = R.mipmap.bg_dialog
        when (tag) {
            "anim" -> bgId = R.mipmap.bg_vip_anim
            "time" -> bgId = R.mipmap.bg_vip_time
            "anlyze" -> bgId = R.mipmap.bg_vip_anlyze
        }
        // The dialog is shown without waiting, and false is returned at once, so callers should
        // stop the gated action when they get false.
        CustomDialog.show(object : OnBindView<CustomDialog>(R.layout.dialog_vip) {
            override fun onBind(dialog: CustomDialog, v: View) {
                val fl_dialog_vip = v.findViewById<FrameLayout>(R.id.fl_dialog_vip)
                fl_dialog_vip.background = ContextCompat.getDrawable(this@BaseActivity, bgId)
                val tv_vip_open = v.findViewById<TextView>(R.id.tv_vip_open)
                tv_vip_open.setOnClickListener {
                    // The same tag that picked the background is passed on to the membership
                    // screen.
                    VipActivity.start(this@BaseActivity, tag)
                    dialog.dismiss()
                }
                val iv_vip_close = v.findViewById<ImageView>(R.id.iv_vip_close)
                iv_vip_close.setOnClickListener { dialog.dismiss() }
            }
        }).setMaskColor(Color.parseColor("#4D000000"))
        return false
    }

    /**
     * Unlike showLoading, this builds the dialog without showing it and then shows it bound to
     * this activity. Pressing back dismisses it and also closes the screen.
     */
    fun showLoadingThis() {
        if (mLoadingDialog == null) {
            mLoadingDialog = CustomDialog.build(object : OnBindView<CustomDialog>(R.layout.dialog_loading_view) {
                override fun onBind(dialog: CustomDialog?, v: View) {

                }
            })
            mLoadingDialog!!.setCancelable(false)
            mLoadingDialog!!.setOnBackPressedListener { dialog ->
                dialog.dismiss()
                closeSelf()
                false
            }
        }
        mLoadingDialog!!.show(this)
    }

    /**
     * The first call builds and shows the dialog in one step; later calls only reshow the stored
     * one.
     */
    fun showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = CustomDialog.show(object : OnBindView<CustomDialog>(R.layout.dialog_loading_view) {
                override fun onBind(dialog: CustomDialog?, v: View) {

                }
            })
            mLoadingDialog!!.setCancelable(false)
            // Back on the dialog is consumed and closes the whole screen instead of just hiding
            // the dialog.
            mLoadingDialog!!.dialogView.setOnKeyListener { v, keyCode, event ->
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    closeSelf()
                    return@setOnKeyListener true
                }
                false
            }
        } else {
            mLoadingDialog!!.show()
        }
    }

    /**
     * Does nothing if no loading dialog has been created yet.
     */
    fun hideLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog!!.dismiss()
        }
    }

    /**
     * 初始化沉浸式
     * Init immersion bar.
     */
    fun initImmersionBar(resId: Int) {
        val bar = ImmersionBar.with(this)
        if (-1 != resId) {
            bar.titleBarMarginTop(resId)
        }
        bar.statusBarColor(R.color.transparent).statusBarDarkFont(true, 0f).init()
    }

    fun openActivity(c: Class<*>) {
        openActivity(c, null)
    }

    fun initLinearRv(rv: RecyclerView, adapter: BaseQuickAdapter<*, *>?, orientation: Int) {
        val manager = LinearLayoutManager(this, orientation, false)
        rv.adapter = adapter
        rv.layoutManager = manager
    }

    fun initGridRv(rv: RecyclerView, adapter: BaseQuickAdapter<*, *>?, count: Int) {
        val manager = GridLayoutManager(this, count)
        rv.adapter = adapter
        rv.layoutManager = manager
    }

    /**
     * With a null bundle the intent carries no extras. The right-to-left slide pairs with the
     * left-to-right slide in closeSelf.
     */
    fun openActivity(targetActivityClass: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(this, targetActivityClass)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }


    /**
     * The target is started before this screen finishes, so the forward animation set in
     * openActivity is the one that plays.
     */
    fun openActivityAndCloseThis(targetActivityClass: Class<*>) {
        openActivity(targetActivityClass, null)
        finish()
    }

    fun openActivityAndCloseThis(targetActivityClass: Class<*>, bundle: Bundle?) {
        openActivity(targetActivityClass, bundle)
        finish()
    }

    fun closeSelf() {
        finish()
        // Must follow finish so the reverse slide replaces the default exit animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    fun compress(tag: String?, oldFile: File?, listener: ICompressListener) {
        // ignoreBy(100) leaves files under 100 KB uncompressed. The filter skips empty paths and
        // GIFs, case-insensitively, so "A.GIF" is skipped as well. Output goes to the save
        // directory chosen by tag.
        Luban.with(this).load(oldFile).ignoreBy(100)
            .setTargetDir(FileUtils.getSaveDir(this, tag))
            .filter { path -> !(TextUtils.isEmpty(path) || path.lowercase(Locale.getDefault()).endsWith(".gif")) }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(file: File) {
                    listener.compressListener(file)
                }

                override fun onError(e: Throwable) {
                    // On failure the caller still receives a file, the untouched original, plus a
                    // toast.
                    listener.compressListener(oldFile)
                    ToastUtils.showLong("压缩失败")
                }
            })
            .launch()
    }

    @Subscribe
    open fun eventBus(event: GoLoginEvent?) {
        // every open screen hears it: only the one in front opens the login
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) QuickLoginActivity().start(this,"main")
    }

    /**
     * Any String posted to EventBus reaches every registered screen; only "finish" acts, closing
     * them all.
     */
    @Subscribe
    open fun eventBus(msg: String?){
        if (msg == "finish"){
            finish()
        }
    }

    override fun onLeftClick(view: View?) {
        closeSelf()
    }

    override fun onRightClick(view: View?) {
    }

    override fun onTitleClick(view: View?) {
    }

    override fun onClick(v: View?) {}
    override fun isBaseOnWidth(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    override fun getSizeInDp(): Float {
        return 360f
    }

    fun shareImage(bitmap: Bitmap) {
        // Saving runs on the IO dispatcher; only the chooser launch switches to Main, since
        // starting an activity needs the main thread.
        CoroutineScope(IO).launch {
            val dirPath = FileUtils.getSaveDir(this@BaseActivity, "share")
            // The file name is the current millisecond time plus ".jpg", for example "123.jpg"
            // inside the "share" directory.
            val imgPath = dirPath + File.separator + System.currentTimeMillis() + ".jpg"
            val file = File(imgPath)
            if (!file.exists()) {
                file.createNewFile()
            }
            val isSuccess = FileUtils.save(
                bitmap,
                file,
                Bitmap.CompressFormat.JPEG,
                false
            )
            if (isSuccess) {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                // The authority package name plus ".fileprovider" must match a provider declared
                // in the manifest, or this call throws.
                val imageUri = FileProvider.getUriForFile(
                    this@BaseActivity,
                    applicationContext.packageName+".fileprovider",
                    file
                )
                withContext(Main) {
                    intent.type = "image/*"
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri)
                    startActivity(Intent.createChooser(intent, "title"))
                }
            } else {
                ToastUtils.showLong("保存位图失败")
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super already finishes the screen; closeSelf then overrides the exit animation with the
        // reverse slide.
        closeSelf()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The OkGo cancel uses the activity itself as the tag, so only requests tagged with this
        // screen are dropped.
        EventBus.getDefault().unregister(this)
        OkGo.getInstance().cancelTag(this)
        AppManager.getAppManager().removeActivity(this)
    }
}
