package com.lanritec.huanfaxing.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lanritec.huanfaxing.http.result.PicListResult
import com.lanritec.huanfaxing.ui.HairPicFragment

/**
 * One HairPicFragment page per hair category; the tab title is the category title. A null list
 * gives no pages.
 */
class HairPicFragmentPageAdapter(fm: FragmentManager, private val mList: MutableList<PicListResult>?) :
    FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = mList?.size ?: 0

    override fun getItem(position: Int): Fragment = HairPicFragment.getInstance(mList!!, position)

    override fun getPageTitle(position: Int): CharSequence? = mList!![position].categoryTitle
}
