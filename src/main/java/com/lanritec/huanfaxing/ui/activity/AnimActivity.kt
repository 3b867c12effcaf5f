/*
 * Lists six anime style choices in a two-column grid. Tapping one opens CameraActivity with the
 * tag "anim" and that entry's type in the bundle. The back icon closes the screen.
 */
package com.lanritec.huanfaxing.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.bean.AnimBean
import com.lanritec.huanfaxing.ui.adapter.AnimAdapter
import org.greenrobot.eventbus.Subscribe

class AnimActivity : BaseActivity(), OnItemClickListener {
    private lateinit var mAdapter: AnimAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anim)
    }

    override fun setData() {
        // The entries are built in code. Each one gets a title, an image resource and a distinct
        // number from 0 to 5, in list order.
        val list = mutableListOf<AnimBean>()
        list.add(AnimBean("3D动漫", R.mipmap.ic_anim_3d, 0))
        list.add(AnimBean("笔墨生彩", R.mipmap.ic_anim_bimo, 1))
        list.add(AnimBean("二次元", R.mipmap.ic_anim_2d, 2))
        list.add(AnimBean("日漫风格", R.mipmap.ic_anim_japan, 3))
        list.add(AnimBean("黑白人生", R.mipmap.ic_anim_white_black, 4))
        list.add(AnimBean("经典美式", R.mipmap.ic_anim_usa, 5))
        mAdapter = AnimAdapter(list)
        val rvAnim = findViewById<RecyclerView>(R.id.rv_anim)
        initGridRv(rvAnim, mAdapter, 2)
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.iv_anim_back).setOnClickListener(this)
        mAdapter.setOnItemClickListener(this)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The type is read from the adapter's data at the tapped position, so the position must
        // index mAdapter.data.
        val bundle = Bundle().apply {
            putString("tag", "anim")
            putInt("type", mAdapter.data[position].type)
        }
        openActivity(CameraActivity::class.java, bundle)
    }

    override fun onClick(v: View?) {
        // Only the back icon is handled here, and super.onClick is not called, unlike in
        // AboutActivity.
        when (v!!.id) {
            R.id.iv_anim_back -> {
                closeSelf()
            }
        }
    }

    /**
     * String messages from the bus are passed on to the base handling only.
     */
    @Subscribe
    override fun eventBus(msg: String?) {
        super.eventBus(msg)

    }
}
