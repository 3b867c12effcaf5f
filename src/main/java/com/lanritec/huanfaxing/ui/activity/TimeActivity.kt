/*
 * Shows an auto-looping banner of three images and opens CameraActivity with a "young" or "old"
 * choice; the back icon closes the screen. Screen adaptation is set by the isBaseOnWidth,
 * getSizeInDp and getResources overrides. The activity registers itself as click listener for all
 * three views, so every tap ends up in onClick.
 */
package com.lanritec.huanfaxing.ui.activity

import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.ui.adapter.PageAdapter
import com.lanritec.huanfaxing.utils.DisplayUtils
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator

import me.jessyan.autosize.AutoSizeCompat

import org.greenrobot.eventbus.Subscribe

/**
 * 穿越时光
 */
class TimeActivity : BaseActivity() {

    /**
     * Returning false asks the screen adaptation to scale against screen height instead of width.
     */
    override fun isBaseOnWidth(): Boolean {
        return false
    }

    override fun getSizeInDp(): Float {
        return 760f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time)

        val banner = findViewById<Banner<Int, PageAdapter>>(R.id.banner_time)
        val layoutParams = banner.layoutParams
        layoutParams.height = DisplayUtils.dip2px(456f)
        // The width is the height divided by 1.27, truncated, which keeps the frame tall. For
        // example, if dip2px(456f) gave 1368 px, the width would be 1077 px.
        layoutParams.width = (DisplayUtils.dip2px(456f) / 1.27).toInt()
        banner.layoutParams = layoutParams
    }

    override fun getResources(): Resources {
        // Reapplies the adapted global density before each resource lookup, so dimensions resolve
        // at the adapted scale.
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources())
        return super.getResources()
    }

    override fun setData() {
        val list = ArrayList<Int>()
        list.add(R.mipmap.banner_time_1)
        list.add(R.mipmap.banner_time_2)
        list.add(R.mipmap.banner_time_3)
        // The banner is looked up again rather than kept from onCreate. The lifecycle observer
        // ties its looping to this activity.
        findViewById<Banner<Int, PageAdapter>>(R.id.banner_time)
            .addBannerLifecycleObserver(this)
            .setAdapter(PageAdapter(list, this), false)
            .isAutoLoop(true)
            .setIndicator(CircleIndicator(this))
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.iv_time_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_time_young).setOnClickListener(this)
        findViewById<Button>(R.id.btn_time_old).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val bundle = Bundle()
        bundle.putString("tag", "time")
        // The !! throws if a null view is passed. The back branch ignores the bundle.
        when (v!!.id) {
            R.id.btn_time_young -> {
                bundle.putString("young_or_old", "young")
                openActivity(CameraActivity::class.java, bundle)
            }
            R.id.btn_time_old -> {
                bundle.putString("young_or_old", "old")
                openActivity(CameraActivity::class.java, bundle)
            }
            R.id.iv_time_back -> closeSelf()
        }
    }

    @Subscribe
    override fun eventBus(msg: String?) {
        super.eventBus(msg)
    }
}
