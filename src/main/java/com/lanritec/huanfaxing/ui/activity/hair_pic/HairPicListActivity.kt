/*
 * Shows hair-style pictures as tabbed pages. setData creates the presenter and asks it for the
 * extend config. The list handed to onHandleGetExtendConfigSuccess then builds the fragment page
 * adapter and links the tab strip to the pager.
 */
package com.lanritec.huanfaxing.ui.activity.hair_pic

import android.os.Bundle

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.http.result.PicListResult
import com.lanritec.huanfaxing.ui.adapter.HairPicFragmentPageAdapter
import com.lanritec.huanfaxing.ui.widget.bar.TitleBar

/**
 * <pre>
 *     desc   : 发型图片列表界面
 * </pre>
 */
class HairPicListActivity: BaseActivity(),
    HairPicView {

    private lateinit var mAdapter: HairPicFragmentPageAdapter
    private lateinit var mPresenter: HairPicPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hair_pic_list)
        initImmersionBar(R.id.tb_hair_pic)
    }

    /**
     * 处理业务逻辑
     */
    override fun setData() {
        mPresenter = HairPicPresenter(this, HairPicContract(this))
        mPresenter.getExtendConfig()
    }

    /**
     * 设置事件监听
     */
    override fun setListener() {
        findViewById<TitleBar>(R.id.tb_hair_pic).onTitleBarListener =
            this
    }

    override fun showProgress() {
        showLoading()
    }

    override fun hideProgress() {
        hideLoading()
    }

    override fun onHandleGetExtendConfigSuccess(result: MutableList<PicListResult>?) {
        // mAdapter is assigned only here, so it stays uninitialized until this callback runs. A
        // null result is passed to the adapter unchanged, and a second call replaces the previous
        // adapter.
        mAdapter =
            HairPicFragmentPageAdapter(supportFragmentManager, result)
        findViewById<ViewPager>(R.id.vp_hair_pic).adapter = mAdapter
        // setupWithViewPager takes its tabs from the adapter that was just set, so this line must
        // stay after the adapter assignment.
        findViewById<TabLayout>(R.id.tab_hair_pic).setupWithViewPager(findViewById<ViewPager>(R.id.vp_hair_pic))
    }

}
