/*
 * Home screen that shows a grid of hairstyle images and opens the app's other features. setData
 * builds the presenter and asks for the extend config. On success, the first category's images
 * fill the grid and an update check starts. If the user is logged in, account info is also
 * fetched; its success stores the user fields and may ask for the config again. mConfigLoaded and
 * the adapter's data together decide whether that second request is made. setListener reads the
 * adapter, so setData must run before it.
 */
package com.lanritec.huanfaxing.ui.activity.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.huantansheng.easyphotos.EasyPhotos
import com.kongzue.dialogx.dialogs.CustomDialog
import com.kongzue.dialogx.interfaces.OnBindView
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.http.result.AccountResult
import com.lanritec.huanfaxing.http.result.PicListResult
import com.lanritec.huanfaxing.http.result.UpdateResult
import com.lanritec.huanfaxing.ui.activity.AnimActivity
import com.lanritec.huanfaxing.ui.activity.CameraActivity
import com.lanritec.huanfaxing.ui.activity.HairPicPreviewActivity
import com.lanritec.huanfaxing.ui.activity.TemplateActivity
import com.lanritec.huanfaxing.ui.activity.TimeActivity
import com.lanritec.huanfaxing.ui.activity.hair_pic.HairPicListActivity
import com.lanritec.huanfaxing.ui.activity.mine_center.MineCenterActivity
import com.lanritec.huanfaxing.ui.activity.puzzle.PuzzleSelectorActivity
import com.lanritec.huanfaxing.ui.adapter.MainPicListAdapter
import com.lanritec.huanfaxing.utils.ArithUtil
import com.lanritec.huanfaxing.utils.GlideEngine
import com.lanritec.huanfaxing.utils.PermissionUtils

import java.util.stream.Collectors

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Serves as its presenter's view and handles both the tile clicks and the grid's item clicks.
 */
class MainActivity : BaseActivity(), View.OnClickListener, MainView,
    BaseQuickAdapter.OnItemClickListener {
    private lateinit var mPresenter: MainPresenter
    private lateinit var mMainPicListAdapter: MainPicListAdapter
    /**
     * Category title of the first config entry. onItemClick splits it to get two preview
     * arguments.
     */
    private var mTitle: String = ""
    /**
     * True once a config response arrived with a non-null list, even an empty one. This keeps the
     * account callback from asking for the config again.
     */
    private var mConfigLoaded = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    override fun setData() {
        mPresenter = MainPresenter(this, MainContract(this))
        mPresenter.getExtendConfig()
        mMainPicListAdapter = MainPicListAdapter(R.layout.item_main_pic, ArrayList())
        val recyclerView = findViewById<RecyclerView>(R.id.rv_main_pic_list)
        initGridRv(recyclerView, mMainPicListAdapter, 2)
    }

    override fun setListener() {
        findViewById<RelativeLayout>(R.id.rl_main_try_hair).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_main_anlyze).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_main_hari_pic).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_main_anim).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_main_time).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_main_puzzle).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_main_user).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_home).setOnClickListener(this)
        mMainPicListAdapter.onItemClickListener = this
    }

    /**
     * Back presses counted within the last two seconds. Each press adds one, and each delayed
     * handler message takes one away.
     */
    private var mBackPressCount = 0

    @SuppressLint("HandlerLeak")
    private var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            mBackPressCount -= 1
        }
    }

    /**
     * First press: the count is 1, so a toast shows and a decrement is queued for 2000 ms later. A
     * second press within that window makes the count 2 and leaves the screen. A press after the
     * window finds the count back at 0, so it shows the toast again.
     */
    private fun exit() {
        if (mBackPressCount < 2) {
            Toast.makeText(this, "再按一次，退出程序", Toast.LENGTH_SHORT).show()
            mHandler.sendEmptyMessageDelayed(0, 2000)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Back presses skip super.onKeyDown, so exit alone decides whether to leave. Every other key
     * goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mBackPressCount++
            exit()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onClick(v: View?) {
        // Assumes the click always comes with a view. Both the try-hair tile and the home bar open
        // the template screen with the "hair" tag.
        when (v!!.id) {
            R.id.rl_main_try_hair, R.id.ll_home -> TemplateActivity.start(
                this,
                "hair",
                "",
                "",
                ""
            )

            R.id.rl_main_anlyze -> CameraActivity.start(this, "anlyze")
            R.id.rl_main_hari_pic -> openActivity(HairPicListActivity::class.java)
            R.id.rl_main_anim -> openActivity(AnimActivity::class.java)
            R.id.rl_main_time -> openActivity(TimeActivity::class.java)
            R.id.rl_main_puzzle -> {
                // The album setup and the puzzle screen run only inside the callback, which is
                // given after storage and camera permissions are granted.
                PermissionUtils.applicationPermissionsStorageAndCamera(this) {
                    EasyPhotos.preLoad(this)
                    EasyPhotos.createAlbum(
                        this,
                        false,
                        false,
                        GlideEngine.getInstance()
                    ).setCount(9)
                    val bundle = Bundle()
                    bundle.putString("tag", "puzzle")
                    openActivity(PuzzleSelectorActivity::class.java, bundle)
                }
            }

            R.id.iv_main_user -> openActivity(MineCenterActivity::class.java)
        }
    }

    @Subscribe
    override fun eventBus(msg: String?) {
        // Other string events are ignored, including the "login" event that this activity posts
        // itself.
        if (msg == "refresh_user_msg") {
            if (ArithUtil.isUserLogin()) {//如果登录了，重新拿用户信息
                mPresenter.getAccountInfo()
            }

        }
    }

    override fun showProgress() {
        showLoading()
    }

    override fun hideProgress() {
        hideLoading()
    }

    override fun onHandleGetAccountInfoSuccess(accountResult: AccountResult?) {
        // Copies the account fields into ArithUtil's shared user state.
        val result = accountResult!!.result

        ArithUtil.setMobile(result.mobile)
        ArithUtil.setNickName(result.nickname)
        ArithUtil.setHeadImg(result.headImg)
        ArithUtil.setVipType(result.type)
        // Only "FOREVER_VIP" and "VIP" count as VIP. For any other type the stored expire time is
        // left as it was.
        when (result.type) {
            "FOREVER_VIP", "VIP" -> {
                ArithUtil.setIsVip(true)
                ArithUtil.setVipExpireTime(result.vipExpireTime)
            }

            else -> {
                ArithUtil.setIsVip(false)
            }
        }
        // This activity does not act on "login", so posting it here cannot trigger another account
        // fetch.
        EventBus.getDefault().post("login")
        // Reloads the list here when the earlier config load failed and left it empty.
        if (mMainPicListAdapter.data.isEmpty() && !mConfigLoaded) {
            mPresenter.getExtendConfig()
        }
    }

    override fun onHandleGetExtendConfigSuccess(result: List<PicListResult>?) {
        // Example: an empty list sets this to true, and the account callback then sees an empty
        // grid but does not ask again. That breaks what would otherwise be a config and account
        // request loop.
        mConfigLoaded = result != null
        // Only the first category is shown: its title and the img of each of its details. The
        // update check starts only when at least one category exists.
        if (result!!.isNotEmpty()) {
            mTitle = result[0].categoryTitle
            mMainPicListAdapter.setNewData(result[0].categoryDetail.stream()
                .map { bean: PicListResult.CategoryDetailBean -> bean.img as String }
                .collect(Collectors.toList()))
            mPresenter.base()

        }
        // Runs even when the list was empty, so the user state is refreshed on each config load.
        if (ArithUtil.isUserLogin()) {
            mPresenter.getAccountInfo()
        }

    }

    override fun onHandleBaseSuccess(updateBean: UpdateResult?) {
        // Versions are compared part by part as integers, a missing part counting as 0, so "1.10"
        // is newer than "1.9.9". Both must hold only digits and dots, or toInt throws.
        val newVersion = updateBean!!.result.versionInfoVo.version ?: return
        val oldVersion = AppUtils.getAppVersionName()
        val oldInts = oldVersion.split(".").map { it.toInt() }
        val newInts = newVersion.split(".").map { it.toInt() }
        // Example: old "2.0.0" and new "2.0" give differences 0, 0, 0, so diff is 0 and no dialog
        // opens. An older server version gives a negative diff, which also shows nothing.
        val diff = (0 until maxOf(oldInts.size, newInts.size))
            .map { newInts.getOrElse(it) { 0 } - oldInts.getOrElse(it) { 0 } }.firstOrNull { it != 0 } ?: 0

        if (diff > 0) {
            val updateDialog = CustomDialog.show(object : OnBindView<CustomDialog>(R.layout.dialog_update) {
                override fun onBind(dialog: CustomDialog, view: View) {
                    val tvTitle = view.findViewById<TextView>(R.id.tv_title)
                    val tvContent = view.findViewById<TextView>(R.id.tv_content)
                    val btnUpdate = view.findViewById<Button>(R.id.btn_update)
                    val ivCancel = view.findViewById<ImageView>(R.id.iv_cancel)
                    tvTitle.text = "版本号：v" + updateBean.result.versionInfoVo.version
                    tvContent.text = updateBean.result.versionInfoVo.content
                    // A forced update makes the dialog non-cancelable and hides the close icon.
                    // INVISIBLE keeps the icon's space in the layout.
                    if (updateBean.result.versionInfoVo.isForceUp) {
                        dialog.isCancelable = false
                        ivCancel.visibility = View.INVISIBLE
                    } else {
                        dialog.isCancelable = true
                        ivCancel.visibility = View.VISIBLE
                    }
                    btnUpdate.setOnClickListener {
                        val appPackageName = AppUtils.getAppPackageName()
                        val linkUrl = updateBean.result.versionInfoVo.linkUrl
                        // An empty market package is passed, so no specific store app is chosen.
                        launchAppDetail(this@MainActivity, appPackageName, "", linkUrl)
                    }
                    ivCancel.setOnClickListener { dialog.dismiss() }
                }
            })
            // Alignment and mask color are set on the dialog after it has been shown.
            updateDialog.setAlign(CustomDialog.ALIGN.CENTER)// 对话框的对齐方式
            updateDialog.setMaskColor(
                ContextCompat.getColor(
                    this,
                    R.color.black30
                )
            ) // 背景蒙层颜色
        }
    }

    /**
     * Opens the store's details page for appPkg; when marketPkg is set, the intent goes only to
     * that store app. If starting it throws, for example because no app handles market links, the
     * catch opens linkUrl instead.
     */
    fun launchAppDetail(mContext: Context, appPkg: String, marketPkg: String?, linkUrl: String) {
        try {
            // An empty package returns at once, without the linkUrl fallback.
            if (TextUtils.isEmpty(appPkg)) return
            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()

            // The fallback uses this activity's own startActivity rather than mContext.
            val uri = Uri.parse(linkUrl)
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Example: a title "A性B" gives ["A", "B"]. The item at position is the image string taken
        // from the config.
        val list = mTitle.split("性")

        HairPicPreviewActivity.start(
            this,
            mMainPicListAdapter.data[position],
            list[0],
            list[1]
        )
    }
}
